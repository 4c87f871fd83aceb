package candle.fw.corba;

import candle.fw.corba.CTDataBus.DataBus;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Holds the client's ORB, made once when the class loads, and the data bus through which every
 * request reaches the portal server (set by QueryModelMgr).
 */
public final class ORBHolder {

    /** The ORB that makes the Any values and type codes of the encoded data. */
    public static final ORB orb = makeORB();

    /** The data bus of the client, null until QueryModelMgr makes it. */
    public static DataBus databus = null;

    private ORBHolder() {
    }

    private static ORB makeORB() {
        // the ORB's management layer refuses to start without this setting on current JDKs
        System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        return ORB.init(new String[0], props);
    }
}
