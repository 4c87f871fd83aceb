package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.NamedAttributeHelper;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The panel that holds a view's component (added to its centre) under a header and above a
 * footer taken from the view's state: header shown "-4203" (default true), with a border
 * "-4204", its text the view's name "-1022" and its font "-4206" name, "-4207" size, "-4208"
 * style; footer shown "-4209" (default true), its text "-4210" and its font "-4211" to "-4213".
 * While its listeners are registered it follows changes of these properties.
 */
public class AdapterExtender extends JPanel implements ChartConstants {

    private PresentationAdapter adapter;
    private JLabel header = new JLabel("", SwingConstants.CENTER);
    private JLabel footer = new JLabel("", SwingConstants.CENTER);
    private PBasedModel.Listener stateListener;

    /**
     * @param adapter the view whose state gives the header and footer
     */
    public AdapterExtender(PresentationAdapter adapter) {
        super(new BorderLayout());
        this.adapter = adapter;
        header.setVisible(false);
        footer.setVisible(false);
        super.add(header, BorderLayout.NORTH);
        super.add(footer, BorderLayout.SOUTH);
    }

    /** Shows the header and the footer as the state sets them. */
    public void updateComponentFromState() {
        setHeaderFromState();
        setFooterFromState();
    }

    /** Sets the header's text, font, border and visibility from the state. */
    public void setHeaderFromState() {
        MutablePBased state = adapter.getState();
        if (state == null)
            return;
        String text = adapter.resolveExpression(NamedAttributeHelper.getNAMEorOverride(adapter));
        header.setText(text == null ? "" : text);
        header.setFont(new Font((String) state.getProperty("-4206", DEF_HEADER_FONT),
                                ((Integer) state.getProperty("-4208", Font.BOLD)).intValue(),
                                ((Integer) state.getProperty("-4207", 14)).intValue()));
        header.setBorder(Boolean.TRUE.equals(state.getProperty("-4204")) ? HEADER_BORDER_TYPE : null);
        header.setVisible(((Boolean) state.getProperty("-4203", Boolean.TRUE)).booleanValue());
        revalidate();
    }

    /** Sets the footer's text, font and visibility from the state. */
    public void setFooterFromState() {
        MutablePBased state = adapter.getState();
        if (state == null)
            return;
        String text = adapter.resolveExpression(NamedAttributeHelper.getFOOTER_TEXT(state));
        footer.setText(text == null ? "" : text);
        footer.setFont(new Font((String) state.getProperty("-4211", DEF_FOOTER_FONT),
                                ((Integer) state.getProperty("-4213", Font.PLAIN)).intValue(),
                                ((Integer) state.getProperty("-4212", 12)).intValue()));
        footer.setVisible(((Boolean) state.getProperty("-4209", Boolean.TRUE)).booleanValue());
        revalidate();
    }

    /** Follows the state's header and footer properties. */
    public void registerComponentListeners() {
        MutablePBased state = adapter.getState();
        if (state instanceof PBasedModel && stateListener == null) {
            stateListener = new PBasedModel.Listener() {
                public void propertyAdded(PBasedEvent e) {
                    propertyChanged(e);
                }

                public void propertyRemoved(PBasedEvent e) {
                    propertyChanged(e);
                }

                public void propertyChanged(PBasedEvent e) {
                    String key = (String) e.getProperty("-15030");
                    if ("-4203".equals(key) || "-4204".equals(key) || "-4205".equals(key)
                        || "-4206".equals(key) || "-4207".equals(key) || "-4208".equals(key))
                        setHeaderFromState();
                    else if ("-4209".equals(key) || "-4210".equals(key) || "-4211".equals(key)
                             || "-4212".equals(key) || "-4213".equals(key))
                        setFooterFromState();
                }
            };
            ((PBasedModel) state).addPBasedListener(stateListener);
        }
    }

    /** Stops following the state. */
    public void deregisterComponentListeners() {
        MutablePBased state = adapter.getState();
        if (state instanceof PBasedModel && stateListener != null)
            ((PBasedModel) state).removePBasedListener(stateListener);
        stateListener = null;
    }

    /** Drops the view's components and the view. */
    public void cleanup() {
        deregisterComponentListeners();
        removeAll();
        adapter = null;
    }
}
