/*
 * Checks that ObjectFactory.make turns a property set back into the object it describes. A request
 * is rebuilt from a deep copy of its own properties, and an adapter type is built from a set that
 * names its class. A set that names no class gives an InvalidObjException.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import candle.fw.pres.AdapterType;

import org.junit.Test;

/**
 * Objects rebuilt by the object factory from their stored properties, as a context rebuilds its
 * model request.
 */
public class ObjectFactoryTest {

    @Test
    public void requestIsRebuiltFromItsProperties() throws Exception {
        PBasedRequest request = new PBasedRequest("REPORT", 0, "-2504", "NT_System", null);
        request.putConstraint("-1032", "affinity");
        request.setPullSize(100);
        PBased stored = request.getProperties();

        // A deep clone is passed so the rebuilt request cannot share nested state with the
        // original; the final equals compares the two by content.
        PBasedRequest rebuilt = (PBasedRequest) ObjectFactory.make((MutablePBased) ((PropertySet) stored).cloneDeep());
        assertEquals("REPORT", rebuilt.getRequestType());
        assertEquals("-2504", rebuilt.getObjectType());
        assertEquals("NT_System", rebuilt.getOperand());
        assertEquals("affinity", rebuilt.getConstraint("-1032"));
        assertEquals(100, rebuilt.getPullSize());
        assertEquals(0, rebuilt.getOperation());
        assertEquals(request, rebuilt);
    }

    @Test
    public void viewTypeWithoutResourceGroupIsBuilt() throws Exception {
        PropertySet definition = new PropertySet();
        // The class to build is named in the set; no resource group is put, and the object still
        // builds with a null group.
        definition.putProperty("-1021", "candle.fw.pres.AdapterType");
        definition.putProperty("-4000", "candle.fw.pres.adapters.TextAreaAdapter");

        AdapterType type = (AdapterType) ObjectFactory.make(definition);
        assertEquals("candle.fw.pres.adapters.TextAreaAdapter", type.getAdapterType());
        assertNull(type.getResourceGroup());
    }

    @Test
    public void proxyWithoutClassIsInvalid() {
        PropertySet proxy = new PropertySet();
        proxy.putProperty("-1020", "orphan");
        try {
            ObjectFactory.make(proxy);
            fail("no class named");
        } catch (InvalidObjException e) {
            // The exception carries the set that could not be built, so the caller can see which
            // object failed.
            assertEquals("orphan", e.getProperties().getProperty("-1020"));
        }
    }
}
