package candle.fw.corba.CTProperty;

import candle.fw.corba.ORBHolder;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Reads and writes a Property[] as the IDL type CTProperty::PropertySequence, a sequence.
 */
public final class PropertySequenceHelper {

    private static final String ID = "IDL:CTProperty/PropertySequence:1.0";
    private static TypeCode typeCode;

    private PropertySequenceHelper() {
    }

    /**
     * Puts a sequence into an Any.
     *
     * @param any the Any
     * @param value the sequence
     */
    public static void insert(Any any, Property[] value) {
        OutputStream out = any.create_output_stream();
        write(out, value);
        any.read_value(out.create_input_stream(), type());
    }

    /**
     * Takes a sequence out of an Any.
     *
     * @param any the Any
     * @return the sequence
     */
    public static Property[] extract(Any any) {
        return read(any.create_input_stream());
    }

    /** @return the type code of the sequence */
    public static synchronized TypeCode type() {
        if (typeCode == null)
            typeCode = ORBHolder.orb.create_alias_tc(ID, "PropertySequence", ORBHolder.orb.create_sequence_tc(0, PropertyHelper.type()));
        return typeCode;
    }

    /** @return the repository id of the sequence */
    public static String id() {
        return ID;
    }

    /**
     * @param in the stream
     * @return the sequence read from it
     */
    public static Property[] read(InputStream in) {
        Property[] value = new Property[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = PropertyHelper.read(in);
        return value;
    }

    /**
     * @param out the stream
     * @param value the sequence to write
     */
    public static void write(OutputStream out, Property[] value) {
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            PropertyHelper.write(out, value[i]);
    }
}
