/*
 * Describes a functor, meaning a named, typed operation, entirely from a property set. initialize
 * copies that set in, and every getter below reads from it. Class-name properties are turned into
 * Class objects, which are cached in m_types and m_paramTypes. Helper properties (editor,
 * evaluator, comparator, predicate mapper) become instances through getFunctorObject, which writes
 * each built instance back over its class name. The nested Mapper turns a parameter, an operator
 * and a value into predicate text through a MessageFormat pattern.
 */
package candle.fw.functions;

import candle.fw.model.Attribute;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.util.Functor;
import candle.fw.util.MethodNotSupportedException;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class AbstractFunctor extends PBasedModel implements FactoryBased, FunctorEditor
{
    static Unit unit = null;
    /**
     * Standard factory constructor
     */
    public AbstractFunctor()
    {
    }
    
    // FactoryBased methods
    public Object initialize(MutablePBased a_pbased) throws InvalidObjException
    {
        // Copies the given object's property set into this instance and returns this same
        // instance, so the factory gets the receiver back rather than a new object.
        Object r_instance = null;
        
        // snag a copy of the properties and stick them into this instance
        setProperties(a_pbased.getProperties());
        
        // return this instance
        r_instance = this;
        
        return r_instance;
    }
    
    // Functor interface
    public Object getId()
    {
        // Returns the raw property object without converting it to a String.
        return getProperty("-1020");
    }
    
    /**
     * Id, name and description are read-only; each of the three setters throws
     * MethodNotSupportedException and leaves the properties unchanged.
     */
    public void setId(int a_id)
    {
        throw new MethodNotSupportedException();
    }
    
    public String getName()
    {
        // The stored value is a resource key, so the name is looked up in the resource strings on
        // every call.
        return ResString.getString((String) getProperty("-1022"));
    }
    
    public void setName(String a_name)
    {
        throw new MethodNotSupportedException();
    }
    
    public String getDescription()
    {
        // The description key is the stored key with "_L" appended, so a stored key K resolves
        // "K_L".
        return ResString.getString((String) getProperty("-1023") + "_L");
    }
    
    public void setDescription(String a_description)
    {
        throw new MethodNotSupportedException();
    }
    
    public ImageIcon getSmallIcon()
    {
        return getIcon("_S");
    }
    
    public ImageIcon getLargeIcon()
    {
        return getIcon("_L");
    }
    
    /**
     * Matches when a declared type is the same class as a_class or a supertype of it, so a
     * declared java.lang.Number accepts Integer; with no declared types the result is false.
     */
    public boolean isTypeSupported(Class a_class)
    {
        Boolean r_boolean = new Boolean(false);
        Class[] types = getSupportedTypes();
        
        if ((types != null) && (types.length > 0))
        {
            for (int i = 0; i < types.length; i++)
            {
                // entries for types that could not be loaded stay null
                if ((types[i] != null) && types[i].isAssignableFrom(a_class))
                {
                    r_boolean = new Boolean(true);
                    break;
                }
            }
        }
        
        return r_boolean.booleanValue();
    }
    
    public Class[] getSupportedTypes()
    {
        Class[] r_classes = null;
        
        if (m_types == null)
        {
            // The types are resolved once and cached in m_types. When the property is absent or
            // empty, nothing is cached, the property is read again on the next call, and null is
            // returned.
            String[] typeNames = (String[]) getProperty("-17500");
            
            if ((typeNames != null) && (typeNames.length > 0))
            {
                m_types = new Class[typeNames.length];
                
                int index = 0;
                
                for (int i = 0; i < typeNames.length; i++)
                {
                    try
                    {
                        // index advances only on success, so resolved classes pack to the front
                        // and unresolved names leave null slots at the end: {"java.lang.String",
                        // "bogus", "java.lang.Number"} gives [String, Number, null].
                        m_types[index] = Class.forName(typeNames[i]);
                        index++;
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        
                    }
                }
            }
        }
        
        r_classes = m_types;
        
        return r_classes;
    }
    
    public Array getSupportedOperators()
    {
        Array r_ops = null;
        
        r_ops = new Array();
        
        // Boolean-returning functors get only the two equality operators, and all others get six.
        // getReturnType must resolve here, because a null class would throw NullPointerException
        // at getName.
        if (getReturnType().getName().equals("java.lang.Boolean"))
        {
            r_ops.add(Operator.OP_EQ);
            r_ops.add(Operator.OP_NE);
        }
        else
        {
            r_ops.add(Operator.OP_EQ);
            r_ops.add(Operator.OP_NE);
            r_ops.add(Operator.OP_GT);
            r_ops.add(Operator.OP_GE);
            r_ops.add(Operator.OP_LT);
            r_ops.add(Operator.OP_LE);
        }
        
        return r_ops;
    }
    
    public Class getReturnType()
    {
        Class r_class = null;
        // The name is not cached, so the class is looked up again on every call; a missing, empty
        // or unloadable name yields null.
        String typeName = (String) getProperty("-17502");
        
        if ((typeName != null) && (typeName.length() > 0))
        {
            try
            {
                r_class = Class.forName(typeName);
            }
            catch (ClassNotFoundException cnfe)
            {
            }
        }
        
        return r_class;
    }
    
    public Class[] getParameterTypes()
    {
        Class[] r_classes = null;
        
        if (m_paramTypes == null)
        {
            // The result is cached in m_paramTypes after the first call; an absent or empty
            // property gives an empty array, which is cached too.
            String[] typeNames = (String[]) getProperty("-17501");
            
            if ((typeNames != null) && (typeNames.length > 0))
            {
                m_paramTypes = new Class[typeNames.length];
                
                if ((typeNames != null) && (typeNames.length > 0))
                {
                    m_paramTypes = new Class[typeNames.length];
                    
                    // Each name maps to the slot with the same index, so {"java.lang.Integer",
                    // "no.such.Type"} gives [Integer, String].
                    for (int i = 0; i < typeNames.length; i++)
                    {
                        try
                        {
                            m_paramTypes[i] = Class.forName(typeNames[i]);
                        }
                        catch (Exception cnfe)
                        {
                            // fall back to String for types that cannot be resolved
                            m_paramTypes[i] = (new String("")).getClass();
                        }
                    }
                }
            }
            else
            {
                m_paramTypes = new Class[0];
            }
        }
        
        r_classes = m_paramTypes;
        
        return r_classes;
    }
    
    /**
     * The row flag here and the column flag below both default to false when their property is
     * absent.
     */
    public boolean isRowFunction()
    {
        Boolean r_boolean = (Boolean) getProperty("-17507");
        
        if (r_boolean != null)
        {
            return r_boolean.booleanValue();
        }
        else
        {
            return false;
        }
    }
    
    public boolean isColumnFunction()
    {
        Boolean r_boolean = (Boolean) getProperty("-17508");
        
        if (r_boolean != null)
        {
            return r_boolean.booleanValue();
        }
        else
        {
            return false;
        }
    }
    
    /**
     * The base definition accepts every context; the situation and between subclasses narrow this.
     */
    public boolean isSupportedInContext(Object a_param)
    {
        return true;
    }
    
    // FunctorEditor interface methods
    public FunctorEditor.Editor getEditor()
    {
        FunctorEditor.Editor r_editor = null;
        
        // This getter, like the other helper getters, goes through getFunctorObject, so the first
        // call builds the instance and later calls return that same object.
        r_editor = (FunctorEditor.Editor) getFunctorObject("-17503");
        
        return r_editor;
    }
    
    public JTextComponent getEditorComponent(Sequence a_params)
    {
        JTextComponent r_component = null;
        
        // a_params is not read; the component comes from the property, not from the Editor helper.
        r_component = (JTextComponent) getFunctorObject("-17510");
        
        return r_component;
    }
    
    public Functor.Evaluator getEvaluator()
    {
        Functor.Evaluator r_evaluator = null;
        
        r_evaluator = (Functor.Evaluator) getFunctorObject("-17504");
        
        return r_evaluator;
    }
    
    public Functor.Comparator getComparator()
    {
        Functor.Comparator r_comparator = null;
        
        r_comparator = (Functor.Comparator) getFunctorObject("-17505");
        
        return r_comparator;
    }
    
    protected ImageIcon getIcon(String a_suffix)
    {
        ImageIcon r_icon = null;
        
        // Example: a stored value X with suffix "_S" loads the image named "X_ICON_S"; a new
        // ImageIcon is built on each call.
        String name = new String((String) getProperty("-3000") + "_ICON" + a_suffix);
        
        r_icon = new ImageIcon(ResImage.getImage(name));
        
        return r_icon;
    }
    
    public FunctorEditor.PredicateMapper getPredicateMapper()
    {
        FunctorEditor.PredicateMapper r_mapper = null;
        
        r_mapper = (FunctorEditor.PredicateMapper) getFunctorObject("-17506");
        
        return r_mapper;
    }
    
    public boolean isEditable()
    {
        Boolean r_editable = null;
        
        // go fetch the editable flag
        r_editable = (Boolean) getFunctorObject("-1036");
        
        // if the flag is not set, assume it's editable
        if (r_editable == null)
        {
            r_editable = new Boolean(true);
        }
        
        return r_editable.booleanValue();
    }
    
    /**
     * This flag and the situations flag below both count as supported when absent, matching
     * isEditable's default.
     */
    public boolean isSupportedByQueries()
    {
        Boolean r_query = null;
        r_query = (Boolean) getFunctorObject("-17512");
        if (r_query == null)
        {
            r_query = new Boolean(true);
        }
        return r_query.booleanValue();
    }
    
    public boolean isSupportedBySituations()
    {
        Boolean r_situation = null;
        r_situation = (Boolean) getFunctorObject("-17513");
        if (r_situation == null)
        {
            r_situation = new Boolean(true);
        }
        return r_situation.booleanValue();
    }
    
    // resolves a property holding a class name into an instance and caches it in place
    protected Object getFunctorObject(String a_id)
    {
        Object r_object = null;
        
        Object string = getProperty(a_id);
        
        if (string != null)
        {
            // A String value is taken as a class name. Any other value is either an instance built
            // by an earlier call or a plain value such as a Boolean flag, and is returned
            // unchanged.
            if (string instanceof String)
            {
                try
                {
                    r_object = ObjectFactory.make((String) string);
                    // Replacing the name with the instance makes later calls reuse it. If make
                    // fails, the name stays, null is returned, and the next call tries again.
                    putProperty(a_id, r_object);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                r_object = string;
            }
        }
        return r_object;
    }
    
    /**
     * This default predicate mapper passes arguments through and renders parameter, operator and
     * possibly quoted value through a pattern that the functor can override.
     */
    public static class Mapper implements FunctorEditor.PredicateMapper
    {
        /**
         * The pattern skips {0}, the functor id, so the output reads "parameter operator value".
         */
        private static final String DEFAULT_FORMATTER = "{1} {2} {3}";
        
        public Mapper()
        {
        }
        
        public String mapPredicateValueToArgument(AbstractFunctor a_functor, String a_predicateString)
        {
            return a_predicateString;
        }
        
        public String mapFunctionArgumentToPredicate(AbstractFunctor a_functor, String a_argument)
        {
            // Quotes are stripped only from single-token arguments, at most one at each end: "
            // 'abc' " becomes abc, while 'a b' keeps its quotes.
            String r_string = a_argument.trim();
            
            if (r_string.indexOf(' ') < 0)
            {
                if (r_string.startsWith("\'"))
                {
                    r_string = r_string.substring(1);
                }
                
                if (r_string.endsWith("\'"))
                {
                    r_string = r_string.substring(0, r_string.length() - 1);
                }
            }
            
            return r_string;
        }
        
        public String mapPredicateToSQL(AbstractFunctor a_functor, String a_parameter, String a_operator, String a_value)
        {
            // initialize r_value with the original value
            StringBuffer r_value = new StringBuffer(a_value);
            
            // get the parameter types
            Class[] types = a_functor.getParameterTypes();
            
            // This flag alone decides whether the value gets wrapped in quotes below.
            boolean stringLikeParam = false;
            
            // if the first parameter is of type Object, and it is an attribute, get the attribute so we can
            // inspect it to determine if it is another string
            if (types[0].getName().equals("java.lang.Object") == true)
            {
                // strip the attribute marker from the parameter
                String param;
                
                if (a_parameter.startsWith("#") == true)
                {
                    // get rid of the first character
                    param = a_parameter.substring(1);
                }
                else
                {
                    param = a_parameter;
                }
                
                // get rid of leading quote
                if (param.startsWith("\'") == true)
                {
                    param = param.substring(1);
                }
                
                // get rid of trailing quote
                if (param.endsWith("\'") == true)
                {
                    param = param.substring(0, param.length() - 1);
                }
                
                // A failed attribute lookup leaves attr null, so the value is not treated as
                // string-like and stays unquoted.
                Attribute attr = null;
                try
                {
                    // get the attribute
                    attr = Attribute.getAttribute(param);
                }
                catch (Exception e)
                {
                }
                
                if (attr != null)
                {
                    // get the type attribute
                    Number t = (Number) attr.getProperty("-16005");
                    
                    // determine if type corresponds to string or char array
                    if ((t.longValue() == 4) || (t.longValue() == 8))
                    {
                        stringLikeParam = true;
                    }
                }
            }
            // otherwise, if parameter type is java.lang.String, then set it as "string-like"
            // "string-like" means we need to quote the entire value
            else if (types[0].getName().equals("java.lang.String") == true)
            {
                stringLikeParam = true;
            }
            
            // Values already starting with a quote, "#" or "$" are kept as given. Others are
            // wrapped, e.g. abc becomes 'abc' and O'Brien becomes "O'Brien".
            if ((stringLikeParam == true) && (a_value.startsWith("\'") == false) && (a_value.startsWith("#") == false) &&
                    (a_value.startsWith("$") == false))
            {
                // reset the value buffer
                r_value.setLength(0);
                
                // A value holding a single quote is wrapped in double quotes, which the
                // evaluator's string literal also accepts.
                String quote = (a_value.indexOf('\'') < 0) ? "\'" : "\"";
                r_value.append(quote);
                r_value.append(a_value);
                r_value.append(quote);
            }
            
            // A pattern stored on the functor overrides DEFAULT_FORMATTER. The arguments map as
            // {0} functor id (default ""), {1} parameter, {2} operator and {3} value. Example:
            // with a String parameter, "#ATTR", "EQ" and "abc" render as #ATTR EQ 'abc'.
            String formatter = (String) a_functor.getProperty("-17509");
            
            if (formatter == null)
            {
                formatter = DEFAULT_FORMATTER;
            }
            
            String[] args =
            {
                (String) a_functor.getProperty("-1020", ""), a_parameter, a_operator, r_value.toString()
            };
            
            // MessageFormat treats quotes specially only in the pattern, not in the arguments, so
            // quoted values come out intact.
            return MessageFormat.format(formatter, args);
        }
    }
    
    // the supported types for this functor
    private Class[] m_types = null;
    
    // the parameter types used when invoking this functor
    private Class[] m_paramTypes = null;
}
