/*
 * Defines a date comparison. The Mapper checks that predicate text parses through
 * FW_Utility.toDate and renders it as a DATE(...) EQ 1 call. The Evaluator compares two dates by
 * one of six operators. The Editor validates the entered text through a new Mapper. All six
 * operators are always offered, whatever the return type.
 */
package candle.fw.functions;

import candle.fw.FW_Utility;
import candle.fw.pres.dialogs.DateTextComponent;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Date;

import javax.swing.text.JTextComponent;

public class DateFunctor extends AbstractSituationFunctor implements FunctorEditor
{
    static Unit unit = null;
    
    /**
     * Standard factory constructor
     */
    public DateFunctor()
    {
    }
    
    /**
     * All six relational operators are returned unconditionally; the base class's check on the
     * Boolean return type does not apply here.
     */
    public Array getSupportedOperators()
    {
        Array r_ops = null;
        
        r_ops = new Array();
        
        r_ops.add(Operator.OP_EQ);
        r_ops.add(Operator.OP_NE);
        r_ops.add(Operator.OP_GT);
        r_ops.add(Operator.OP_GE);
        r_ops.add(Operator.OP_LT);
        r_ops.add(Operator.OP_LE);
        
        return r_ops;
    }
    
    public static class Mapper implements FunctorEditor.PredicateMapper
    {
        public Mapper()
        {
        }
        
        public String mapPredicateValueToArgument(AbstractFunctor a_functor, String a_predicateString)
        {
            return validateDateString(a_predicateString);
        }
        
        public String mapFunctionArgumentToPredicate(AbstractFunctor a_functor, String a_argument)
        {
            return validateDateString(a_argument);
        }
        
        /**
         * Trims the text and returns it if toDate accepts it. Text that is empty after trimming is
         * returned without parsing, and any parse failure becomes an IllegalArgumentException
         * naming the string.
         */
        private String validateDateString(String a_string)
        {
            String r_string = null;
            
            r_string = a_string.trim();
            
            if (r_string.length() > 0)
            {
                try
                {
                    FW_Utility.toDate(r_string);
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException("Invalid date string: " + r_string);
                }
            }
            
            return r_string;
        }
        
        public String mapPredicateToSQL(AbstractFunctor a_functor, String a_parameter, String a_operator, String a_value)
        {
            // calls to map..PredicateValueToArgument also do validation on the value 
            // to guarantee that it is a valid date string
            a_value = mapPredicateValueToArgument(a_functor, a_value);
            
            StringBuffer buffer = new StringBuffer();
            
            // A blank value yields an empty string instead of a call. Example: parameter #T,
            // operator GT and a valid date text d give DATE(#T, 'GT', 'd') EQ 1, using the trimmed
            // text rather than a reformatted date.
            if (a_value.length() > 0)
            {
                buffer.append("DATE(");
                buffer.append(a_parameter);
                buffer.append(", '");
                buffer.append(a_operator);
                buffer.append("', '");
                buffer.append(a_value);
                buffer.append("') EQ 1");
            }
            
            return buffer.toString();
        }
    }
    
    public static class Evaluator implements Functor.Evaluator
    {
        public Object execute(Object a_object)
        {
            Boolean r_boolean = null;
            boolean result = false;
            String operator = null;
            long date1 = 0;
            long date2 = 0;
            
            // Expects [first date, operator, second date string]; a non-array, or an array whose
            // length is not 3, throws IllegalArgumentException.
            if ((a_object != null) && (a_object.getClass().isArray() == true))
            {
                Object[] info = (Object[]) a_object;
                
                if (info.length == 3)
                {
                    // assume first object is yet to be converted in this relation evaluator
                    if (info[0] instanceof Date)
                    {
                        date1 = ((Date) info[0]).getTime();
                    }
                    else
                    {
                        // A failed conversion of the first value is swallowed, which leaves date1
                        // at 0.
                        try
                        {
                            date1 = FW_Utility.toDate(info[0].toString()).getTime();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    
                    // The operator is read outside the try, so a non-String operator throws
                    // ClassCastException to the caller.
                    operator = ((String) info[1]).trim();
                    
                    try
                    {
                        // assume second object is yet to be converted in this relation evaluator
                        Date date = FW_Utility.toDate((String) info[2]);
                        // toDate may return null if it's a "blank" date string
                        if (date != null)
                        {
                            date2 = date.getTime();
                        }
                        
                        // Each operator is accepted in word or symbol form, such as GT or >. The
                        // six checks are independent, and an unrecognised operator leaves result
                        // false.
                        if (operator.equals("EQ") == true || operator.equals("==") == true)
                        {
                            result = (date1 == date2);
                        }
                        
                        if (operator.equals("NE") == true || operator.equals("!=") == true)
                        {
                            result = (date1 != date2);
                        }
                        
                        if (operator.equals("LE") == true || operator.equals("<=") == true)
                        {
                            result = (date1 <= date2);
                        }
                        
                        if (operator.equals("LT") == true || operator.equals("<") == true)
                        {
                            result = (date1 < date2);
                        }
                        
                        if (operator.equals("GE") == true || operator.equals(">=") == true)
                        {
                            result = (date1 >= date2);
                        }
                        
                        if (operator.equals("GT") == true || operator.equals(">") == true)
                        {
                            result = (date1 > date2);
                        }
                    }
                    catch (Exception e)
                    {
                        // toDate above throws
                    }
                    
                    // Any exception while converting the second value is swallowed and yields
                    // false rather than propagating.
                    r_boolean = new Boolean(result);
                }
                else
                {
                    throw new IllegalArgumentException();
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
        public Editor()
        {
        }
        
        public String toExpressionString(JTextComponent a_component)
        {
            String r_string = null;
            
            // A fresh Mapper is made on every call, and the functor passed to it is null, which
            // this Mapper never reads.
            mapper = new DateFunctor.Mapper();
        
            if (mapper != null)
            {
                // Returns the trimmed text; an invalid date throws IllegalArgumentException to the
                // caller.
                r_string = mapper.mapFunctionArgumentToPredicate(null, a_component.getText());
            }
            else
            {
                r_string = a_component.getText();
            }
        
            return r_string;
        }
        
        public JTextComponent getEditorComponent(Sequence a_sequence)
        {
            DateTextComponent r_component = null;
            
            // A new component is built on each call, and a_sequence is not read.
            r_component = new DateTextComponent();
        
            return r_component;
        }

        public void finalize()
        {
            // Drops the reference to the last Mapper created by toExpressionString.
            mapper = null;
        }
        
        private FunctorEditor.PredicateMapper mapper = null;
    }
}
