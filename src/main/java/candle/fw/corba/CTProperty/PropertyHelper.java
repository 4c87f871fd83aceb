package candle.fw.corba.CTProperty;

import candle.fw.corba.ORBHolder;

import org.omg.CORBA.Any;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Reads and writes a {@link Property} as the IDL struct CTProperty::Property.
 */
public final class PropertyHelper {

    private static final String ID = "IDL:CTProperty/Property:1.0";
    private static TypeCode typeCode;

    private PropertyHelper() {
    }

    /**
     * Puts a property into an Any.
     *
     * @param any the Any
     * @param value the property
     */
    public static void insert(Any any, Property value) {
        OutputStream out = any.create_output_stream();
        write(out, value);
        any.read_value(out.create_input_stream(), type());
    }

    /**
     * Takes a property out of an Any.
     *
     * @param any the Any
     * @return the property
     */
    public static Property extract(Any any) {
        return read(any.create_input_stream());
    }

    /** @return the type code of the struct */
    public static synchronized TypeCode type() {
        if (typeCode == null) {
            StructMember[] members = {
                new StructMember("name", ORBHolder.orb.get_primitive_tc(TCKind.tk_string), null),
                new StructMember("value", ORBHolder.orb.get_primitive_tc(TCKind.tk_any), null) };
            typeCode = ORBHolder.orb.create_struct_tc(ID, "Property", members);
        }
        return typeCode;
    }

    /** @return the repository id of the struct */
    public static String id() {
        return ID;
    }

    /**
     * @param in the stream
     * @return the property read from it
     */
    public static Property read(InputStream in) {
        String name = in.read_string();
        return new Property(name, in.read_any());
    }

    /**
     * @param out the stream
     * @param value the property to write
     */
    public static void write(OutputStream out, Property value) {
        out.write_string(value.name);
        out.write_any(value.value);
    }
}
