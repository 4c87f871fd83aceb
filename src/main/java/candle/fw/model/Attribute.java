package candle.fw.model;

import candle.fw.util.FailedOperationException;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Set;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The description of an attribute: a column of an attribute group (a table) that queries,
 * situations and views read. Its properties:
 * "-1020" id ("TABLE.COLUMN"), "-1022" name, "-16000" attribute group, "-16002" table,
 * "-16003" column, "-16004" affinity, "-16005" data type (2 number, 4 text, 8 enumeration),
 * "-16006" largest text length, "-16007" multi-row table (Boolean), "-16008" printf pattern,
 * "-16009" caption, "-16010" radix, "-16011" can atomize (Boolean), "-16013"/"-16014" smallest
 * and largest value (Double), "-16015" enumerations (a PropertySet from each value to its
 * EnumPair or text), "-16016" scale (decimal places of the stored integer), "-16040" hidden
 * (Boolean).
 * <p>
 * The attribute catalog is read once from the server (request "ATTRIBUTE", operation 0, operand
 * "*", whose result is a Sequence of the descriptions) and kept until clearAttributeCache.
 */
public class Attribute extends PBasedModel implements FactoryBased {

    private static final long serialVersionUID = 262144L;

    private static final int NUMBER = 2;
    private static final int ENUMERATION = 8;

    /**
     * An enumerated value with its text for the user.
     */
    public static class EnumPair implements Serializable {
        private static final long serialVersionUID = 262144L;
        private Object value;
        private String translated;

        /**
         * @param value the stored value
         * @param translated its text for the user
         */
        public EnumPair(Object value, String translated) {
            this.value = value;
            this.translated = translated;
        }

        /** @return the stored value */
        public Object getValue() {
            return value;
        }

        /** @return the text for the user */
        public String getTranslated() {
            return translated;
        }

        public String toString() {
            return translated;
        }
    }

    /** All attributes read from the server, or null before the first read. */
    private static Array catalog;

    /**
     * Constructs an empty description.
     */
    public Attribute() {
    }

    /**
     * Constructs a description holding copies of the properties of another object.
     *
     * @param properties the description
     */
    public Attribute(PBased properties) {
        setProperties(properties);
    }

    public Object initialize(MutablePBased proxy) throws InvalidObjException {
        setProperties(proxy.getProperties());
        return this;
    }

    //----------
    // The catalog

    private static synchronized Array catalog() {
        if (catalog == null) {
            Array attributes = new Array();
            try {
                PBasedRequest request = RequestFactory.makeRequest("ATTRIBUTE", 0, "ATTRIBUTE", "*");
                request.execute();
                Object result = request.getResult();
                Enumeration e = result instanceof Sequence ? ((Sequence) result).elements()
                    : ((PBasedContainer) result).elements();
                while (e.hasMoreElements()) {
                    Object description = e.nextElement();
                    attributes.pushBack(description instanceof Attribute ? description
                        : new Attribute((PBased) description));
                }
                request.cleanup();
            } catch (Exception e) {
                throw new FailedOperationException("Attribute catalog not available: " + e);
            }
            catalog = attributes;
        }
        return catalog;
    }

    /**
     * Forgets the catalog, so it is read again on the next use.
     */
    public static synchronized void clearAttributeCache() {
        catalog = null;
    }

    /**
     * Finds an attribute by its id ("TABLE.COLUMN", a leading "#" and quotes allowed).
     *
     * @param id the attribute id
     * @return the attribute, or null when the catalog has none of that id
     * @exception FailedOperationException the catalog cannot be read
     */
    public static Attribute getAttribute(String id) {
        String key = bareName(id);
        for (Enumeration e = catalog().elements(); e.hasMoreElements(); ) {
            Attribute a = (Attribute) e.nextElement();
            if (key.equals(a.getProperty("-1020")) || key.equals(a.getProperty("-16002") + "." + a.getProperty("-16003"))) {
                return a;
            }
        }
        return null;
    }

    static String bareName(String id) {
        String s = id.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        return s.replace("'", "").replace("\"", "");
    }

    /**
     * Returns the attributes of a group whose affinity meets a given affinity.
     *
     * @param affinity an affinity string; null, empty or not an affinity keeps every attribute
     * @param group the attribute group ("-16000") or table ("-16002")
     * @param allProps false to leave the hidden attributes out
     * @return the attributes, in catalog order
     * @exception FailedOperationException the catalog cannot be read
     */
    public static Array getAttributesInGroup(String affinity, String group, boolean allProps) {
        Affinity filter = toAffinity(affinity);
        Array result = new Array();
        for (Enumeration e = catalog().elements(); e.hasMoreElements(); ) {
            Attribute a = (Attribute) e.nextElement();
            if ((group.equals(a.getProperty("-16000")) || group.equals(a.getProperty("-16002")))
                && (allProps || a.isVisible()) && a.meets(filter)) {
                result.pushBack(a);
            }
        }
        return result;
    }

