package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Array;

import org.junit.Test;

/**
 * The managed system lists asked for with an empty affinity are all the lists, as with none.
 */
public class ManagedSystemListHelperTest {

    @Test
    public void anEmptyAffinityFiltersNoList() throws Exception {
        QueryModelMgr.make();
        Array all = (Array) ManagedSystemListHelper.GetManagedSystemLists("-16602", null).getProperty("NODELIST");
        Array empty = (Array) ManagedSystemListHelper.GetManagedSystemLists("-16602", "").getProperty("NODELIST");
        assertTrue(all.size() > 0);
        assertEquals(all.size(), empty.size());
    }
}
