/*
 * Defines a range test. The context check hides it for enumerated attributes. The Evaluator tests
 * whether a number lies between two bounds. The Editor supplies a BetweenTextComponent and returns
 * its text unchanged as the expression.
 */
package candle.fw.functions;

import candle.fw.model.Attribute;
import candle.fw.pres.dialogs.BetweenTextComponent;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.util.Hashtable;

import javax.swing.text.JTextComponent;

public class BetweenFunctor extends AbstractFunctor implements FunctorEditor
{
    static Unit unit = null;
    
    /**
     * Standard constructor 
     */
    public BetweenFunctor()
    {
    }
    
    public boolean isSupportedInContext(Object a_param)
    {
        boolean r_boolean = true;

        if ((a_param != null) && (a_param instanceof Hashtable))
        {
            // Only an Attribute stored under ATTRIBUTE_TYPE can disable the functor, and only when
            // that attribute is enumerated; every other context keeps it available.
            Object object = ((Hashtable) a_param).get("ATTRIBUTE_TYPE");
        
            if ((object != null) && (object instanceof Attribute))
            {
                if (((Attribute) object).isEnumerated() == true)
                {
                    r_boolean = false;
                }
            }
        }

        return r_boolean;
    }
    
    public static class Evaluator implements Functor.Evaluator
    {
        public Object execute(Object a_object)
        {
            Boolean r_boolean = null;
            
            // Expects exactly [value, left, right, exclusive], where the first three are Numbers
            // and the last is a Boolean. Any other shape throws IllegalArgumentException, and
            // wrong element types throw ClassCastException.
            if ((a_object != null) && (a_object.getClass().isArray() == true) && (((Object[]) a_object).length == 4))
            {
                float value = ((Number) ((Object[]) a_object)[0]).floatValue();
                float left = ((Number) ((Object[]) a_object)[1]).floatValue();
                float right = ((Number) ((Object[]) a_object)[2]).floatValue();
                boolean exclusive = ((Boolean) ((Object[]) a_object)[3]).booleanValue();
                
                // The bounds may come in either order. Value 5 with left 10, right 1 and exclusive
                // false checks 5 <= 10 and 5 >= 1, giving true; with exclusive true, a value equal
                // to either bound fails.
                if (left <= right)
                {
                    if (exclusive == true)
                    {
                        r_boolean = new Boolean((value > left) && (value < right));
                    }
                    else
                    {
                        r_boolean = new Boolean((value >= left) && (value <= right));
                    }
                }
                else
                {
                    if (exclusive == true)
                    {
                        r_boolean = new Boolean((value < left) && (value > right));
                    }
                    else
                    {
                        r_boolean = new Boolean((value <= left) && (value >= right));
                    }
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
            
            return r_boolean;
        }
    }

    public static class Editor implements FunctorEditor.Editor
    {
        /**
         * Fairly weak constructor, does not do ANYTHING!
         */
        public Editor()
        {
        }
        
        /**
         * @return the string form of the expression the user entered into the component
         */
        public String toExpressionString(JTextComponent a_component)
        {
            String r_string = null;
            
            // The text is returned as typed, with no trimming or validation.
            r_string = a_component.getText();
            
            return r_string;
        }
        
        /**
         * @return the editor component
         */
        public JTextComponent getEditorComponent(Sequence a_sequence)
        {
            BetweenTextComponent r_component = null;
            
            // A new component is built on each call, and a_sequence is not read.
            r_component = new BetweenTextComponent();
            
            return r_component;
        }
    }
}