    /**
     * Returns every attribute of a group, hidden ones included.
     */
    public static Array getAttributesInGroup(String affinity, String group) {
        return getAttributesInGroup(affinity, group, true);
    }

    /**
     * Returns the names of the attribute groups that have attributes meeting an affinity and
     * holding every property of a set of constraints.
     *
     * @param affinity an affinity string, or null
     * @param constraints properties the attributes must hold, or null
     * @param isQuery true when the groups are offered to a query (every group serves both)
     * @return the group names (Strings), in catalog order
     */
    public static Array getAttributeGroupNamesWithConstraints(String affinity, PBased constraints, boolean isQuery) {
        Affinity filter = toAffinity(affinity);
        Array names = new Array();
        for (Enumeration e = catalog().elements(); e.hasMoreElements(); ) {
            Attribute a = (Attribute) e.nextElement();
            Object group = a.getProperty("-16000");
            if (group != null && !names.contains(group) && a.meets(filter)
                && (constraints == null || new PBasedMatchPredicate(constraints).execute(a))) {
                names.pushBack(group);
            }
        }
        return names;
    }

    /**
     * @param attributes attributes
     * @return a set of them, where an attribute is found by its id and class
     */
    public static Set createAttributeSet(Array attributes) {
        HashSet set = new HashSet();
        for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
            set.add(e.nextElement());
        }
        return set;
    }

    private static Affinity toAffinity(String text) {
        try {
            return text == null || text.length() == 0 ? null : new Affinity(text);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean meets(Affinity filter) {
        Affinity own = toAffinity((String) getProperty("-16004"));
        return filter == null || own == null || filter.intersectsWith(own);
    }

    //----------
    // Kind

    private int type() {
        Number type = (Number) getProperty("-16005");
        return type == null ? 0 : type.intValue();
    }

    /** @return true when the attribute holds enumerated values */
    public boolean isEnumerated() {
        return type() == ENUMERATION || containsProperty("-16015");
    }

    /** @return true unless the attribute is hidden ("-16040") */
    public boolean isVisible() {
        return !Boolean.TRUE.equals(getProperty("-16040"));
    }

    /** @return true when the attribute's table returns several rows per system ("-16007") */
    public boolean isMultiRowTable() {
        return Boolean.TRUE.equals(getProperty("-16007"));
    }

    /** @return true when a situation can atomize on the attribute ("-16011") */
    public boolean hasAtomize() {
        return Boolean.TRUE.equals(getProperty("-16011"));
    }

    /** @return true for the history timestamp column (WRITETIME) of a table */
    public boolean isHistoricalTimestamp() {
        return "WRITETIME".equals(getProperty("-16003"));
    }

    /** @return the number of decimal places of the stored integers ("-16016"), or 0 */
    public int getScale() {
        Number scale = (Number) getProperty("-16016");
        return scale == null ? 0 : scale.intValue();
    }

    /**
     * @param classNames names of Java classes, or null when every type is supported
     * @return true when the values of the attribute (Number, or String for text and
     *         enumerations) are instances of one of them
     */
    public boolean isSupportedType(String[] classNames) {
        if (classNames == null) {
            return true;
        }
        Class own = type() == NUMBER ? Number.class : String.class;
        for (int i = 0; i < classNames.length; i++) {
            try {
                if (Class.forName(classNames[i]).isAssignableFrom(own)) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // an unknown class supports nothing
            }
        }
        return false;
    }

    //----------
    // Formatting

    private PBased enumerations() {
        return (PBased) getProperty("-16015");
    }

    private String translate(String value) {
        Object entry = enumerations() == null ? null : enumerations().getProperty(value);
        return entry == null ? value : entry instanceof EnumPair ? ((EnumPair) entry).getTranslated() : entry.toString();
    }

    private String untranslate(String text) {
        PBased enums = enumerations();
        if (enums != null && !enums.containsProperty(text)) {
            for (Enumeration e = enums.propertyElements(); e.hasMoreElements(); ) {
                PropertyElement element = (PropertyElement) e.nextElement();
                if (text.equals(String.valueOf(element.getValue()))) {
                    return element.getName();
                }
            }
        }
        return text;
    }

    private boolean isNumber(Object value) {
        return type() == NUMBER || (type() == 0 && value instanceof Number);
    }

    /**
     * Returns the text of a value: an enumerated value's text, or a number with its scale,
     * radix and printf pattern applied.
     *
     * @param value the stored value (a number may also be given as text)
     * @param forEditing true when the text is for editing
     * @return the text, or null for a null value or a text that is not a number
     */
    public String format(Object value, boolean forEditing) {
        if (value == null) {
            return null;
        }
        if (isEnumerated()) {
            return translate(value.toString());
        }
        if (!isNumber(value)) {
            return value.toString();
        }
        BigDecimal number = toDecimal(value);
        if (number == null) {
            return null;
        }
        Number radix = (Number) getProperty("-16010");
        if (radix != null && radix.intValue() != 10 && getScale() == 0) {
            return applyPrintf(applyRadix(new Long(number.longValue()), false));
        }
        String text = number.movePointLeft(value instanceof String ? 0 : getScale()).toPlainString();
        return containsProperty("-16008") ? applyPrintf(text) : text;
    }

    /**
     * As format(value, forEditing); the object that holds the value is not needed here.
     */
    public String format(Object value, boolean forEditing, PBased holder) {
        return format(value, forEditing);
    }

    /**
     * As format(value, forEditing); the layout flags of the display are not needed here.
     */
    public String format(Object value, boolean forEditing, PBased holder, boolean forLabel,
                         boolean withUnits) {
        return format(value, forEditing);
    }

    /**
     * As format(value, forEditing); the layout flags of the display are not needed here.
     */
    public String format(Object value, boolean forEditing, PBased holder, boolean forLabel,
                         boolean withUnits, boolean forAction) {
        return format(value, forEditing);
    }

    /**
     * Returns a number with the attribute's scale applied, as plain text that parses as a
     * double; other values as their text.
     *
     * @param value the stored value
     * @return the text
     */
    public String formatNumber(Object value, boolean grouping, boolean withUnits, boolean forEditing) {
        BigDecimal number = value instanceof Number ? toDecimal(value) : null;
        return number == null ? String.valueOf(value) : number.movePointLeft(getScale()).toPlainString();
    }

    private static BigDecimal toDecimal(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Turns a text back into the stored value: the value of an enumerated text, or the number
     * with the scale removed (a Long when it is whole).
     *
     * @param text the text
     * @return the value, or null for a text that is not a number
     */
    public Object unFormat(String text) {
        if (text == null) {
            return null;
        }
        if (isEnumerated()) {
            return untranslate(text.trim());
        }
        if (type() != NUMBER) {
            return text;
        }
        BigDecimal number = toDecimal(text);
        if (number == null) {
            return null;
        }
        number = number.movePointRight(getScale());
        return number.signum() == 0 || number.stripTrailingZeros().scale() <= 0
            ? (Object) new Long(number.longValue()) : (Object) new Double(number.doubleValue());
    }

    /**
     * As unFormat(text); the object that holds the value is not needed here.
     */
    public Object unFormat(String text, PBased holder) {
        return unFormat(text);
    }

    /**
     * Checks a value entered for the attribute: a known enumeration, a number within the
     * attribute's range, or a text within its length.
     *
     * @param text the value as entered
     * @return true
     * @exception InvalidObjException the value does not suit the attribute
     */
    public boolean validate(String text) throws InvalidObjException {
        String value = text.trim();
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        if (isEnumerated()) {
            PBased enums = enumerations();
            if (enums != null && !enums.containsProperty(value) && untranslate(value).equals(value)) {
                throw new InvalidObjException(-103, this, value);
            }
        } else if (type() == NUMBER) {
            BigDecimal number = toDecimal(value);
            Number min = (Number) getProperty("-16013");
            Number max = (Number) getProperty("-16014");
            if (number == null || (min != null && number.doubleValue() < min.doubleValue())
                || (max != null && number.doubleValue() > max.doubleValue())) {
                throw new InvalidObjException(-103, this, value);
            }
        } else {
            Number length = (Number) getProperty("-16006");
            if (length != null && value.length() > length.intValue()) {
                throw new InvalidObjException(-103, this, value);
            }
        }
        return true;
    }

    /**
     * Applies the attribute's printf pattern ("-16008") to a number.
     *
     * @param value the number
     * @return the text
     */
    public String applyPrintf(Long value, boolean grouping, boolean unsigned) {
        return printf(value);
    }

    /**
     * Applies the attribute's printf pattern ("-16008") to a text.
     *
     * @param value the text
     * @return the text
     */
    public String applyPrintf(String value) {
        return printf(value);
    }

    private String printf(Object value) {
        String pattern = (String) getProperty("-16008");
        try {
            return pattern == null ? String.valueOf(value) : String.format(pattern, value);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Writes a number in the attribute's radix ("-16010").
     *
     * @param value the number
     * @param upperCase true for upper case digits
     * @return the text
     */
    public String applyRadix(Long value, boolean upperCase) {
        Number radix = (Number) getProperty("-16010");
        String text = Long.toString(value.longValue(), radix == null ? 10 : radix.intValue());
        return upperCase ? text.toUpperCase() : text;
    }
}
