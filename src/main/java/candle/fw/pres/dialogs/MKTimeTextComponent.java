/*
 * Holds a relative time expression as text and edits it through an MKTimeDialog. popDialog parses
 * the current text into a comparand, a sign, an increment and a unit. It places these as initial
 * values in a new PBasedPanelDataPool, together with the enumeration-type attributes from the
 * sequence given at construction. It then shows the dialog and, on OK, rebuilds the text from the
 * pool's current values.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * This class handles the interaction between users and MKTimeDialog
 */
public class MKTimeTextComponent extends FunctorTextComponent {
    static Unit unit = null;
    /**
     * Attributes offered as comparands. When this is null, no attribute list reaches the dialog.
     */
    private Sequence validList = null;

    // /////////////////////////////////////////////////////////////////////
    // Construction
    // /////////////////////////////////////////////////////////////////////

    /**
     * Creates an <code>MKTimeTextComponent</code>
     */
    public MKTimeTextComponent(Sequence attributes) {
        super();
        validList = attributes;
    }

    // see FunctorTextComponent
    public void popDialog() {
        Object tn = null;
        PBasedPanelDataPool ppdPool = new PBasedPanelDataPool();
        String str = getText();
        String plusOrMinus = "+";
        String unitIncStr = "1H";           // default
        String comparandName = "";

        // The text is expected as three comma-separated tokens; for example, #'node.attr','-','5D'
        // yields comparand #'node.attr', sign - and increment 5D. Any other token count, including
        // a comparand that contains a comma, keeps the defaults +, 1H and an empty comparand.
        if ((str != null) && (!str.equals(""))) {
            StringTokenizer aTok = new StringTokenizer(str, ",");

            if (aTok.countTokens() == 3) {
                comparandName = aTok.nextToken();

                String pom = aTok.nextToken();

                // Takes the character inside the quotes, so '-' gives -; a single-character token
                // is used as it is.
                plusOrMinus = (pom.length() > 1) ? pom.substring(1, 2) : pom;

                String pomUI = aTok.nextToken();

                // Drops the first and last characters, so '5D' gives 5D.
                unitIncStr = (pomUI.length() > 1) ? pomUI.substring(1, (pomUI.length() - 1)) : pomUI;
            }
        }

        ppdPool.setInitialValue("MKTIME_PLUS_OR_MINUS", plusOrMinus);

        int uLen = unitIncStr.length();

        // An increment needs at least one digit plus the unit letter; anything shorter falls back
        // to 1H.
        if (uLen < 2) {
            unitIncStr = "1H";
            uLen = unitIncStr.length();
        }

        // The last character is the unit and the rest is the number, so 12M splits into 12 and M.
        ppdPool.setInitialValue("MKTIME_UNIT_INCREMENT", unitIncStr.substring(0, (uLen - 1)));    // just the numeric increment
        ppdPool.setInitialValue("MKTIME_UNIT_TYPE", unitIncStr.substring(uLen - 1));              // just the unit type

        ppdPool.setInitialValue("MKTIME_COMPARAND", comparandName);                                // "node.attribute"

        // filter the Array provided through validList so that only attributes of the
        // enumeration data type appear as comparands

        Array theEnumerations = null;

        if (validList != null) {
            theEnumerations = new Array();

            java.util.Enumeration e = validList.elements();
            long enumDataType = 8;              // data type for enumeration.

            Attribute attr = null;

            while (e.hasMoreElements()) {
                Object oNext = e.nextElement();

                // Elements that are not Attributes are skipped.
                if (oNext instanceof Attribute) {
                    attr = (Attribute)oNext;

                    // The data-type property must be a Number here; its long value is compared
                    // with enumDataType.
                    long attrDataType = ((Number)attr.getProperty("-16005")).longValue();

                    if (attrDataType == enumDataType) {
                        theEnumerations.add(attr);
                    }
                }
            }

            // A filtered list with no entries is left out of the pool, as is any list when
            // validList is null.
            if (theEnumerations.size() > 0) {
                ppdPool.setInitialValue("MKTIME_ATTRIBUTE_LIST", theEnumerations);
            }
        }

        MKTimeDialog timeDialog = new MKTimeDialog((Container)SwingUtilities.getRoot(this),
                                                   this,
                                                   ppdPool);

        if (timeDialog != null) {
            timeDialog.setVisible(true);

            // The text is replaced only when the dialog ends with OK; cancelling leaves it
            // unchanged. The comparand is copied as the pool holds it, already wrapped as
            // #'node.attribute', so the result parses again on the next call.
            if (timeDialog.okPressed()) {
                StringBuffer sb = new StringBuffer();

                // result format: comparand,'+|-','<increment><unit>'
                sb.append((String)ppdPool.getCurrentValue("MKTIME_COMPARAND")).append(",'").
                append((String)ppdPool.getCurrentValue("MKTIME_PLUS_OR_MINUS")).append("','").
                append((String)ppdPool.getCurrentValue("MKTIME_UNIT_INCREMENT")).append(
                    (String)ppdPool.getCurrentValue("MKTIME_UNIT_TYPE")).append("'");
                setText(sb.toString());
            }
        }

        if (theEnumerations != null) {
            theEnumerations.clear();
            theEnumerations = null;
        }

        ppdPool = null;
    }
}
