/*
 * Creates or removes the link anchor of one region, depending on whether the adapter still has any
 * available link, and then redraws the view. isEnabled allows the action only for a single checked
 * object that, in a navigator, is the selected one. execute shows a busy cursor, pauses
 * auto-refresh, ends the workspace link wizard, changes the anchor, and then restores refresh in
 * reverse order. A navigator graph is redrawn from its model; other adapters are redrawn by
 * restoring the context group's model.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Link;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.NavigatorGraphAdapter;
import candle.fw.pres.adapters.WorkspaceLinkWizardAdapter;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.util.Hashtable;

public class LinkWizardActionHandler
	extends ActionHandlerAdapter
{
	public boolean isEnabled(Hashtable params, Object[] check, Object[] results, int type)
	{
		boolean enabled = false;

		// An empty check array or more than one object gives false; type is not used.
		if (check.length == 1)
		{
			enabled = isEnabled(params, check[0], results);
		}

		return enabled;
	}

	public boolean isEnabled(Hashtable params, Object check, Object[] results)
	{
		boolean enabled = false;

		PresentationAdapter adapter = (PresentationAdapter)params.get("-4301");

		if (adapter != null)
		{
			// In a navigator, a check object other than the selected one disables the action; a
			// null check, or any non-navigator adapter, enables it.
			if (adapter.isNavigator() && check != null && !check.equals(adapter.getSelectedObject()))
			{
				enabled = false;
			}
			else
			{
				enabled = true;
			}
		}

		return enabled;
	}

	public void execute(Hashtable params, Object object, Object[] results)
	{
		Workspace workspace = (Workspace)params.get("WORKSPACE");
		PropertyContextPool cache = workspace.getModelContext();

		PresentationAdapter adapter = (PresentationAdapter)params.get("-4301");
		String region = (String)params.get("-4302");

		Component component = (Component)workspace.getParentContainer().getComponent();
		ContextGroup group = workspace.getContextGroup();
		Context context = adapter.getContext();

		UIFeedbackMgr.setForegroundBusy(component, true, false, false);

		// Refresh is paused before the anchor changes and resumed at the end only if the
		// workspace's auto-refresh is active.
		if (group != null) group.pauseAutoRefresh();
		workspace.enableRefreshOptions(false);

		WorkspaceLinkWizardAdapter.make(workspace).end();

		if (adapter != null && region != null)
		{
			PropertySet set = (PropertySet)adapter.getLinkAnchor(region);

			// Only two of the four cases change anything: links available with no anchor creates
			// one, and no links with an anchor removes it; the other two cases skip the redraw.
			if (adapter.isAnyLinkAvailable(false))
			{
				// add an anchor only if none exists yet
				if (set == null)
				{
					createLinkAnchor(adapter, region);

					if (adapter instanceof NavigatorGraphAdapter)
					{
						((NavigatorGraphAdapter)adapter).updateComponentFromInternalModel(adapter.getModel());
					}
					else
					{
						if (group != null) group.restoreModel(context, cache, 0);
					}
				}
			}
			else
			{
				// no link available any more: drop an existing anchor
				if (set != null)
				{
					removeLinkAnchor(adapter, region);

					if (adapter instanceof NavigatorGraphAdapter)
					{
						((NavigatorGraphAdapter)adapter).updateComponentFromInternalModel(adapter.getModel());
					}
					else
					{
						if (group != null) group.restoreModel(context, cache, 0);
					}
				}
			}
		}

		UIFeedbackMgr.refreshForegroundBusy(component, false);
		workspace.enableRefreshOptions(true);

		if (workspace.isAutoRefreshActive())
		{
			if (group != null) group.resumeAutoRefresh();
		}
	}

	private void createLinkAnchor(PresentationAdapter adapter, String region)
	{
		if (region != null)
		{
			PropertySet set = new PropertySet();

			// If no link is available, the anchor is still stored, but without a "-10108" id; both
			// flags are always set to true.
			Link link = adapter.getFirstAvailableLink(false);

			if (link != null)
			{
				set.putProperty("-10108", link.getId());
			}

			set.putProperty("-3010", true);
			set.putProperty("-3011", true);

			adapter.putLinkAnchor(region, set);
		}
	}

	private void removeLinkAnchor(PresentationAdapter adapter, String region)
	{
		if (region != null)
		{
			adapter.removeLinkAnchor(region);
		}
	}

	static Unit unit = null;
}
