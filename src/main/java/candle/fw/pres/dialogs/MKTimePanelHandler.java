/*
 * Builds and drives a panel that edits a relative time expression made of a sign, a numeric
 * increment, a time unit and a comparand attribute. afterPanelBuilt must run first: it looks up
 * the four widgets by name and fills the sign and unit combo boxes with TimeUnitItem entries.
 * setData then reads initial values from a PBasedPanelDataPool to choose the sign, unit and
 * comparand, and fills the comparand list. getData writes the chosen values back into that same
 * pool as current values, so it needs setData to have received a pool first.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MKTimePanelHandler extends CPanelBaseHandler implements KfwIds {
    private static Unit unit = null;

    /**
     * Combo box entry pairing a one-character code, which is the value kept in the pool, with the
     * text shown to the user.
     */
    class TimeUnitItem {
        TimeUnitItem(char theType, String theText) {
            unitType = theType;
            unitText = new String(theText);
        }

        /**
         * Turns the code character into a one-character String, the form that setData reads and
         * getData writes for the sign and unit.
         */
        public String typeStr() {
            StringBuffer sb = new StringBuffer();
            sb.append(unitType);
            return sb.toString();
        }

        public String toString() {
            return unitText;
        }

        /**
         * Matches another item by its code, or a String by its first character only, so "H" and
         * "Hours" both match an item coded 'H'. setData relies on the String case to find the unit
         * named in the pool.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof TimeUnitItem) {
                return unitType == ((TimeUnitItem)o).unitType;
            } else if (o instanceof String) {
                return unitType == ((String)o).charAt(0);
            } else {
                return false;
            }
        }

        private char unitType;
        private String unitText;
    }

    private CPanel cPanel = null;
    private Bundle bundle = KfwBundle.getBundle();
    private JPanel mkTimeBasePane = null;
    private JComboBox plusOrMinus = null;
    private JTextField unitIncrement = null;
    private JComboBox unitType = null;
    private JComboBox comparand = null;
    private String dfltCaption = null;
    private PBasedPanelDataPool thePool = null;

    // see CPanelBaseHandler
    public void afterPanelBuilt() {
        super.afterPanelBuilt();

        cPanel = tPanel();

        // Each widget is looked up by name in the built panel, so these names must match the panel
        // definition.
        mkTimeBasePane = (JPanel)cPanel.getComponent("MKTIME_BASE_PANE");
        plusOrMinus = (JComboBox)cPanel.getComponent("MKTIME_PLUS_OR_MINUS");
        unitIncrement = (JTextField)cPanel.getComponent("MKTIME_UNIT_INCREMENT");
        unitType = (JComboBox)cPanel.getComponent("MKTIME_UNIT_TYPE");
        comparand = (JComboBox)cPanel.getComponent("MKTIME_COMPARAND");

        //// get a preferred size for the JTextField

        // wide enough for four digits plus a small margin, at the field's own height
        JLabel lbl = new JLabel("9999");
        Dimension labelPrefSize = lbl.getPreferredSize();

        Dimension uIncPrefSize = unitIncrement.getPreferredSize();

        // Using one size for preferred, minimum and maximum stops layouts from stretching or
        // squeezing the field; for example, a 24-pixel label width gives a 29-pixel-wide field.
        Dimension newSize = new Dimension(labelPrefSize.width + 5, uIncPrefSize.height);
        unitIncrement.setPreferredSize(newSize);
        unitIncrement.setMinimumSize(newSize);
        unitIncrement.setMaximumSize(newSize);

        // The sign items are added in this order, so index 0 is plus and index 1 is minus, which
        // setData uses directly.
        plusOrMinus.addItem(new TimeUnitItem('+', " + "));
        plusOrMinus.addItem(new TimeUnitItem('-', " - "));

        // The unit order D, H, M, S makes index 1 the 'H' item, the default that setData selects.
        unitType.addItem(new TimeUnitItem('D', bundle.getString("KFWj133")));
        unitType.addItem(new TimeUnitItem('H', bundle.getString("KFWj135")));
        unitType.addItem(new TimeUnitItem('M', bundle.getString("KFWj137")));
        unitType.addItem(new TimeUnitItem('S', bundle.getString("KFWj139")));
    }

    // see CPanelBaseHandler
    public void setData(Object data) {
        // Any other argument is ignored, which leaves the widgets and thePool unchanged.
        if (data instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool)data;

            super.setData(data);

            Object str = thePool.getInitialValue("MKTIME_PLUS_OR_MINUS");
            // Only an exact "-" selects minus; any other string selects plus.
            if (((String)str).equals("-")) {
                plusOrMinus.setSelectedIndex(1);
            } else {
                plusOrMinus.setSelectedIndex(0);
            }

            str = thePool.getInitialValue("MKTIME_UNIT_TYPE");

            //// default to Hours - index 1, before checking the thePool
            unitType.setSelectedIndex(1);

            if (str != null) {
                String strAs = (String)str;

                for (int i = 0, numItems = unitType.getItemCount(); i < numItems; i++) {
                    Object ithItem = unitType.getItemAt(i);

                    // This calls TimeUnitItem.equals with the pool's String, so matching is on the
                    // first character. The first match wins, and no match keeps the Hours default.
                    if (ithItem.equals(strAs)) {
                        unitType.setSelectedIndex(i);
                        break;
                    }
                }
            }

            Enumeration theNodesAndAttributes = null;

            Array attrArray = (Array)thePool.getInitialValue("MKTIME_ATTRIBUTE_LIST");

            if (attrArray != null) {
                theNodesAndAttributes = (java.util.Enumeration)(attrArray.elements());
            }

            String preSelectedAttributeString = (String)(thePool.getInitialValue("MKTIME_COMPARAND"));     // node.attribute

            // A single space stands in for a null or empty value, so charAt(0) below has a
            // character to read and the value matches no list entry.
            if ((preSelectedAttributeString == null) || (preSelectedAttributeString.length() == 0)) {
                preSelectedAttributeString = " ";
            }

            // take off any leading 'pound-sign'

            if (preSelectedAttributeString.charAt(0) == '#') {
                preSelectedAttributeString = preSelectedAttributeString.substring(1);
            }

            // strip off enclosing "''"

            if (preSelectedAttributeString.startsWith("'")) {
                preSelectedAttributeString = preSelectedAttributeString.substring(1);
            }

            // Together with the '#' removal above, a stored value of #'node.attr' becomes
            // node.attr, the same form that is built for each list entry below.
            if (preSelectedAttributeString.endsWith("'")) {
                preSelectedAttributeString =
                    preSelectedAttributeString.substring(0, (preSelectedAttributeString.length() - 1));
            }

            if (theNodesAndAttributes != null) {
                // selectedIndex starts at 0, so the first entry is chosen when nothing matches.
                // When several entries match, the last one wins because later matches overwrite
                // it.
                int selectedIndex = 0;
                int i = 0;
                StringBuffer nodeAndAttribute = new StringBuffer();

                /*
                 * select the entry whose node.attribute matches the one passed in
                 */

                while (theNodesAndAttributes.hasMoreElements()) {
                    Object o = theNodesAndAttributes.nextElement();
                    Attribute attribute = (Attribute)o;

                    // These two property ids give the node name and the attribute name. A null
                    // from either is appended as the text "null".
                    String nodeName = (String)(attribute.getProperty("-16000"));
                    String attrName = (String)(attribute.getProperty("-1022"));

                    nodeAndAttribute.append(nodeName);
                    nodeAndAttribute.append(".");
                    nodeAndAttribute.append(attrName);

                    String composedNodeAndAttrString = nodeAndAttribute.toString();

                    // Matching uses the composed text before newlines are replaced. An entry
                    // containing a newline is therefore shown with a space but matched with the
                    // newline.
                    if (preSelectedAttributeString.equals(nodeAndAttribute.toString())) {
                        selectedIndex = i;
                    }

                    comparand.addItem(composedNodeAndAttrString.replace('\n', ' '));

                    // Clearing the shared buffer readies it for the next attribute.
                    nodeAndAttribute.setLength(0);
                    ++i;
                }

                // after all adds set the comparand choice index

                comparand.setSelectedIndex(selectedIndex);
            } else {
                // Without an attribute list, the comparand combo stays empty and disabled, and
                // getData then skips storing a comparand.
                comparand.setEnabled(false);
            }
        }
    }

    // see CPanelBaseHandler

    public void getData() {
        super.getData();

        TimeUnitItem tItem = (TimeUnitItem)plusOrMinus.getSelectedItem();
        // Stores the one-character code "+" or "-", not the displayed text.
        thePool.setCurrentValue("MKTIME_PLUS_OR_MINUS", new String(tItem.typeStr()));

        try {
            // Only checks that the increment text parses as an int. Text such as "" or "5x" makes
            // getData throw IllegalStateException, and by then the sign has already been written
            // to the pool.
            Integer.valueOf(unitIncrement.getText());
        } catch (NumberFormatException nfe) {
            throw new IllegalStateException();
        }

        tItem = (TimeUnitItem)unitType.getSelectedItem();
        // Stores the unit code, which is one of D, H, M or S.
        thePool.setCurrentValue("MKTIME_UNIT_TYPE", new String(tItem.typeStr()));

        if (comparand.getItemCount() > 0) {
            String s = (String)comparand.getSelectedItem();

            if (s != null) {
                // The wrapping mirrors the stripping in setData, so a value makes the round trip:
                // node.attr is written as #'node.attr' and is read back as node.attr.
                StringBuffer sb = new StringBuffer("#'");   // stored as #'node.attribute'
                sb.append(s).append("'");
                thePool.setCurrentValue("MKTIME_COMPARAND", sb.toString());
                s = null;
            }
        }
    }

    // see CPanelBaseHandler
    public void cleanup() {
        Object tn = null;
        super.cleanup();

        // The panel is cleaned up only once, because cPanel is nulled afterwards and a second call
        // skips it.
        if (cPanel != null) {
            cPanel.cleanup();
            cPanel = null;
        }

        bundle = null;
        plusOrMinus = null;
        unitIncrement = null;
        unitType = null;
        comparand = null;
        thePool = null;
    }
}
