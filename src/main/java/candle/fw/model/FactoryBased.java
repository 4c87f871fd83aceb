package candle.fw.model;

/**
 * A class that ObjectFactory can build: it is made with its default constructor and then
 * initialized from the property object (proxy) that describes it.
 */
public interface FactoryBased {

    /**
     * Initializes this object from a proxy.
     *
     * @param proxy the properties describing the object
     * @return the object built, usually this
     * @exception InvalidObjException when the proxy does not describe a valid object
     */
    Object initialize(MutablePBased proxy) throws InvalidObjException;
}
