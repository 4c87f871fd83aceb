/*
 * Plain stand-in for the portal server: its situations and event channels. A started situation
 * whose condition (its formula, evaluated by the client's own Expression class) holds on the
 * stored rows of a managed system raises a situation event (ISITSTSH, with the sound that the
 * sound settings give it) and the state events of the navigator items of that system
 * (STATEEVENT); when it no longer holds, or the situation stops, the event closes.
 * Acknowledging, resurfacing, expiring or resetting an event changes its status and is told the
 * same way. The availability of the navigator items of the managed systems is told at the start
 * (AVAILEVENT); the items of a deleted managed system are dropped and their removal is told
 * (TOPOCHANGEEVENT). Each event goes into a log; an event query reads the log of
 * its event type from the start, then fetches what follows, waiting for it a short while.
 */
package portal.standin;

import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.dialogs.SoundRecordHelper;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * Situations, open events and the event log.
 */
final class Events {

    /** How long a fetch waits for a new event. */
    private static final long WAIT = 1000;

    /** The running query of an event request: its event type and its place in the log. */
    private static final class Query {
        final String type;
        int next;
        boolean closed;

        Query(String type) {
            this.type = type;
        }
    }

    private final PortalServer server;
    private final Store store;
    /** The events told, each an Object[] {type, Any}. */
    private final List log = new ArrayList();
    /** The open situation events by situation and managed system: their ISITSTSH rows. */
    private final Map open = new LinkedHashMap();
    /** The acknowledgements of open events, by the same keys. */
    private final Map acks = new HashMap();

