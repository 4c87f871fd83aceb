/*
 * Replaces the data bus server with EchoServer before QueryModelMgr starts, so requests made by
 * RequestFactory are answered from their own operand and constraint. One test sees a workspace
 * result reach the observer, then a second identical request served without another server call.
 * The other sees a refusal reach the observer as a failure and, when there is no observer, thrown
 * to the caller.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.util.CNPGlobalAppContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests made by the request factory and carried out by the query model manager through the
 * data bus: the result or the server's error reaches the request's observer, or the caller.
 */
public class QueryModelMgrTest {

    /** Data bus server for this test: answers from the request, refuses the operand "FAIL". */
    public static class EchoServer implements DataBus.Server {
        /**
         * Counts executions across all tests; it is static because the server is named to the data
         * bus by class name, not handed over as an instance.
         */
        static int calls;

        public void execute(PBasedRequest request, boolean restart) throws RequestException {
            calls++;
            // FAIL is the only operand refused; the error code and the detail property are read
            // back by the error test.
            if ("FAIL".equals(request.getOperand())) {
                PropertySet detail = new PropertySet();
                detail.putProperty("-2101a", new Integer(-21001));
                throw new RequestException(-108, detail, "refused");
            }
            PropertySet result = new PropertySet();
            // The result echoes the operand and the -1032 constraint, so the test can tell which
            // request produced it.
            result.putProperty("-1020", request.getOperand());
            result.putProperty("-1032", request.getConstraint("-1032"));
            request.setResult(result);
        }

        public void endQuery(PBasedRequest request) {
        }
    }

    /** Records what it is told. */
    static class Observer implements OperationObserver {
        /**
         * Each callback appends a word, so matching the exact string also shows that each callback
         * ran only once.
         */
        String told = "";

        public void operationCompleted(Operation op) {
            told += "completed ";
        }
        public void operationFailed(Operation op) {
            told += "failed ";
        }
        public void operationCanceled(Operation op) {
        }
        public void operationStatus(Operation op) {
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        // Shuts down any manager and data bus that other tests started, so make picks up the
        // server class set just before.
        QueryModelMgr.shutDownQueryModelMgr();
        DataBus.shutDownDataBus();
        CNPGlobalAppContext.putProperty(DataBus.SERVER_PROPERTY, EchoServer.class.getName());
        QueryModelMgr.make();
    }

    @Test
    public void resultReachesTheObserverAndWorkspacesAreCached() throws Exception {
        PropertySet constraints = new PropertySet();
        constraints.putProperty("-1032", "NT");
        PBasedRequest request = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "ws1", constraints);
        Observer observer = new Observer();
        // With an observer given, completion is reported to it, and the next line relies on that
        // having happened by the time execute returns.
        request.execute(observer, 0);
        assertEquals("completed ", observer.told);
        assertEquals("NT", ((PBased) request.getResult()).getProperty("-1032"));

        // The second request for the same workspace must not reach the server: the call count
        // stays the same, and the result is equal but a separate object.
        int calls = EchoServer.calls;
        PBasedRequest again = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "ws1", constraints);
        again.execute();
        assertEquals(calls, EchoServer.calls);
        assertEquals(request.getResult(), again.getResult());
        assertNotSame(request.getResult(), again.getResult());
    }

    @Test
    public void serverErrorReachesTheObserverOrTheCaller() throws Exception {
        PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "FAIL");
        Observer observer = new Observer();
        request.execute(observer, 0);
        assertEquals("failed ", observer.told);
        // The error code and detail thrown by the server are kept on the request.
        assertEquals(-108, request.getRequestException().getErrorCode());
        assertEquals(new Integer(-21001), request.getRequestException().getProperty("-2101a"));

        PBasedRequest unobserved = RequestFactory.makeRequest("REPORT", 0, "REPORT", "FAIL");
        try {
            // Without an observer the same refusal is thrown from execute, and it is the very
            // exception the request stores.
            unobserved.execute();
            fail("no observer: the error is thrown");
        } catch (RequestException e) {
            assertSame(e, unobserved.getRequestException());
        }
    }
}
