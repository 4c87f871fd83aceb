package candle.fw.corba.CTProperty;

import org.omg.CORBA.Any;

/**
 * A named value as it crosses to and from the portal server: the IDL struct Property
 * { string name; any value; }.
 */
public final class Property {

    /** The property name. */
    public String name;

    /** The property value. */
    public Any value;

    /**
     * Constructs an empty property.
     */
    public Property() {
    }

    /**
     * Constructs a property.
     *
     * @param name the name
     * @param value the value
     */
    public Property(String name, Any value) {
        this.name = name;
        this.value = value;
    }
}
