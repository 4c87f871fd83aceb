/*
 * Shows a modal dialog for the link anchor of one region: the user picks a target link and sets
 * two boolean flags, and OK writes them back through the adapter. The constructor reads the
 * workspace, adapter and region from the params table, then loadPanel builds the list and seeds
 * panelDataPool from the existing anchor. OK stays enabled only while the list has a selection,
 * rechecked by syncOK on every list selection change. editOK copies the panel values into the
 * pool, saves them as a new PropertySet, refreshes the adapter and closes the dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkAnchorPropertiesDialog extends DialogAdapter
{
	public LinkAnchorPropertiesDialog(
		Container parent,
		String title,
		Hashtable params)
	{
		super(parent, true, 11, false);

		workspace = (Workspace)params.get("WORKSPACE");
		adapter = (PresentationAdapter)params.get("-4301");
		region = (String)params.get("-4302");
		
		setTitle(title);
		setResizable(true);

		// loadPanel both sets the panel field and returns it; a null result means the bundle had
		// no such panel, and the constructor throws instead of showing an empty dialog.
		panel = loadPanel();

		if (panel != null)
		{
			getClientPane().add(panel, BorderLayout.CENTER);
			getWindow().pack();

			linkList.requestFocus();

			registerComponentListeners();

			// Sets the starting OK state, so the button is enabled only if the list already has a
			// selection.
			syncOK();

			// Centres the window on the screen; for example, a 1280-pixel-wide screen and a
			// 400-pixel-wide window give x = (1280 - 400) / 2 = 440.
			Dimension screenSize = dialog.getToolkit().getScreenSize();
			dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
							   (screenSize.height - getWindow().getSize().height) / 2);

		}
		else
		{
			throw new FailedOperationException();
		}
	}

	public void registerComponentListeners()
	{
		// The null check on linksListener stops a second listener from being added; deregistering
		// sets it back to null, so registering works again later.
		if (panel != null && linksListener == null && linkList != null)
		{
			linksListener = new LinkListListener();
			linkList.addListSelectionListener(linksListener);
		}
	}

	public void deregisterComponentListeners()
	{
		if (panel != null && linksListener != null && linkList != null)
		{
			linkList.removeListSelectionListener(linksListener);
			linksListener = null;
		}
	}

	public void editOK(EditEvent event)
	{
		UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
		JR_Utility.setEnabled(getWindow(), false);

		// getData must run before saveProperties, which reads only the pool and not the
		// components.
		panel.getData();
		saveProperties();

		adapter.refreshFromModel();

		UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);

		// The window is left disabled because editCancel ends and closes the dialog.
		editCancel(event);
	}

	public void editCancel(EditEvent event)
	{
		end();
		close();
	}

	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.linkanchorproperties", null);
	}

	private void saveProperties()
	{
		PropertySet set = new PropertySet();

		// A ListElement here is a real link; the plain bundle string at the top of the list means
		// no link, so the "-10108" id is left unset.
		Object obj = panelDataPool.getCurrentValue("-10103");

		if (obj instanceof ListElement)
		{
			set.putProperty("-10108", ((Link)(((ListElement)obj).getValue())).getId());
		}
		else
		{
			set.removeProperty("-10108");
		}

		// Both flags are copied as they are and may be null if the pool never held a value for
		// them.
		Boolean enable = (Boolean)panelDataPool.getCurrentValue("-3010");
		set.putProperty("-3010", enable);

		Boolean cmd = (Boolean)panelDataPool.getCurrentValue("-3011");
		set.putProperty("-3011", cmd);

		adapter.putLinkAnchor(region, set);
	}

	public void cleanup()
	{
		super.cleanup();

		if (panel != null) panel.cleanup();

		workspace = null;
		panel = null;
		linkList = null;
		linksListener = null;
		panelDataPool = null;
	}

	private void syncOK()
	{
		boolean enabled = false;

		if (linkList != null && !linkList.isSelectionEmpty()) enabled = true;

		// button 1 is the OK button
		buttonPanel.setEnabled(1, enabled);
	}

	private CPanel loadPanel()
	{
		// Besides returning it, this also assigns the panel field, which the caller's checks
		// depend on.
		panel = KfwBundle.getBundle().getPanel("KFWi0001", false);

		if (panel != null)
		{
			linkList = (JList)panel.getComponent("LINK_LIST");

			DefaultListModel model = new DefaultListModel();
			// Index 0 is always this bundle string, and the available links follow it in workspace
			// order.
			model.addElement(bundle.getString("KFWq1001"));
			addLinks(model);
			linkList.setModel(model);
			linkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			panelDataPool = new PBasedPanelDataPool();

			PBased link = getLinkAnchor();

			// With an existing anchor, "-3011" falls back to TRUE when absent but "-3010" may stay
			// null; with no anchor both flags start as true and no initial link is set.
			if (link != null)
			{
				Link defaultId2 = getDefaultLink(link);
				// Wrapping the Link in a ListElement lets it equal the matching list entry through
				// ListElement.equals; an id that matches no link falls back to the bundle string.
				Object defaultId = defaultId2 != null ? new ListElement(defaultId2) : bundle.getString("KFWq1001");			

				panelDataPool.setInitialValue("-10103", defaultId);

				Boolean enabled = (Boolean)link.getProperty("-3010");
				panelDataPool.setInitialValue("-3010", enabled);

				Boolean cmdEnabled = (Boolean)link.getProperty("-3011", Boolean.TRUE);
				panelDataPool.setInitialValue("-3011", cmdEnabled);
			}
			else
			{
				panelDataPool.setInitialValue("-3010", new Boolean(true));
				panelDataPool.setInitialValue("-3011", new Boolean(true));
			}

			panel.setData(panelDataPool);
		}

		return panel;
	}


	/**
	 * Each link's context is pushed on the shared cache, tested and popped, so the cache is left
	 * as it was; links whose context is unavailable are left out of the list.
	 */
	private void addLinks(DefaultListModel model)
	{
		if (workspace != null)
		{
			PBasedList list = (PBasedList)workspace.getProperty("-10103");

			if (list != null && !list.isEmpty())
			{
				PropertyContextPool cache = workspace.getModelContext();

				if (cache != null)
				{
					Link link = null;
					Enumeration elements = list.elements();

					// only links whose context is available are offered
					while(elements.hasMoreElements())
					{
						link = (Link)elements.nextElement();
						link.pushLinkContext(cache, true);

						if (link.contextIsAvailable(cache))
						{
							model.addElement(new ListElement(link));
						}

						link.popLinkContext(cache);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the workspace or adapter is missing, and then loadPanel uses its defaults.
	 */
	private PBased getLinkAnchor()
	{
		PBased link = null;

		if (workspace != null && adapter != null)
		{
			link = adapter.getLinkAnchor(region);
		}

		return link;
	}

	/**
	 * Finds the first link in the workspace list whose id equals the anchor's "-10108" value, and
	 * returns null if there is no id or no match.
	 */
	private Link getDefaultLink(PBased anchor)
	{
		Link defaultLink = null;
		Object defaultId = null;

		if (anchor != null)
		{
			defaultId = anchor.getProperty("-10108");
		}

		if (defaultId != null)
		{
			PBasedList list = (PBasedList)workspace.getProperty("-10103");

			if (list != null && !list.isEmpty())
			{
				Link link = null;
				Enumeration elements = list.elements();

				while (elements.hasMoreElements())
				{
					link = (Link)elements.nextElement();
					if (defaultId.equals(link.getId()))
					{
						defaultLink = link;
						break;
					}
				}
			}
		}

		return defaultLink;
	}

	private transient Bundle bundle = KfwBundle.getBundle();

	private transient Workspace workspace;
	private transient PresentationAdapter adapter;
	private transient String region;

	private transient CPanel panel;
	private transient JList linkList;
	private transient ListSelectionListener linksListener;
	private transient PanelDataPool panelDataPool;

	class LinkListListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent event)
		{
			syncOK();
		}
	}

	/**
	 * Wraps a link for the JList, which shows toString, the link's "-1022" property, as the row
	 * label.
	 */
	class ListElement
	{
		public ListElement(PBased value)
		{
			this.value = value;
		}

		public String toString()
		{
			return (String)value.getProperty("-1022");
		}

		public PBased getValue()
		{
			return value;
		}

		public boolean equals(Object obj)
		{
			boolean isEqual = false;
			
			if (obj instanceof ListElement)
			{
				isEqual = ((ListElement)obj).value.equals(value);
			}
			
			return isEqual;
		}
		
		private transient PBased value;
	}

	private static Unit unit = null;

}
