/*
 * Copies objects in memory. cloneShallow chooses a copy by runtime type: a Model uses its own
 * cloneShallow, while a Vector or JGL Container uses its clone method. Any other object falls back
 * to cloneDeep, which writes the object through Java serialization into a byte buffer and reads a
 * new object graph back. Both methods throw NullPointerException for a null argument. cloneDeep
 * returns null if either the write or the read fails. The private constructor stops the class from
 * being instantiated.
 */
package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Container;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/*--------------------------------------------------------------------------*/

public class ObjectCloneHelper
{
    static Unit unit = (Unit)null;

    /*------------------------------------------------------------------------*/

    public
    static Object cloneShallow(Object object) {
        final Function function = (Function)null;
        if ( object == null ) {
            throw new NullPointerException();
        }
        Object rval = null;
        if ( object instanceof Model ) {
            // An exception from the model's own cloneShallow is swallowed, so the method returns
            // null in that case.
            try { rval = ((Model)object).cloneShallow(); } catch ( Exception _e ) {}
        } else
        if ( object instanceof Vector ) {
            // Vector.clone copies the list itself, but the new list refers to the same element
            // objects.
            rval = ((Vector)object).clone();
        } else
        if ( object instanceof Container ) {
            rval = ((Container)object).clone();
        } else {
            //default to deep copy
            rval = ObjectCloneHelper.cloneDeep(object);
        }
        return rval;
    }

    /*------------------------------------------------------------------------*/

    public
    static Object cloneDeep(Object object) {
        final Function function = (Function)null;
        if ( object == null ) {
            throw new NullPointerException();
        }
        Object clone = null;
        //serialize
        ObjectOutputStream objectStream = null;
        ByteArrayOutputStream byteStream;
        try {
            byteStream =
                new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteStream);
            // Every object reachable from the argument must be Serializable, or writeObject throws
            // and the method returns null.
            objectStream.writeObject(object);
        } catch ( Exception _e) {
            return null; //failed
        } finally {
            // Closing flushes the object stream's buffered bytes into byteStream, and this must
            // happen before toByteArray is read below.
            if ( objectStream != null ) {
                try { objectStream.close(); } catch ( IOException _exc) {}
                objectStream = null;
            }
        }
        //unserialize
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(
                new ByteArrayInputStream(byteStream.toByteArray())
            );
            // readObject fails, and the method returns null, if a class in the stream cannot be
            // loaded or the bytes are incomplete.
            clone = inputStream.readObject();
        } catch ( Exception _e) {
            return null; //failed
        } finally {
            if ( inputStream != null ) {
                try { inputStream.close(); } catch ( IOException _exc) {}
                inputStream = null;
            }
        }
        return clone;
    }

    /*------------------------------------------------------------------------*/

    /**
     * @private to prevent instantiation
     */
    private ObjectCloneHelper() {};

}

/*--------------------------------------------------------------------------*/
