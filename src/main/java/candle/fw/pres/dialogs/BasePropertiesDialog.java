/*
 * Builds a properties dialog, sized 860x680 and centred on the screen, whose main splitter holds a
 * navigator in slot 0 and an editor or other presentation adapter in slot 1. The constructors
 * create the splitter first and then install the navigator, which reports model selections back to
 * this dialog through the ModelSelectListener methods. Subclasses fill slot 1 through
 * setEditAdapter or setPresentationAdapter, and may put a "please wait" panel there for a time.
 * Static helpers build titled help panels that show either text and an image or an embedded
 * browser. That browser is held in one static field shared by every dialog, so setHelperText and
 * cleanup act on whichever browser was created last.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public abstract class BasePropertiesDialog extends DialogAdapter implements ModelSelectListener
{
    public BasePropertiesDialog(java.awt.Container parent, boolean modal, int buttons, boolean helpButton)
    {
        // Uses a new TreeAdapter as the navigator; setNavigatorModel casts the navigator's
        // component to JTree, so a tree navigator is what that method expects.
        this(parent, modal, buttons, helpButton, TreeAdapter.make());
    }


    public BasePropertiesDialog(Container parent, boolean modal, int buttons,
                                boolean helpButton, PresentationAdapter navigator)
    {
        super(parent, modal, buttons, helpButton);

        // Example: on a 1920x1080 screen, x = (1920-860)/2 = 530 and y = (1080-680)/2 = 200; on a
        // screen smaller than 860x680 the offsets come out negative.
        Component comp = (Component)getLayoutComponent();
        if (comp != null)
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            int w = 860;
            int h = 680;

            comp.setSize(new Dimension(w, h));

            int x = (screenSize.width - w) / 2;
            int y = (screenSize.height - h) / 2;
            comp.setLocation(new Point(x, y));
        }

        // The splitter must exist before setNavigatorAdapter runs, because that method inserts the
        // navigator into it at index 0.
        mainSplitterAdapter = SplitterAdapter.make();
        mainSplitterAdapter.setLayoutConstraints(new String("Center"));
        mainSplitterAdapter.setOrientation(0);
        mainSplitterAdapter.setDividerLocation(220);
        mainSplitterAdapter.setIgnoreToolBarToggle(true);
        addAdapter(mainSplitterAdapter);

        // With a null navigator, no navigator is set until setNavigatorAdapter is called; until
        // then getNavigatorModel and getInitialFocusComponent return null.
        if (navigator != null)
        {
            setNavigatorAdapter(navigator);
        }
    }


    /**
     * Marks the adapter as the navigator, subscribes this dialog to its selection events and
     * inserts it at splitter index 0, ahead of any editor in slot 1.
     */
    public void setNavigatorAdapter(PresentationAdapter navAdapter)
    {
        navigatorAdapter = navAdapter;
        navigatorAdapter.setNavigator(true);
        navigatorAdapter.registerComponentListeners();
        navigatorAdapter.addModelSelectListener(this);
        navAdapter.putProperty("-4006", false);
        mainSplitterAdapter.addAdapter(navAdapter, 0);
    }


    public PresentationAdapter getNavigatorAdapter()
    {
        return navigatorAdapter;
    }

    /**
     * Needs a navigator whose component is a JTree with a TreeCellRendererAdapter renderer.
     * Otherwise the casts throw ClassCastException. The renderer is configured before
     * updateComponentFromModel so that the refresh draws with the new setting.
     */
    public void setNavigatorModel(PBasedModel model)
    {
        navigatorAdapter.setModel(model);
        ((TreeCellRendererAdapter)((JTree)navigatorAdapter.getComponent()).getCellRenderer()).enableSharedNodeAugmentation(false);
        navigatorAdapter.updateComponentFromModel();
    }


    public PBasedModel getNavigatorModel()
    {
        if (navigatorAdapter != null)
        {
            return navigatorAdapter.getModel();
        }

        return null;
    }


    /**
     * Empty here; overrides in subclasses receive the selection events that setNavigatorAdapter
     * subscribed to.
     */
    public void modelSelected(ModelEvent e)
    {

    }

    public void modelOpened(ModelEvent e)
    {
    }


    public void layout(boolean forceCompLayout)
    {
        mainSplitterAdapter.layout(forceCompLayout);
    }


    /**
     * Index 1 is the slot that getEditAdapter reads back. A null editor is ignored.
     */
    public void setEditAdapter(EditAdapter edit)
    {
        if (edit != null)
        {
            mainSplitterAdapter.addAdapter(edit, 1);
        }
    }

    public void setPresentationAdapter(PresentationAdapter edit, int index)
    {
        if (edit != null)
        {
            mainSplitterAdapter.addAdapter(edit, index);
        }
    }

    public void removePresentationAdapter(PresentationAdapter edit)
    {
        if (edit != null)
        {
            mainSplitterAdapter.removeAdapter(edit);
        }
    }

    /**
     * Removes the editor from slot 1. If the editor's client adapter is some other adapter, that
     * adapter is also asked to drop its editor. The check against this keeps the call from coming
     * back into this same method.
     */
    public void removeEditAdapter()
    {
        Adapter edit = getEditAdapter(getAppContext());
        if (edit != null)
        {
            mainSplitterAdapter.removeAdapter(edit);
            Adapter clAdapter = edit.getClientAdapter();
            if (clAdapter != this)
            {
                clAdapter.removeEditAdapter();
            }
        }
    }


    /**
     * appCtx is not used. The result is null when slot 1 holds an adapter that is not an
     * EditAdapter, such as the please-wait panel.
     */
    public Adapter getEditAdapter(CNPAppContext appCtx)
    {
        EditAdapter edit = null;
        PresentationAdapter pAdapter = getPresentationAdapter(1);
        if (pAdapter instanceof EditAdapter)
        {
            edit = (EditAdapter)pAdapter;
        }

        return edit;
    }


    public PresentationAdapter getPresentationAdapter(int index)
    {
        return (PresentationAdapter)mainSplitterAdapter.getAdapter(index);
    }


    protected Component getInitialFocusComponent()
    {
        Component c = null;
        if (navigatorAdapter != null)
        {
            c = (Component)navigatorAdapter.getComponent();
        }

        return c;
    }


    /**
     * The static browser is cleaned up first, which affects every dialog sharing it. Removing the
     * listener stops the navigator from calling back into this dialog. Once the splitter is ended
     * and cleared, layout and the slot methods can no longer be used on this dialog.
     */
    public void cleanup()
    {
        if (browser != null)
        {
            browser.cleanup();
            browser = null;
        }

        super.cleanup();
        if (navigatorAdapter != null)
        {
            navigatorAdapter.removeModelSelectListener(this);
        }

        if (mainSplitterAdapter != null)
        {
            mainSplitterAdapter.end();
            mainSplitterAdapter = null;
        }
        navigatorAdapter = null;

        if (pleaseWaitPanel != null)
        {
            pleaseWaitPanel.cleanup();
            pleaseWaitPanel = null;
        }
    }

    protected void setPleaseWaitPanel(String text, int index)
    {
        // The label sits between two horizontal glues, so the text stays centred across the slot's
        // width.
        pleaseWaitPanel = new PanelAdapter();
        pleaseWaitPanel.setSplittable(false);

        JPanel pleasePanel = new JPanel();
        JLabel pleaseLabel = new JLabel(text);

        pleasePanel.setLayout(new BoxLayout(pleasePanel, BoxLayout.X_AXIS));
        pleasePanel.add(Box.createHorizontalGlue());
        pleasePanel.add(pleaseLabel);
        pleasePanel.add(Box.createHorizontalGlue());
        pleaseWaitPanel.addComponent(pleasePanel);

        // If another adapter already exists at the desired index, remove it.
        if (getPresentationAdapter(index) != pleaseWaitPanel)
            removePresentationAdapter(getPresentationAdapter(index));

        // At this point the slot has been emptied, so the panel takes the place of whatever
        // adapter was there before.
        setPresentationAdapter(pleaseWaitPanel, index);

        // Forces a layout pass so the panel appears right away instead of waiting for the next
        // layout.
        layout(true);
    }

    public static PanelAdapter createHelperPanel(String title, String text, Image image)
    {
        return _createHelperPanel(title, null, text, image);
    }


    public static PanelAdapter createHelperPanel(String title, String helpURL)
    {
        return _createHelperPanel(title, helpURL, null, null);
    }


    /**
     * While a shared browser exists, helperText is treated as a location for it to open and
     * helperPanel is ignored. Otherwise the text goes into the panel's first child, but only when
     * that child is a text component. A panel holding only an image leaves the text unchanged.
     */
    public static void setHelperText(PanelAdapter helperPanel, String helperText)
    {
        if (browser != null)
        {
            browser.gotoLocation(helperText);
        }
        else if (helperPanel != null)
        {
            Container panel = (Container)helperPanel.getComponent();
            if (panel != null && panel.getComponentCount() > 0)
            {
                Component comp = panel.getComponent(0);
                if (comp instanceof JTextComponent)
                {
                    ((JTextComponent)comp).setText(helperText);
                }
            }
        }
    }


    /**
     * Without a URL, gbc puts every child in row 0 at the next free column, so the text is placed
     * first and the image to its right. With a URL, gbc stays null and the panel starts with a
     * single-cell grid.
     */
    private static PanelAdapter _createHelperPanel(String title, String helpURL, String text, Image image)
    {
        PanelAdapter helperPanel = new PanelAdapter();
        helperPanel.setSplittable(false);

        JPanel panel = null;
        GridBagConstraints gbc = null;

        if (helpURL == null)
        {
            panel = new JPanel(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weighty = 0;
            gbc.weightx = 0;
        }
        else
        {
            panel = new JPanel(new GridLayout(1, 1));
        }

        Border titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                (title != null ? title : ""),
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                helpTitleFont,
                Colors.borderTextForeground());
        panel.setBorder(titleBorder);

        if (text != null)
        {
            JTextArea textArea = new JTextArea();
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setFont(helpTextFont);
            textArea.setMargin(new Insets(5, 5, 5, 5));
            textArea.setText((text != null ? text : ""));
            textArea.setEditable(false);
            textArea.setBackground(SystemColor.control);
            panel.add(textArea, gbc);
        }

        if (image != null)
        {
            JLabel imageLabel = new JLabel(new ImageIcon(image));
            panel.add(imageLabel, gbc);
            gbc.weightx = 1.0;
        }

        if (helpURL != null)
        {
            // Overwrites the shared static browser. If initialize throws, the field is set to null
            // and the panel keeps only its titled border.
            browser = new BrowserAdapter(helpURL);
            try
            {
                browser.initialize(null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                browser = null;
            }
            if (browser != null)
            {
                browser.updateComponentFromState();
                ToolBarAdapter toolbar = browser.buildMiniToolBar();

                // Replaces the single-cell grid so the mini toolbar sits at the top and the
                // browser fills the rest.
                panel.setLayout(new java.awt.BorderLayout());
                panel.add((Component)toolbar.getComponent(), BorderLayout.NORTH);
                panel.add((Component)browser.getComponent(), BorderLayout.CENTER);
            }
        }

        helperPanel.addComponent(panel);

        return helperPanel;
    }


    /**
     * Slot 0 holds the navigator and slot 1 the editor or presentation adapter; the field is null
     * after cleanup.
     */
    private SplitterAdapter mainSplitterAdapter;
    private PresentationAdapter navigatorAdapter;

    /**
     * Static fields initialise in declaration order, so bundle must stay above the two fonts that
     * read the "font0001" family name from it.
     */
    private static Bundle bundle = KfwBundle.getBundle();
    private static Font helpTitleFont = new Font(bundle.getString("font0001"), Font.PLAIN, 12);
    private static Font helpTextFont = new Font(bundle.getString("font0001"), Font.PLAIN, 16);

    /**
     * Created by setPleaseWaitPanel and released in cleanup.
     */
    private PanelAdapter pleaseWaitPanel = null;

    /**
     * Shared by all instances: the last helper panel built with a URL sets it, and cleanup clears
     * it.
     */
    private static BrowserAdapter browser = null;
    static Unit unit = null;
}
