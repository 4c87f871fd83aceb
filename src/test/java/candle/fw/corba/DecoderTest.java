/*
 * Checks that Encoder.objectToAny and Decoder.anyToObject undo each other for plain values,
 * arrays, nested JGL sequences and property-set models. It also checks that each side throws
 * BAD_PARAM for what it does not handle. The round-trip helper chains the two calls, so every
 * assertion covers both directions at once. The last test builds a mapped event's property
 * sequence by hand, wraps it in an Any through PropertySequenceHelper, and pushes it through a
 * PushConsumerAdapter to see what the consumer receives.
 */
package candle.fw.corba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import candle.fw.corba.CTEvent.PushConsumerAdapter;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.model.EventConsumer;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;

/**
 * Values and models encoded into CORBA Any values by Encoder, as the portal server sends them,
 * and read back by Decoder, as the event dispatch reads them.
 */
public class DecoderTest {

    /**
     * Encodes and decodes in one step, so a failure in either direction shows up here as an
     * exception or as an unequal value.
     */
    private static Object roundTrip(Object value) {
        return Decoder.anyToObject(Encoder.objectToAny(value));
    }

    @Test
    public void encodedValuesComeBackTheSame() {
        // One value of each boxed primitive kind, plus strings with non-ASCII characters. The long
        // 1L << 40 (1099511627776) does not fit in 32 bits, so any narrowing on the way would come
        // back as a different value.
        Object[] values = { "plain", "caf\u00e9 \u20ac", Long.valueOf(1L << 40), Short.valueOf((short) -3),
            Integer.valueOf(7), Float.valueOf(1.5f), Double.valueOf(-2.25), Boolean.TRUE, Character.valueOf('x'),
            Byte.valueOf((byte) -1) };
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i], roundTrip(values[i]));
        // Arrays are compared element by element because equals on arrays compares identity, and a
        // decoded array is a new object.
        assertArrayEquals(new String[] { "a", "\u00fc" }, (String[]) roundTrip(new String[] { "a", "\u00fc" }));
        assertArrayEquals(new int[] { 3, -4 }, (int[]) roundTrip(new int[] { 3, -4 }));

        // A sequence holding another sequence checks that decoding recurses: the inner Array comes
        // back as a Sequence whose first element is still the Double.
        Array inner = new Array();
        inner.add(Double.valueOf(2));
        Array sequence = new Array();
        sequence.add("a");
        sequence.add(inner);
        Sequence back = (Sequence) roundTrip(sequence);
        assertEquals(2, back.size());
        assertEquals("a", back.at(0));
        assertEquals(Double.valueOf(2), ((Sequence) back.at(1)).at(0));

        // Object has no encoding, so objectToAny must throw BAD_PARAM; reaching fail means the
        // value was accepted.
        try {
            Encoder.objectToAny(new Object());
            fail("an object that is not a value was encoded");
        } catch (BAD_PARAM e) {
        }
        // An unsigned long is a valid CORBA type that Encoder never writes, so the decoder must
        // reject it rather than pick a Java type for it.
        Any unsigned = ORBHolder.orb.create_any();
        unsigned.insert_ulong(1);
        try {
            Decoder.anyToObject(unsigned);
            fail("a type Encoder does not write was decoded");
        } catch (BAD_PARAM e) {
        }
    }

    @Test
    public void modelsComeBackAsTheirPropertySets() {
        // The nested set checks that a PropertySet value is itself encoded as a model and decoded
        // recursively.
        PropertySet nested = new PropertySet();
        nested.putProperty("-1022", "Na\u00efve");
        PropertySet set = new PropertySet();
        set.putProperty("-1020", "id1");
        set.putProperty("count", Integer.valueOf(3));
        set.putProperty("nested", nested);
        // A property whose value cannot be encoded is left out of the result rather than failing
        // the whole set, as the containsProperty check on it shows.
        set.putProperty("dropped", new Object());
        PropertySet back = (PropertySet) roundTrip(set);
        assertEquals("id1", back.getProperty("-1020"));
        assertEquals(Integer.valueOf(3), back.getProperty("count"));
        assertEquals("Na\u00efve", ((PropertySet) back.getProperty("nested")).getProperty("-1022"));
        assertFalse(back.containsProperty("dropped"));
        // The decoded set holds no TYPE_MARKER key, which is the name the mapped-event test below
        // uses to mark an event's kind.
        assertFalse(back.containsProperty("TYPE_MARKER"));

        PBasedArray rows = new PBasedArray();
        PBasedModel row = new PBasedModel();
        row.putProperty("NAME", "srv1");
        rows.add(row);
        // The plain string is not a model, yet it comes back as an empty property set rather than
        // being dropped, so the list keeps both positions.
        rows.add("not a model");
        Enumeration list = ((PBasedList) roundTrip(rows)).elements();
        assertEquals("srv1", ((PropertySet) list.nextElement()).getProperty("NAME"));
        assertEquals(0, ((PropertySet) list.nextElement()).propertyCount());
        assertFalse(list.hasMoreElements());
    }

    @Test
    public void aMappedEventPushedAsAnAnyReachesItsConsumer() {
        Array row = new Array();
        row.add("srv1");
        row.add(Integer.valueOf(95));
        Array data = new Array();
        data.add(row);
        // The fields are built as a property sequence the way the portal server sends a mapped
        // event: TYPE_MARKER names the kind, and each value is itself an encoded Any.
        Property[] fields = { new Property("TYPE_MARKER", Encoder.objectToAny("MappedEvent")),
            new Property("id", Encoder.objectToAny("ev1")), new Property("type", Encoder.objectToAny("SIT")),
            new Property("severity", Encoder.objectToAny(Integer.valueOf(5))),
            new Property("timeStamp", Encoder.objectToAny(Long.valueOf(1000))),
            new Property("data", Encoder.objectToAny(data)) };
        Any any = ORBHolder.orb.create_any();
        PropertySequenceHelper.insert(any, fields);

        // A one-slot array lets the anonymous consumer hand the pushed event back to the test,
        // since a captured local cannot be reassigned.
        final Object[] received = new Object[1];
        // The two SIT arguments are passed as they stand; the event built above has the same type.
        PushConsumerAdapter adapter = new PushConsumerAdapter(new EventConsumer() {
            public void pushEvent(Object event) {
                received[0] = event;
            }
        }, "SIT", "SIT");
        adapter.push(any);
        MappedEvent event = (MappedEvent) received[0];
        assertEquals("ev1", event.id);
        assertEquals("SIT", event.type);
        assertEquals(5, event.severity);
        // timeStamp is a Date, and the encoded long 1000 becomes its millisecond value.
        assertEquals(1000, event.timeStamp.getTime());
        // data keeps its nested shape: row 0 is a Sequence whose second column holds the Integer
        // 95.
        assertEquals(Integer.valueOf(95), ((Sequence) event.data.at(0)).at(1));

        // a pushed value that is not an event is dropped
        received[0] = null;
        adapter.push(Encoder.objectToAny("no event"));
        assertNull(received[0]);
    }
}