    Events(PortalServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    //----------
    // Event queries

    /**
     * Opens the event query of a request.
     *
     * @return the columns of its event type
     */
    Object open(PBasedRequest request) throws RequestException {
        String type = request.getObjectType();
        request.setQuery(new Query(type));
        return server.attributes(server.table(type), type);
    }

    /**
     * Puts the events that followed the last fetch into the request, as an Any[], waiting a
     * while for one when there is none.
     */
    void fetch(PBasedRequest request) {
        Query query = (Query) request.getQuery();
        List found = new ArrayList();
        synchronized (log) {
            if (!closedOrNew(query)) {
                try {
                    log.wait(WAIT);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            for (; query.next < log.size(); query.next++) {
                Object[] entry = (Object[]) log.get(query.next);
                if (entry[0].equals(query.type)) {
                    found.add(entry[1]);
                }
            }
        }
        request.setResult(found.toArray(new Any[found.size()]));
    }

    private boolean closedOrNew(Query query) {
        return query.closed || query.next < log.size();
    }

    /**
     * Ends the event query of a request.
     */
    void close(PBasedRequest request) {
        if (request.getQuery() instanceof Query) {
            synchronized (log) {
                ((Query) request.getQuery()).closed = true;
                log.notifyAll();
            }
        }
    }

    private void publish(String type, String id, String source, int severity, Array data, Array extra) {
        Date now = new Date();
        Property[] fields = {
            field("TYPE_MARKER", "MappedEvent"), field("id", id), field("CTtimeStamp", ctTime(now)),
            field("text", id), field("stateName", id), field("timeStamp", new Long(now.getTime())),
            field("type", type), field("severity", new Integer(severity)), field("sourceId", source),
            field("supplierId", "STANDIN"), field("data", data),
            field("extra", extra == null ? new Array() : extra),
            field("extraType", extra == null ? "" : "ISITSTSH") };
        Any any = ORBHolder.orb.create_any();
        PropertySequenceHelper.insert(any, fields);
        synchronized (log) {
            log.add(new Object[] { type, any });
            log.notifyAll();
        }
    }

    private static Property field(String name, Object value) {
        return new Property(name, Encoder.objectToAny(value));
    }

    /** @return the time in the client's 16-digit form: century - 19, then yyMMddHHmmssSSS */
    static String ctTime(Date date) {
        String full = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
        return (Integer.parseInt(full.substring(0, 2)) - 19) + full.substring(2);
    }

    //----------
    // Situations

    /**
     * Starts the situations that start by themselves ("-17002").
     */
    void startSituations() {
        for (Iterator i = store.records("SITUATION").iterator(); i.hasNext(); ) {
            PropertySet sit = (PropertySet) i.next();
            sit.putProperty("-17031", sit.getProperty("-17002", Boolean.FALSE));
            evaluate(sit);
        }
    }

    Object situation(PBasedRequest r, int op) throws RequestException {
        PBased c = r.getConstraints();
        String name = r.getOperand() == null ? "" : String.valueOf(r.getOperand());
        Number sub = c == null ? null : (Number) c.getProperty("-2031");
        PropertySet sit = store.find("SITUATION", "-1020", name);
        if (op == 0 && sub != null && sub.intValue() == 2) {
            PropertySet owner = store.find("SITUATION", "-1020", c.getProperty("-1022"));
            PBasedModel sounds = new PBasedModel();
            sounds.putProperty("-10600", copy((owner != null ? owner : settings("SOUNDS")).getProperty("-10600", new Array())));
            Array result = new Array();
            result.add(sounds);
            return result;
        }
        if (op == 0 && name.length() == 0) {
            Object object = c == null ? null : c.getProperty("-17014");
            Object parent = c == null ? null : c.getProperty("-2050");
            String application = c == null ? null : (String) c.getProperty("-1032");
            Array result = new Array();
            for (Iterator i = store.records("SITUATION").iterator(); i.hasNext(); ) {
                PropertySet s = (PropertySet) i.next();
                if ((object == null || assigned(s).contains(object))
                    && PortalServer.covers(application, (String) s.getProperty("-1032"))) {
                    PropertySet copy = Store.project(s, c == null ? null : (Array) c.getProperty("-2007"));
                    copy.putProperty("-17030", Boolean.valueOf(parent != null && assigned(s).contains(parent)));
                    copy.putProperty("-17031", s.getProperty("-17031"));
                    result.add(model(copy));
                }
            }
            return result;
        }
        if (op == 1 && sub != null && sub.intValue() == 2) {
            PropertySet owner = sit != null ? sit : settings("SOUNDS");
            owner.putProperty("-10600", copy(((PBased) r.getObject()).getProperty("-10600")));
            return null;
        }
        if (op == 1 && sub != null && sub.intValue() == 1) {
            if (sit == null) {
                throw PortalServer.notFound("Situation " + name);
            }
            Object object = c.getProperty("-17014");
            if (object == null) {
                assigned(sit).clear();
            } else {
                assigned(sit).remove(object);
            }
            return null;
        }
        if (op == 1) {
            PropertySet given = PortalServer.given(r);
            if (sit == null) {
                sit = new PropertySet();
                sit.putProperty("-1021", "SITUATION");
                sit.putProperty("-17031", given.getProperty("-17002", Boolean.TRUE));
                store.records("SITUATION").add(sit);
            }
            for (Enumeration e = given.propertyNames(); e.hasMoreElements(); ) {
                String p = (String) e.nextElement();
                sit.putProperty(p, given.getProperty(p));
            }
            sit.putProperty("-1020", name);
            sit.putProperty("-1022", name);
            sit.putProperty("-1021", "SITUATION");
            if (c != null && c.getProperty("-1032") != null && !sit.containsProperty("-1032")) {
                sit.putProperty("-1032", c.getProperty("-1032"));
            }
            if (c != null && c.getProperty("-17014") != null && !assigned(sit).contains(c.getProperty("-17014"))) {
                assigned(sit).add(c.getProperty("-17014"));
            }
            evaluate(sit);
            return null;
        }
        if (sit == null) {
            throw PortalServer.notFound("Situation " + name);
        }
        if (op == 0) {
            PropertySet copy = Store.copy(sit);
            copy.putProperty("-17030", Boolean.valueOf(c != null && assigned(sit).contains(c.getProperty("-2050"))));
            return model(copy);
        }
        if (op == 2 || op == 7 || op == 8) {
            sit.putProperty("-17031", Boolean.valueOf(op == 7));
            evaluate(sit);
            if (op == 2) {
                store.records("SITUATION").remove(sit);
            }
            return null;
        }
        throw PortalServer.error(-21000, "SITUATION " + op + " is not understood");
    }

    private PropertySet settings(String kind) {
        List records = store.records(kind);
        if (records.isEmpty()) {
            records.add(new PropertySet());
        }
        return (PropertySet) records.get(0);
    }

    private static Array assigned(PropertySet sit) {
        Array assigned = (Array) sit.getProperty("assigned");
        if (assigned == null) {
            assigned = new Array();
            sit.putProperty("assigned", assigned);
        }
        return assigned;
    }

    private static PBasedModel model(PropertySet properties) {
        properties.removeProperty("assigned");
        PBasedModel model = new PBasedModel();
        model.setProperties(properties);
        return model;
    }

    private static Object copy(Object value) {
        if (value instanceof PBasedModel) {
            try {
                return ((PBasedModel) value).cloneDeep();
            } catch (CloneNotSupportedException e) {
                return value;
            }
        }
        return value instanceof PropertySet ? Store.copy((PropertySet) value) : value;
    }

    /**
     * Raises the events of a situation for each managed system of its distribution whose rows
     * hold its condition, and closes its open events of the others (all when it is stopped).
     */
    void evaluate(PropertySet sit) {
        String name = (String) sit.getProperty("-1020");
        Map raised = new LinkedHashMap();
        Sequence formula = (Sequence) sit.getProperty("-17007");
        if (Boolean.TRUE.equals(sit.getProperty("-17031")) && formula != null && formula.size() > 0) {
            try {
                ExpressionDefinition definition = ExpressionHelper.decomposeFormula(formula, false);
                ExpressionPredicate first = (ExpressionPredicate) ((ExpressionList) definition.elements().nextElement())
                    .elements().nextElement();
                String group = first.id().substring(0, first.id().indexOf('.'));
                Store.Table table = server.table(group);
                Array systems = server.distribution(sit.getProperty("-17005"));
                PBasedTable rows = server.result(group, group, table, table.rows);
                PBasedTable hits = filter(rows, definition.toString());
                int origin = table.column("ORIGINNODE");
                for (int i = 0; i < hits.getRowCount(); i++) {
                    String system = origin < 0 ? "" : String.valueOf(hits.getCell(i, origin));
                    if (systems.size() == 0 || systems.contains(system)) {
                        raised.put(system, hits.getRow(i));
                    }
                }
            } catch (Exception e) {
                // a condition that cannot be evaluated raises nothing
            }
        }
        for (Iterator i = new ArrayList(open.keySet()).iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key.startsWith(name + "|") && !raised.containsKey(key.substring(name.length() + 1))) {
                status(key, "N", null);
            }
        }
        for (Iterator i = raised.keySet().iterator(); i.hasNext(); ) {
            String system = (String) i.next();
            if (!open.containsKey(name + "|" + system)) {
                raise(sit, system);
            }
        }
    }

    /**
     * @return the rows of a table for which an expression holds
     */
    static PBasedTable filter(PBasedTable table, String expression) throws FailedOperationException {
        PBasedTable result = new PBasedTable(table.getProperty("-1020"), "REPORT", table.getColumns());
        new Expression(expression).evaluate(table, result, FunctorMgr.getManager());
        return result;
    }

    /**
     * @return the rows of a table that the formula of a query's filter ("-17007") selects
     */
    static PBasedTable filter(PBasedTable table, Sequence formula) throws RequestException {
        try {
            return filter(table, ExpressionHelper.decomposeFormula(formula, false).toString());
        } catch (FailedOperationException e) {
            throw PortalServer.error(-21000, "The filter cannot be evaluated");
        }
    }

    private void raise(PropertySet sit, String system) {
        Date now = new Date();
        String thrunode = "";
        try {
            Store.Table ms = server.table("MSYS");
            List rows = PortalServer.select(ms, null, PortalServer.single("MSYS.NODE", system));
            if (!rows.isEmpty()) {
                thrunode = String.valueOf(((Array) rows.get(0)).at(ms.column("THRUNODE")));
            }
        } catch (RequestException e) {
        }
        Array row = new Array();
        row.add("Y");
        row.add(sit.getProperty("-1020"));
        row.add("");
        row.add(system);
        row.add(ctTime(now));
        row.add(ctTime(now));
        row.add(thrunode);
        row.add(new Integer(0));
        row.add(sit.getProperty("-1032", ""));
        row.add(sound(sit));
        String key = sit.getProperty("-1020") + "|" + system;
        open.put(key, row);
        tell(key, row, sit, 1, 0);
    }

    /**
     * @return the sound file of a situation's events: of its own sound records and the global
     *         ones (-10600) for its application, the one that fits its state best, if enabled;
     *         else ""
     */
    private String sound(PropertySet sit) {
        Array records = new Array();
        Sequence own = (Sequence) sit.getProperty("-10600", new Array());
        Sequence global = (Sequence) settings("SOUNDS").getProperty("-10600", new Array());
        for (int i = 0; i < own.size() + global.size(); i++) {
            PBased record = (PBased) (i < own.size() ? own.at(i) : global.at(i - own.size()));
            Object application = record.getProperty("-1032");
            if ("*".equals(application) || sameSystems(application, sit.getProperty("-1032"))) {
                records.add(new PropertySet(record));
            }
        }
        String state = ThresholdMap.getThreshold(((Number) sit.getProperty("-17003", new Integer(0))).intValue()).id();
        PropertySet best = SoundRecordHelper.getBestFitSoundRecord(records, state);
        return best != null && Boolean.TRUE.equals(best.getProperty("-10602"))
            ? (String) best.getProperty("-10601") : "";
    }

    private static boolean sameSystems(Object a, Object b) {
        try {
            return new Affinity((String) a).systems().equals(new Affinity((String) b).systems());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the status of an open event: A acknowledged, E resurfaced, F expired, N closed.
     */
    private void status(String key, String status, PropertySet ack) {
        Array row = (Array) open.get(key);
        Array told = new Array(new Object[] { status });
        for (int i = 1; i < row.size(); i++) {
            told.add(row.at(i));
        }
        PropertySet sit = store.find("SITUATION", "-1020", row.at(1));
        if (status.equals("N")) {
            open.remove(key);
            acks.remove(key);
        } else {
            open.put(key, told);
            if (ack == null) {
                acks.remove(key);
            } else {
                acks.put(key, ack);
            }
        }
        tell(key, told, sit == null ? new PropertySet() : sit, status.equals("N") ? 3 : 2,
            status.equals("A") ? 1 : status.equals("E") ? 3 : status.equals("F") ? 2 : 0);
    }

    /**
     * Tells a situation event and the state events of the navigator items of its system.
     */
    private void tell(String key, Array row, PropertySet sit, int action, int acknowledged) {
        String system = (String) row.at(3);
        int severity = ((Number) sit.getProperty("-17003", new Integer(0))).intValue();
        Array data = new Array();
        data.add(row);
        publish("ISITSTSH", key, system, severity, data, null);
        Array states = new Array();
        for (Iterator i = server.itemsOf(system).iterator(); i.hasNext(); ) {
            PropertySet item = (PropertySet) i.next();
            states.add(new Array(new Object[] { row.at(1), new Integer(severity), item.getProperty("-1020"),
                item.getProperty("-1021", ""), item.getProperty("-1022", ""), new Integer(action),
                new Integer(acknowledged), new Integer(acknowledged), new Integer(severity) }));
        }
        publish("STATEEVENT", key, system, severity, states, row);
    }

    /**
     * Tells the availability of the navigator items of each managed system (AVAILEVENT: action
     * 2 online, 1 offline).
     */
    void tellAvailability() {
        Store.Table ms = store.table("MSYS");
        for (Iterator i = ms.rows.iterator(); i.hasNext(); ) {
            Array row = (Array) i.next();
            String system = (String) row.at(ms.column("NODE"));
            Integer action = new Integer("Y".equals(row.at(ms.column("ONLINE"))) ? 2 : 1);
            Array rows = new Array();
            for (Iterator j = server.itemsOf(system).iterator(); j.hasNext(); ) {
                PropertySet item = (PropertySet) j.next();
                rows.add(new Array(new Object[] { item.getProperty("-1020"), item.getProperty("-1021", ""),
                    new Integer(0), action }));
            }
            publish("AVAILEVENT", system, system, 0, rows, null);
        }
    }

    /**
     * Drops the navigator items of a deleted managed system, telling each removal to its view
     * (TOPOCHANGEEVENT: view, view type, item, its type, parent, its type, action 3).
     */
    void removeItems(String system) {
        for (Iterator i = server.itemsOf(system).iterator(); i.hasNext(); ) {
            PropertySet item = (PropertySet) i.next();
            PropertySet view = store.find("VIEW", "-1020", item.getProperty("view"));
            PropertySet parent = store.find("NODE", "-1020", item.getProperty("parent"));
            Array change = new Array(new Object[] { item.getProperty("view"), view.getProperty("-5003", ""),
                item.getProperty("-1020"), item.getProperty("-1021", ""), item.getProperty("parent"),
                parent == null ? "" : parent.getProperty("-1021", ""), new Integer(3) });
            store.records("NODE").remove(item);
            publish("TOPOCHANGEEVENT", system, system, 0, new Array(new Object[] { change }), null);
        }
    }

    //----------
    // Acknowledgements

    Object acknowledge(PBasedRequest r, int op) throws RequestException {
        PBased event = op == 0 ? r.getConstraints() : (PBased) r.getObject();
        String key = event.getProperty("ISITSTSH.SITNAME") + "|" + event.getProperty("ISITSTSH.ORIGINNODE");
        Array row = (Array) open.get(key);
        if (row == null) {
            throw PortalServer.notFound("Event " + key);
        }
        if (op == 0) {
            PropertySet ack = acks.containsKey(key) ? Store.copy((PropertySet) acks.get(key)) : new PropertySet();
            ack.putProperty("-2003", key);
            ack.putProperty("-16561", row.at(4));
            return ack;
        }
        String status = (String) event.getProperty("ISITSTSH.DELTASTAT");
        PropertySet ack = null;
        if ("A".equals(status)) {
            String now = ctTime(new Date());
            PropertySet old = (PropertySet) acks.get(key);
            ack = new PropertySet();
            ack.putProperty("-16551", old == null ? now : old.getProperty("-16551"));
            ack.putProperty("-16552", now);
            ack.putProperty("-16553", server.sessionUser);
            ack.putProperty("-16554", event.getProperty("-16550", ""));
            String[] kept = { "-16550", "-16555", "-16556", "-16557", "-16560" };
            for (int i = 0; i < kept.length; i++) {
                if (event.getProperty(kept[i]) != null) {
                    ack.putProperty(kept[i], event.getProperty(kept[i]));
                }
            }
        } else if (!"E".equals(status) && !"F".equals(status) && !"N".equals(status)) {
            throw PortalServer.error(-21000, "Status " + status + " is not understood");
        }
        status(key, status, ack);
        return null;
    }
}
