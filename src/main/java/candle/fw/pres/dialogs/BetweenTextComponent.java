package candle.fw.pres.dialogs;

import javax.swing.JTextField;

/**
 * The text component that edits the argument of a BETWEEN function in a predicate: the user types
 * the two bounds, and BetweenFunctor.Editor takes the text as it stands.
 */
public class BetweenTextComponent extends JTextField
{
    /**
     * Constructs an empty field.
     */
    public BetweenTextComponent()
    {
        super();
    }
}
