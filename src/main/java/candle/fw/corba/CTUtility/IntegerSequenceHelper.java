package candle.fw.corba.CTUtility;

import candle.fw.corba.ORBHolder;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Reads and writes an int[] as the IDL type CTUtility::IntegerSequence, a sequence.
 */
public final class IntegerSequenceHelper {

    private static final String ID = "IDL:CTUtility/IntegerSequence:1.0";
    private static TypeCode typeCode;

    private IntegerSequenceHelper() {
    }

    /**
     * Puts a sequence into an Any.
     *
     * @param any the Any
     * @param value the sequence
     */
    public static void insert(Any any, int[] value) {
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
    public static int[] extract(Any any) {
        return read(any.create_input_stream());
    }

    /** @return the type code of the sequence */
    public static synchronized TypeCode type() {
        if (typeCode == null)
            typeCode = ORBHolder.orb.create_alias_tc(ID, "IntegerSequence", ORBHolder.orb.create_sequence_tc(0, ORBHolder.orb.get_primitive_tc(TCKind.tk_long)));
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
    public static int[] read(InputStream in) {
        int[] value = new int[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = in.read_long();
        return value;
    }

    /**
     * @param out the stream
     * @param value the sequence to write
     */
    public static void write(OutputStream out, int[] value) {
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            out.write_long(value[i]);
    }
}
