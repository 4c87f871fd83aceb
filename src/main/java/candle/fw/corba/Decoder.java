package candle.fw.corba;

import candle.fw.FW_i18n;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyHelper;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Date;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;

/**
 * Decoder turns the CORBA Any values that {@link Encoder} makes back into Java values:
 * <ul>
 * <li>the basic types as String (characters that Encoder escaped restored), Long, Short,
 * Integer, Float, Double, Boolean, Character and Byte; object references as themselves;</li>
 * <li>a StringSequence as String[], an IntegerSequence as int[], an AnySequence as an Array of
 * the decoded elements;</li>
 * <li>a property sequence (a PBased) as a PropertySet of its properties without the type marker,
 * and a property sequence list (a container) as a PBasedList of such PropertySets (an element
 * that was no PBased comes back empty);</li>
 * <li>a Property struct as a Pair of its name and decoded value;</li>
 * <li>a mapped event as a MappedEvent: a property sequence whose first property is the type
 * marker "TYPE_MARKER" with the value "MappedEvent", followed by properties named after the
 * event's fields (id, CTtimeStamp, text, stateName, type, sourceId, supplierId and extraType as
 * strings, severity as an Integer, timeStamp as a Long of milliseconds, data, extra and
 * extraMap as sequences).</li>
 * </ul>
 */
public final class Decoder {

    private static final String TYPE_MARKER = "TYPE_MARKER";
    private static final String MAPPED_EVENT = "MappedEvent";

    private Decoder() {
    }

    /**
     * Decodes an Any.
     *
     * @param any the value
     * @return the Java value, null for an empty Any
     * @throws BAD_PARAM if the Any holds a type Encoder does not write
     */
    public static Object anyToObject(Any any) throws BAD_PARAM {
        TypeCode type = any.type();
        switch (type.kind().value()) {
        case TCKind._tk_null:
        case TCKind._tk_void:
            return null;
        case TCKind._tk_string:
            return FW_i18n.ascii2s(any.extract_string());
        case TCKind._tk_longlong:
            return Long.valueOf(any.extract_longlong());
        case TCKind._tk_short:
            return Short.valueOf(any.extract_short());
        case TCKind._tk_long:
            return Integer.valueOf(any.extract_long());
        case TCKind._tk_float:
            return Float.valueOf(any.extract_float());
        case TCKind._tk_double:
            return Double.valueOf(any.extract_double());
        case TCKind._tk_boolean:
            return Boolean.valueOf(any.extract_boolean());
        case TCKind._tk_char:
            return Character.valueOf(any.extract_char());
        case TCKind._tk_octet:
            return Byte.valueOf(any.extract_octet());
        case TCKind._tk_objref:
            return any.extract_Object();
        default:
            return decodeNamed(any, type);
        }
    }

    private static Object decodeNamed(Any any, TypeCode type) {
        String id;
        try {
            id = type.id();
        } catch (BadKind e) {
            throw new BAD_PARAM("Unable to convert CORBA.Any type to Object");
        }
        if (id.equals(StringSequenceHelper.id()))
            return StringSequenceHelper.extract(any);
        if (id.equals(IntegerSequenceHelper.id()))
            return IntegerSequenceHelper.extract(any);
        if (id.equals(AnySequenceHelper.id()))
            return toArray(AnySequenceHelper.extract(any));
        if (id.equals(PropertySequenceHelper.id()))
            return toPBased(PropertySequenceHelper.extract(any));
        if (id.equals(PropertySequenceListHelper.id())) {
            Property[][] rows = PropertySequenceListHelper.extract(any);
            PBasedList list = new PBasedList();
            for (int i = 0; i < rows.length; i++)
                list.add(toPropertySet(rows[i],
                        rows[i].length > 0 && TYPE_MARKER.equals(rows[i][0].name) ? 1 : 0));
            return list;
        }
        if (id.equals(PropertyHelper.id())) {
            Property p = PropertyHelper.extract(any);
            return new Pair(p.name, anyToObject(p.value));
        }
        throw new BAD_PARAM("Unable to convert CORBA.Any type to Object");
    }

    private static Array toArray(Any[] anys) {
        Array array = new Array();
        for (int i = 0; i < anys.length; i++)
            array.add(anyToObject(anys[i]));
        return array;
    }

    private static Object toPBased(Property[] properties) {
        int first = 0;
        if (properties.length > 0 && TYPE_MARKER.equals(properties[0].name)) {
            if (MAPPED_EVENT.equals(anyToObject(properties[0].value)))
                return toMappedEvent(properties);
            first = 1;
        }
        return toPropertySet(properties, first);
    }

    private static PropertySet toPropertySet(Property[] properties, int first) {
        PropertySet set = new PropertySet();
        for (int i = first; i < properties.length; i++)
            set.putProperty(properties[i].name, anyToObject(properties[i].value));
        return set;
    }

    private static MappedEvent toMappedEvent(Property[] properties) {
        MappedEvent event = new MappedEvent();
        for (int i = 1; i < properties.length; i++) {
            String name = properties[i].name;
            Object value = anyToObject(properties[i].value);
            if (name.equals("id"))
                event.id = (String) value;
            else if (name.equals("CTtimeStamp"))
                event.CTtimeStamp = (String) value;
            else if (name.equals("text"))
                event.text = (String) value;
            else if (name.equals("stateName"))
                event.stateName = (String) value;
            else if (name.equals("timeStamp"))
                event.timeStamp = new Date(((Number) value).longValue());
            else if (name.equals("type"))
                event.type = (String) value;
            else if (name.equals("severity"))
                event.severity = ((Number) value).intValue();
            else if (name.equals("sourceId"))
                event.sourceId = (String) value;
            else if (name.equals("supplierId"))
                event.supplierId = (String) value;
            else if (name.equals("data"))
                event.data = (Sequence) value;
            else if (name.equals("extra"))
                event.extra = (Sequence) value;
            else if (name.equals("extraMap"))
                event.extraMap = (Sequence) value;
            else if (name.equals("extraType"))
                event.extraType = (String) value;
        }
        return event;
    }
}
