/*
 * Plain stand-in for the portal server. The real server, and the monitoring servers and agents
 * behind it, command other machines and can't be had; this stand-in answers the client's
 * requests in-process from an in-memory store seeded from one plain data file
 * (portal/standin/portal.data, see Store). Each answer is computed from the store and the
 * request: reads select what is stored by the request's constraints, writes change the store,
 * logon checks the user ID and password, situations whose condition holds on the stored rows
 * raise events, and acknowledging an event changes its status (see Events).
 *
 * What the client sends (type operation key operand {constraints} -> result):
 *  USER 0 USER <cloaked id> {-12100 cloaked password}   -> User, -16558 the server's clock (logon; refused:
 *                                                          -108, -2101a -12000)
 *  USER 0 USER "*" | <id> {-12106 all properties}       -> PropertySet of user sets | the user's set
 *       (-12000 cloaked id, -1022, -1023, -1032 allowed applications, -1040, -1041, -12107 navigator
 *       views, -2012 permissions realm/type/name/permission)
 *  USER 1 | 10 | 2 USER <id> {USER: user set}           -> updated | created ({-12000}) | deleted
 *  WORKPLACE 0 WORKPLACE <user id | "">                 -> workplace definition (the user's, else "")
 *  WORKPLACE 1 WORKPLACE <user id | ""> object          -> stored for that qualifier
 *  WORKSPACE 0 WORKSPACE <name> | "" {-1020 item}       -> Array of the item's workspaces (of that name),
 *                                                          the default one (-10101) first
 *  WORKSPACE 1 | 2 WORKSPACE <name> object {-1020 item} -> stored | removed
 *  TOPOLOGY 0 -1023 "" {-5003 view type}                -> Array of navigator view descriptions
 *  TOPOLOGY 0 <view type> <view id> {NODE | -1053 path, -1049 | -1050 depth}
 *                                                       -> PBasedTree of navigator items (-1048 child count;
 *                                                          without a depth, the whole subtree); with -2017,
 *                                                          the item NODE alone, its distribution -17005 read
 *                                                          back as -1043 managed systems and NODELIST lists
 *  TOPOLOGY 1 <view type> <view id> object              -> view description (-5003; a new view gets its root
 *                                                          item -5004) or item (under the item NODE) stored
 *  REPORT 0 -2504 ""                                    -> Array of data sources (-2507, -1022, -1023)
 *  REPORT 0 <key> <query id> {params, column ids, -17007 filter, -2508 pull size, -17005 systems}
 *                                                       -> PBasedTable, columns are Attributes (-1020 id,
 *       -16002 group, -16003 column; -2503 true when the table's history is collected, and then
 *       a TIMESPAN filter selects the samples in the span); named queries: USER_ADMIN_XREF_QUERY,
 *       kcj.foundodifiles, zkfw.ISITSTSH_EMPTY, FindThruNode {KIDNODE}, DeleteManagedSystem {NODENM} (deletes
 *       it and its navigator items)
 *  QUERY 0 QUERY "*"                                    -> Array of the named queries (-1020, -1022, -1023,
 *       -1032 affinity, -2504 data source, -2505, -1028 and -16002 of the attributes, -1039 options)
 *  QUERY 1 QUERY <query id> object                      -> stored; its report reads the first table of
 *       -1039 -16002 and applies -17025 (SYSTEM.PARMA constraints), -17007, -2552 group by, -2550 sort
 *       and -17032 FIRST(n) | LAST(n) of -1039
 *  ATTRIBUTE 0 ATTRIBUTE "*"                             -> Array of Attributes, the columns of all tables
 *  SITUATION 0 "" "" {-2007 properties, -1032 application, -17014 object, -2050}
 *                                                       -> Array of situations (-17030 assigned, -17031 started)
 *  SITUATION 0 "" "" {-2031 2, -1022 situation}         -> Array of one model holding the sounds (-10600)
 *  SITUATION 0 "" <name>                                -> situation definition (-17007 formula, -17001 interval,
 *       -17002 autostart, -17003 severity, -17005 distribution, -1036 editable); unknown: -108
 *  SITUATION 1 "" <name> object {-17014, -2031 1 unassign | 2 sounds} -> created or updated (assigned);
 *  SITUATION 2 | 7 | 8 "" <name>                        -> deleted | started | stopped
 *  MANAGEDSYSTEMS 0 -16600 | -16601 | -16602 <aff> {-1032 systems}
 *                                                       -> {-1043 managed systems, NODELIST managed system lists}
 *  MANAGEDSYSTEMS 0 | 1 | 2 -16604 <list> object        -> the list (-1043 members: -1020 system) | stored | removed
 *  COMMAND 0 COMMAND CCT-COMMAND_TABLE {-1032}          -> PBasedTable of take-action commands (CCT)
 *  COMMAND 1 COMMAND CCT-COMMAND_TABLE object           -> PBasedList of {-2030 ADD|UPD|DEL, -1000 action} applied
 *  COMMAND 3 "" <command> {-17005 destinations}         -> PBasedTable (ORIGINNODE, RESULT, MESSAGE)
 *  ADAPTER_TYPES 0                                      -> PBasedList of adapter type definitions
 *  OBJECT_TYPES 0 OBJECT_TYPES PACKAGES | <package>     -> PropertySet of packages | the package
 *  FILE 0 FILE "" {-10505, -10508 host} | {-10501 types, -10500 folder}
 *                                                       -> PBasedModel {-10506, -10507 URLs} | {-10503 files (-1022)}
 *       (the URLs lie at the host, else in the stand-in's web folder; the files are those of the folder there)
 *  FUNCTOR 0 FUNCTOR "" | <id>                          -> PBasedList of functor definitions | one
 *  HISTORY 0 -16800 ""                                  -> {-16819 version, -16801, -16802, -16803 tables}
 *  HISTORY 1 -16807 | -16813 | -16814 | -16815 "" {-16805 product, -16803 table names, -16809, -16810, -16811}
 *                                                       -> configured | unconfigured | started | stopped
 *  EVENT 0 <event type> "" {-2040 channel}              -> Array of the columns; the request holds a query,
 *       then each execution going on with it (restart false) -> Any[] of the MappedEvents since the last
 *  EVENTRESULTI 0 ACKRESULT <event id> {ISITSTSH.*}     -> acknowledgement (-16551 first, -16552 last,
 *       -16553 user, -16554 notes, -16555 expiry minutes, -16561 event time)
 *  EVENTRESULTI 1 "" <event id> object {ISITSTSH.*, ISITSTSH.DELTASTAT A|E|F|N} -> status changed
 * Errors: -108 with -2101a -21001 (not found), -21002 (exists) or -21000 (not understood).
 */
package portal.standin;

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.User;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SecurityKey;

import candle.kjr.util.Affinity;
import candle.kjr.util.EGG1;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in portal server, named by the data bus setting cnp.databus.server.
 */
public class PortalServer implements DataBus.Server {

    /** The stand-in's web server folder, which holds the resource paths (FILEBASE) and their files. */
    private static final String WEB = String.valueOf(PortalServer.class.getResource("web"));

    private final Store store;
    private final Events events;
    /** The plain id of the user logged on last. */
    String sessionUser = "";

    /**
     * Loads the data file and starts the situations that start by themselves.
     *
     * @exception IOException the data file cannot be read
     */
    public PortalServer() throws IOException {
        store = Store.load();
        events = new Events(this, store);
        synchronized (store) {
            events.startSituations();
            events.tellAvailability();
        }
    }

    public void execute(PBasedRequest request, boolean restart) throws RequestException {
        if (!restart && request.getQuery() != null) {
            events.fetch(request);
            return;
        }
        synchronized (store) {
            request.setResult(answer(request, request.getOperation()));
        }
    }

    public void endQuery(PBasedRequest request) {
        events.close(request);
    }

    private Object answer(PBasedRequest r, int op) throws RequestException {
        String type = r.getRequestType();
        if ("USER".equals(type)) {
            return user(r, op);
        } else if ("WORKPLACE".equals(type)) {
            return workplace(r, op);
        } else if ("WORKSPACE".equals(type)) {
            return workspace(r, op);
        } else if ("TOPOLOGY".equals(type)) {
            return topology(r, op);
        } else if ("REPORT".equals(type) && op == 0) {
            return "-2504".equals(r.getObjectType()) ? all("DATASOURCE", null) : report(r);
        } else if ("QUERY".equals(type) && op == 0) {
            return queries();
        } else if ("QUERY".equals(type) && op == 1) {
            String id = String.valueOf(r.getOperand());
            PropertySet query = store.find("QUERY", "-1020", id);
            if (query == null) {
                query = new PropertySet();
                store.records("QUERY").add(query);
            }
            PropertySet given = given(r);
            for (Enumeration e = given.propertyNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                query.putProperty(name, given.getProperty(name));
            }
            query.putProperty("-1020", id);
            return null;
        } else if ("ATTRIBUTE".equals(type)) {
            return catalog();
        } else if ("SITUATION".equals(type)) {
            return events.situation(r, op);
        } else if ("MANAGEDSYSTEMS".equals(type)) {
            return managedSystems(r, op);
        } else if ("COMMAND".equals(type)) {
            return command(r, op);
        } else if ("ADAPTER_TYPES".equals(type)) {
            PBasedList list = new PBasedList();
            list.putProperty("-1021", "candle.fw.pres.AdapterTypeTable");
            addAll(list, all("ADAPTER_TYPE", null));
            return list;
        } else if ("OBJECT_TYPES".equals(type)) {
            return packages(String.valueOf(r.getOperand()));
        } else if ("FILE".equals(type)) {
            return file(r);
        } else if ("FUNCTOR".equals(type)) {
            return functor(String.valueOf(r.getOperand()));
        } else if ("HISTORY".equals(type)) {
            return history(r, op);
        } else if ("EVENT".equals(type)) {
            return events.open(r);
        } else if ("EVENTRESULTI".equals(type)) {
            return events.acknowledge(r, op);
        }
        throw error(-21000, "Request " + type + " " + op + " is not understood");
    }

    //----------
    // Errors

    /**
     * @param detail the detail code ("-2101a")
     * @param message the message ("-2105")
     * @return the server error (-108)
     */
    static RequestException error(int detail, String message) {
        PropertySet properties = new PropertySet();
        properties.putProperty("-2101a", new Integer(detail));
        properties.putProperty("-2102", "STANDIN");
        properties.putProperty("-2104", "PORTAL");
        properties.putProperty("-2105", message);
        return new RequestException(-108, properties, message);
    }

    static RequestException notFound(String what) {
        return error(-21001, what + " does not exist");
    }

    //----------
    // Users

    private Object user(PBasedRequest r, int op) throws RequestException {
        PBased c = r.getConstraints();
        Object operand = r.getOperand();
        // the client names a user by the plain id, or by the cloaked id at logon
        PropertySet record = store.find("USER", "-12000", operand);
        if (record == null && operand instanceof String) {
            record = store.find("USER", "-12000", plain((String) operand));
        }
        if (op == 0 && (c == null || !c.containsProperty("-12106"))) {
            // logon: the password must be the stored one
            String password = c == null ? null : (String) c.getProperty("-12100");
            password = password == null ? "" : plain(password);
            if (record == null || !password.equals(record.getProperty("password", ""))) {
                RequestException refused = error(-12000, "USERID_AUTH_FAILED");
                refused.putProperty("-1020", operand);
                throw refused;
            }
            sessionUser = (String) record.getProperty("-12000");
            User user = new User();
            try {
                user.initialize(userSet(record, true));
                user.putProperty("-16558", FW_Utility.ctTimeStampFromDate(new java.util.Date()));
            } catch (InvalidObjException e) {
                throw error(-21000, e.toString());
            }
            return user;
        }
        if (op == 0) {
            boolean all = Boolean.TRUE.equals(c.getProperty("-12106"));
            if ("*".equals(operand)) {
                PropertySet users = new PropertySet();
                for (Iterator i = store.records("USER").iterator(); i.hasNext(); ) {
                    PropertySet u = (PropertySet) i.next();
                    users.putProperty((String) u.getProperty("-12000"), userSet(u, all));
                }
                return users;
            }
            if (record == null) {
                throw notFound("User " + operand);
            }
            return userSet(record, true);
        }
        if (op == 2) {
            if (record == null) {
                throw notFound("User " + operand);
            }
            store.records("USER").remove(record);
            return null;
        }
        PropertySet given = Store.copy((PropertySet) c.getProperty("USER"));
        String id = plain((String) given.getProperty("-12000"));
        given.putProperty("-12000", id);
        if (op == 10) {
            if (store.find("USER", "-12000", id) != null) {
                throw error(-21002, "User " + id + " exists");
            }
            store.records("USER").add(given);
            PropertySet added = new PropertySet();
            added.putProperty("-12000", id);
            return added;
        }
        if (op == 1) {
            if (record == null) {
                throw notFound("User " + id);
            }
            given.putProperty("password", record.getProperty("password", ""));
            store.records("USER").set(store.records("USER").indexOf(record), given);
            return null;
        }
        throw error(-21000, "USER " + op + " is not understood");
    }

    /**
     * @return the plain form of an id or password, decloaked as often as it was cloaked (the
     *         logon cloaks what the dialog cloaked already), or the text itself when it is plain
     */
    private static String plain(String text) {
        for (String s = text; ; ) {
            String open = EGG1.unScramble(s, SecurityKey.Cloaked);
            // a cloaked text opens to the text between the two spaces cloak adds
            if (open.length() < 2 || !open.startsWith(" ") || !open.endsWith(" ")) {
                return s;
            }
            s = open.substring(1, open.length() - 1);
        }
    }

    /**
     * The user as the client reads it: the id cloaked, the password left out.
     */
    private static PropertySet userSet(PropertySet record, boolean permissions) {
        PropertySet user = Store.copy(record);
        user.removeProperty("password");
        user.putProperty("-12000", SecurityKey.cloak((String) record.getProperty("-12000")));
        Object granted = user.removeProperty("permissions");
        if (permissions && granted instanceof Sequence) {
            user.putProperty("-2012", permissionSet((Sequence) granted));
        }
        return user;
    }

    /**
     * Builds the permission sets realm / object type / object name / permission from the
     * "REALM/TYPE/NAME/PERMISSION=value" entries of the data file.
     */
    private static PropertySet permissionSet(Sequence granted) {
        PropertySet realms = new PropertySet();
        for (Enumeration e = granted.elements(); e.hasMoreElements(); ) {
            String entry = (String) e.nextElement();
            int eq = entry.indexOf('=');
            String[] key = entry.substring(0, eq).split("/");
            PropertySet level = realms;
            for (int i = 0; i < 3; i++) {
                PropertySet next = (PropertySet) level.getProperty(key[i]);
                if (next == null) {
                    next = new PropertySet();
                    level.putProperty(key[i], next);
                }
                level = next;
            }
            level.putProperty(key[3], entry.substring(eq + 1));
        }
        return realms;
    }

    //----------
    // Workplace and stored definitions

    private Object workplace(PBasedRequest r, int op) throws RequestException {
        String qualifier = String.valueOf(r.getOperand());
        if (op == 1) {
            PropertySet given = given(r);
            given.putProperty("-2003", qualifier);
            store.put("WORKPLACE", "-2003", given);
            return null;
        }
        PropertySet record = store.find("WORKPLACE", "-2003", qualifier);
        if (record == null) {
            record = store.find("WORKPLACE", "-2003", "");
        }
        if (record == null) {
            throw notFound("Workplace " + qualifier);
        }
        PropertySet copy = Store.copy(record);
        copy.removeProperty("-2003");
        return copy;
    }

    /**
     * Reads, stores or removes the workspaces of a navigator item: the constraint "-1020" names
     * the item ("-5001" of a workspace), the operand the workspace ("-1022"; "" for all of them).
     */
    private Object workspace(PBasedRequest r, int op) throws RequestException {
        String name = r.getOperand() == null ? "" : String.valueOf(r.getOperand());
        Object item = r.getConstraints() == null ? null : r.getConstraints().getProperty("-1020");
        PropertySet found = null;
        Array result = new Array();
        for (Iterator i = store.records("WORKSPACE").iterator(); i.hasNext(); ) {
            PropertySet ws = (PropertySet) i.next();
            if ((item == null || item.equals(ws.getProperty("-5001")))
                && (name.length() == 0 || name.equals(ws.getProperty("-1022")))) {
                found = found == null ? ws : found;
                // the item's default workspace comes first
                result.insert(Boolean.TRUE.equals(ws.getProperty("-10101")) ? 0 : result.size(), Store.copy(ws));
            }
        }
        if (op == 1) {
            PropertySet given = given(r);
            given.putProperty("-1022", name);
            given.putProperty("-5001", item == null ? "" : item);
            if (found == null || name.length() == 0) {
                store.records("WORKSPACE").add(given);
            } else {
                store.records("WORKSPACE").set(store.records("WORKSPACE").indexOf(found), given);
            }
            return null;
        }
        if (op == 2) {
            if (found == null) {
                throw notFound("Workspace " + name);
            }
            store.records("WORKSPACE").remove(found);
            return null;
        }
        return result;
    }

    /**
     * @return a copy of the object a request writes, which the client may go on changing
     */
    static PropertySet given(PBasedRequest r) {
        return Store.copy(new PropertySet((PBased) r.getObject()));
    }

    /**
     * Reads, stores or removes records of a kind named by "-1020".
     */
    private Object records(PBasedRequest r, int op, String kind) throws RequestException {
        String id = r.getOperand() == null ? "" : String.valueOf(r.getOperand());
        if (op == 1) {
            PropertySet given = given(r);
            if (!given.containsProperty("-1020")) {
                given.putProperty("-1020", id);
            }
            store.put(kind, "-1020", given);
            return null;
        }
        if (op == 2) {
            if (!store.remove(kind, "-1020", id)) {
                throw notFound(kind + " " + id);
            }
            return null;
        }
        if (id.length() == 0 || id.equals("*")) {
            return all(kind, r.getConstraints());
        }
        PropertySet record = store.find(kind, "-1020", id);
        if (record == null) {
            throw notFound(kind + " " + id);
        }
        return Store.copy(record);
    }

    /**
     * @return copies of the records of a kind that hold the given properties
     */
    Array all(String kind, PBased constraints) {
        Array result = new Array();
        for (Iterator i = store.records(kind).iterator(); i.hasNext(); ) {
            PropertySet record = (PropertySet) i.next();
            if (holds(record, constraints)) {
                result.add(Store.copy(record));
            }
        }
        return result;
    }

    /**
     * @return true when the record holds each constraint it has a property for ("*" matches all)
     */
    static boolean holds(PBased record, PBased constraints) {
        if (constraints != null) {
            for (Enumeration e = constraints.propertyNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                Object wanted = constraints.getProperty(name);
                if (record.containsProperty(name) && !"*".equals(wanted) && wanted != null
                    && !wanted.equals(record.getProperty(name))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void addAll(Sequence to, Array from) {
        for (Enumeration e = from.elements(); e.hasMoreElements(); ) {
            to.add(e.nextElement());
        }
    }

    //----------
    // Navigator

    private Object topology(PBasedRequest r, int op) throws RequestException {
        PBased c = r.getConstraints();
        if ("-1023".equals(r.getObjectType())) {
            return all("VIEW", c);
        }
        String viewId = String.valueOf(r.getOperand());
        PropertySet given = op == 1 ? given(r) : null;
        if (given != null && given.containsProperty("-5003")) {
            // a view is created or changed
            if (!given.containsProperty("-1020")) {
                given.putProperty("-1020", viewId);
            }
            store.put("VIEW", "-1020", given);
            if (children(viewId, "").isEmpty()) {
                // a new view starts with its root item (-5004), named after it
                PropertySet root = new PropertySet();
                root.putProperty("-1020", given.getProperty("-5004", viewId));
                root.putProperty("-1021", "ENTERPRISE");
                root.putProperty("-1022", given.getProperty("-1022", viewId));
                root.putProperty("view", viewId);
                root.putProperty("parent", "");
                store.records("NODE").add(root);
            }
            return null;
        }
        if (store.find("VIEW", "-1020", viewId) == null) {
            throw notFound("Navigator view " + viewId);
        }
        if (op == 1) {
            PropertySet item = node(viewId, (String) given.getProperty("-1020"));
            if (item == null) {
                item = given;
                item.putProperty("view", viewId);
                item.putProperty("parent", c == null ? "" : c.getProperty("NODE", ""));
                store.records("NODE").add(item);
            } else {
                for (Enumeration e = given.propertyNames(); e.hasMoreElements(); ) {
                    String name = (String) e.nextElement();
                    item.putProperty(name, given.getProperty(name));
                }
                // an item added under another one (the constraint NODE) moves there
                if (c != null && c.getProperty("NODE") != null) {
                    item.putProperty("parent", c.getProperty("NODE"));
                }
            }
            return null;
        }
        // the items from the root down to the start item, then the start item's subtree
        Array path = c == null ? null : (Array) c.getProperty("-1053");
        String start = c == null ? null : (String) c.getProperty("NODE");
        if (start == null && path != null && path.size() > 0) {
            start = (String) path.back();
        }
        Number depth = c == null ? null : (Number) c.getProperty(path != null ? "-1050" : "-1049");
        PropertySet item = start == null ? root(viewId) : node(viewId, start);
        if (item == null) {
            throw notFound("Navigator item " + start);
        }
        if (c != null && c.containsProperty("-2017")) {
            PBasedModel alone = treeNode(viewId, item);
            Array systems = new Array();
            Array lists = new Array();
            String[] names = (String[]) item.getProperty("-17005", new String[0]);
            for (int i = 0; i < names.length; i++) {
                PropertySet assigned = new PropertySet();
                assigned.putProperty("-1020", names[i]);
                (store.find("MSL", "-1022", names[i]) == null ? systems : lists).add(assigned);
            }
            alone.putProperty("-1043", systems);
            alone.putProperty("NODELIST", lists);
            return alone;
        }
        PBasedTree tree = new PBasedTree();
        PBasedModel model = treeNode(viewId, item);
        tree.addNode(model);
        PBasedModel child = model;
        for (PropertySet p = node(viewId, (String) item.getProperty("parent")); p != null;
             p = node(viewId, (String) p.getProperty("parent"))) {
            PBasedModel parent = treeNode(viewId, p);
            tree.addNode(parent);
            tree.addEdge(parent, child, null);
            child = parent;
        }
        addChildren(tree, viewId, item, model, depth == null ? Integer.MAX_VALUE : depth.intValue());
        return tree;
    }

    private void addChildren(PBasedTree tree, String viewId, PropertySet item, PBasedModel model, int depth) {
        if (depth <= 0) {
            return;
        }
        for (Iterator i = children(viewId, (String) item.getProperty("-1020")).iterator(); i.hasNext(); ) {
            PropertySet c = (PropertySet) i.next();
            PBasedModel m = treeNode(viewId, c);
            tree.addNode(m);
            tree.addEdge(model, m, null);
            addChildren(tree, viewId, c, m, depth - 1);
        }
    }

    private PBasedModel treeNode(String viewId, PropertySet item) {
        PBasedModel model = new PBasedModel();
        model.setProperties(Store.copy(item));
        model.removeProperty("view");
        model.removeProperty("parent");
        model.putProperty("-1048", new Integer(children(viewId, (String) item.getProperty("-1020")).size()));
        return model;
    }

    private List children(String viewId, String id) {
        List result = new ArrayList();
        for (Iterator i = store.records("NODE").iterator(); i.hasNext(); ) {
            PropertySet n = (PropertySet) i.next();
            if (viewId.equals(n.getProperty("view")) && id != null && id.equals(n.getProperty("parent"))) {
                result.add(n);
            }
        }
        return result;
    }

    private PropertySet node(String viewId, String id) {
        for (Iterator i = store.records("NODE").iterator(); i.hasNext(); ) {
            PropertySet n = (PropertySet) i.next();
            if (viewId.equals(n.getProperty("view")) && id != null && id.equals(n.getProperty("-1020"))) {
                return n;
            }
        }
        return null;
    }

    private PropertySet root(String viewId) {
        return (PropertySet) children(viewId, "").get(0);
    }

    /**
     * @return the navigator items (of every view) that stand for a managed system
     */
    List itemsOf(String managedSystem) {
        List result = new ArrayList();
        for (Iterator i = store.records("NODE").iterator(); i.hasNext(); ) {
            PropertySet n = (PropertySet) i.next();
            if (managedSystem.equals(n.getProperty("NODE"))) {
                result.add(n);
            }
        }
        return result;
    }

    //----------
    // Queries and tables

    Store.Table table(String name) throws RequestException {
        Store.Table table = store.table(name);
        if (table == null) {
            throw notFound("Table " + name);
        }
        return table;
    }

    /**
     * @return the columns of a table as Attributes: "-1020" id, "-1022" and "-16009" name,
     *         "-16000" and "-16002" table, "-16003" column, "-16005" type (2 number, 4 text) from
     *         the first row, "-16004" the affinity and "-16007" the multiple-row flag of the
     *         table's TABLE record, and the
     *         properties of the column's COLUMN record (such as "-16013", "-16014" its range)
     */
    Array attributes(Store.Table table, String group) {
        PropertySet description = store.find("TABLE", "-1020", group);
        Array columns = new Array();
        for (int i = 0; i < table.columns.length; i++) {
            String id = table.columns[i];
            String column = id.substring(id.indexOf('.') + 1);
            Object sample = table.rows.isEmpty() ? null : ((Array) table.rows.get(0)).at(i);
            PropertySet p = new PropertySet();
            p.putProperty("-1020", id);
            p.putProperty("-1021", "candle.fw.model.Attribute");
            p.putProperty("-1022", column);
            p.putProperty("-16009", column);
            p.putProperty("-16000", group);
            p.putProperty("-16002", group);
            p.putProperty("-16003", column);
            p.putProperty("-16005", new Long(sample instanceof Number ? 2 : 4));
            if (description != null && description.getProperty("-16004") != null) {
                p.putProperty("-16004", description.getProperty("-16004"));
            }
            if (description != null && description.getProperty("-16007") != null) {
                p.putProperty("-16007", description.getProperty("-16007"));
            }
            PropertySet more = store.find("COLUMN", "-1020", id);
            if (more != null) {
                p.addProperties(more);
                p.putProperty("-16009", more.getProperty("-16009", column));
            }
            columns.add(new Attribute(p));
        }
        return columns;
    }

    /**
     * @return every column of every table but the samples of a history: the attribute catalog
     */
    private Array catalog() {
        Array catalog = new Array();
        for (Iterator i = store.tableNames().iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            if (!name.endsWith(".HISTORY")) {
                addAll(catalog, attributes(store.table(name), name));
            }
        }
        return catalog;
    }

    /**
     * @return a table of the given rows with the columns of a stored table
     */
    PBasedTable result(Object id, String group, Store.Table table, List rows) {
        PBasedTable result = new PBasedTable(id, "REPORT", attributes(table, group));
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            PBasedArray row = new PBasedArray();
            addAll(row, (Array) i.next());
            result.add(row);
        }
        return result;
    }

    private Object report(PBasedRequest r) throws RequestException {
        String id = String.valueOf(r.getOperand());
        PropertySet query = store.find("QUERY", "-1020", id);
        if (query == null) {
            throw notFound("Query " + id);
        }
        PBased options = (PBased) query.getProperty("-1039");
        String group = (String) query.getProperty("table");
        if (group == null) {
            group = (String) ((Sequence) options.getProperty("-16002")).elements().nextElement();
        }
        Sequence filter = r.getConstraints() == null ? null : (Sequence) r.getConstraints().getProperty("-17007");
        ExpressionPredicate span = filter == null ? null : timeSpan(filter);
        // a time span reads the samples that the history collection of the table took
        Store.Table table = table(span != null ? group + ".HISTORY" : group);
        PropertySet constraints = r.getConstraints() == null ? new PropertySet() : new PropertySet(r.getConstraints());
        Sequence parms = options == null ? null : (Sequence) options.getProperty("-17025");
        for (Enumeration e = parms == null ? null : parms.elements(); e != null && e.hasMoreElements(); ) {
            String[] parm = String.valueOf(((PBased) e.nextElement()).getProperty("-17019")).split("\"");
            constraints.putProperty(parm[1], parm[3]);
        }
        // the systems a view's query runs on ("-17005", lists expanded) replace the item's system
        Array systems = constraints.containsProperty("-17005") ? distribution(constraints.getProperty("-17005")) : null;
        if (systems != null) {
            constraints.removeProperty("NODE");
        }
        List rows = select(table, query, constraints);
        if (span != null) {
            rows = span(table, rows, span);
        }
        for (Iterator i = rows.iterator(); systems != null && i.hasNext(); ) {
            if (!systems.contains(((Array) i.next()).at(table.column("ORIGINNODE")))) {
                i.remove();
            }
        }
        if (Boolean.TRUE.equals(query.getProperty("delete"))) {
            table.rows.removeAll(rows);
            for (Iterator i = rows.iterator(); table.column("NODE") >= 0 && i.hasNext(); ) {
                events.removeItems(String.valueOf(((Array) i.next()).at(table.column("NODE"))));
            }
        }
        Number limit = (Number) query.getProperty("limit");
        if (limit != null && rows.size() > limit.intValue()) {
            rows = rows.subList(0, limit.intValue());
        }
        PBasedTable result = result(id, group, table, rows);
        if (filter != null && span == null) {
            result = Events.filter(result, filter);
        }
        if (options != null && options.getProperty("-17007") != null) {
            result = Events.filter(result, (Sequence) options.getProperty("-17007"));
        }
        result = page(r, options == null ? result : arrange(result, options));
        // the history of a table whose collection runs can be queried (a time span)
        PropertySet history = store.find("HISTORY_TABLE", "-16808", group);
        if (history != null && "Collecting".equals(history.getProperty("-16806"))) {
            result.putProperty("-2503", Boolean.TRUE);
        }
        return result;
    }

    /**
     * @return the rows of a result in the order and number a query's options ask for: the first
     *         row of each value of the "-2552" columns, sorted by the "-2550" column ("-16003",
     *         ascending when "-2551" is YES), then the first or last n of "-17032"
     */
    static PBasedTable arrange(PBasedTable result, PBased options) {
        List rows = new ArrayList();
        for (int i = 0; i < result.getRowCount(); i++) {
            rows.add(result.getRow(i));
        }
        Sequence groups = (Sequence) options.getProperty("-2552");
        for (Enumeration e = groups == null ? null : groups.elements(); e != null && e.hasMoreElements(); ) {
            final int column = ((Integer) result.locateColumn(e.nextElement()).second).intValue();
            List seen = new ArrayList();
            for (Iterator i = rows.iterator(); i.hasNext(); ) {
                Object value = ((Sequence) i.next()).at(column);
                if (seen.contains(value)) {
                    i.remove();
                } else {
                    seen.add(value);
                }
            }
        }
        Sequence sorts = (Sequence) options.getProperty("-2550");
        if (sorts != null && sorts.size() > 0) {
            PBased sort = (PBased) sorts.elements().nextElement();
            final int column = ((Integer) result.locateColumn(sort.getProperty("-16003")).second).intValue();
            final int order = "NO".equals(sort.getProperty("-2551")) ? -1 : 1;
            rows.sort(new java.util.Comparator() {
                public int compare(Object a, Object b) {
                    Object x = ((Sequence) a).at(column);
                    Object y = ((Sequence) b).at(column);
                    int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                    return order * c;
                }
            });
        }
        String function = (String) options.getProperty("-17032");
        if (function != null) {
            int n = Math.min(rows.size(), Integer.parseInt(
                function.substring(function.indexOf('(') + 1, function.indexOf(')')).trim()));
            rows = function.startsWith("LAST") ? rows.subList(rows.size() - n, rows.size()) : rows.subList(0, n);
        }
        PBasedTable arranged = new PBasedTable(result.getProperty("-1020"), "REPORT", result.getColumns());
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            arranged.add(i.next());
        }
        return arranged;
    }

    /** @return the predicate of a filter that is a time span of the history ("TIMESPAN"), or null */
    private static ExpressionPredicate timeSpan(Sequence filter) {
        Enumeration sets = ExpressionHelper.decomposeFormula(filter, false).elements();
        Enumeration predicates = sets.hasMoreElements() ? ((ExpressionList) sets.nextElement()).elements() : null;
        ExpressionPredicate p = predicates != null && predicates.hasMoreElements()
            ? (ExpressionPredicate) predicates.nextElement() : null;
        return p != null && "TIMESPAN".equals(p.function()) ? p : null;
    }

    /**
     * @return the samples whose WRITETIME (a CT timestamp) lies in a time span ("start,end,seconds",
     *         start and end dates as the client writes them, or empty for no bound)
     */
    private static List span(Store.Table samples, List rows, ExpressionPredicate p) throws RequestException {
        String[] span = (p.value() + ",,").split(",", -1);
        String[] bounds = new String[2];
        try {
            for (int i = 0; i < 2; i++) {
                bounds[i] = span[i].trim().length() == 0 ? null : Events.ctTime(FW_Utility.toDate(span[i].trim()));
            }
        } catch (java.text.ParseException e) {
            throw error(-21000, "The time span " + p.value() + " is not understood");
        }
        List in = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            Array row = (Array) i.next();
            String time = (String) row.at(samples.column("WRITETIME"));
            if ((bounds[0] == null || bounds[0].compareTo(time) <= 0) && (bounds[1] == null || bounds[1].compareTo(time) >= 0)) {
                in.add(row);
            }
        }
        return in;
    }

    /**
     * @return the queries a user may open (those with a name): id, name, description, affinity
     *         and data source
     */
    private Array queries() {
        Array names = new Array(new Object[] {"-1020", "-1022", "-1023", "-1032", "-2504", "-2505", "-1028",
            "-16002", "-1039"});
        Array result = new Array();
        for (Iterator i = store.records("QUERY").iterator(); i.hasNext(); ) {
            PropertySet query = (PropertySet) i.next();
            if (query.containsProperty("-1022")) {
                result.add(Store.project(query, names));
            }
        }
        return result;
    }

    /**
     * @return the rows of a table that hold the constraints: each "param.NAME = column" of the
     *         query maps constraint NAME to a column (NODE, the navigator item's system, maps to
     *         ORIGINNODE unless the query says otherwise), and a constraint named by a column id
     *         tests that column
     */
    static List select(Store.Table table, PBased query, PBased constraints) {
        List rows = new ArrayList(table.rows);
        if (constraints == null) {
            return rows;
        }
        for (Enumeration e = constraints.propertyNames(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            Object column = query == null ? null
                : query.getProperty("param." + name, "NODE".equals(name) ? "ORIGINNODE" : null);
            int index = column != null ? table.column((String) column) : Arrays.asList(table.columns).indexOf(name);
            Object wanted = constraints.getProperty(name);
            if (index < 0 || "*".equals(wanted)) {
                continue;
            }
            for (Iterator i = rows.iterator(); i.hasNext(); ) {
                Object cell = ((Array) i.next()).at(index);
                if (cell == null || !String.valueOf(cell).equals(String.valueOf(wanted))) {
                    i.remove();
                }
            }
        }
        return rows;
    }

    /**
     * Keeps the page the request asks for when it sets a pull size ("-2508").
     */
    private static PBasedTable page(PBasedRequest r, PBasedTable table) {
        int size = r.getPullSize();
        int rows = table.getRowCount();
        if (size <= 0 || rows <= size) {
            r.setTotalPages(1);
            r.setDataForward(false);
            r.setDataBackward(false);
            return table;
        }
        int pages = (rows + size - 1) / size;
        int page = Math.min(Math.max(r.getCurrentPage(), 1), pages);
        PBasedTable result = new PBasedTable(table.getProperty("-1020"), "REPORT", table.getColumns());
        for (int i = (page - 1) * size; i < Math.min(rows, page * size); i++) {
            result.add(table.getRow(i));
        }
        r.setCursorToPage(page);
        r.setTotalPages(pages);
        r.setDataForward(page < pages);
        r.setDataBackward(page > 1);
        return result;
    }

    //----------
    // Managed systems, lists and take action

    private Object managedSystems(PBasedRequest r, int op) throws RequestException {
        String name = String.valueOf(r.getOperand());
        if ("-16604".equals(r.getObjectType())) {
            PropertySet list = store.find("MSL", "-1022", name);
            if (op == 1) {
                PropertySet given = given(r);
                given.putProperty("-1022", name);
                given.removeProperty("newMSL");
                store.put("MSL", "-1022", given);
                return null;
            }
            if (list == null) {
                throw notFound("Managed system list " + name);
            }
            if (op == 2) {
                store.records("MSL").remove(list);
                return null;
            }
            return Store.copy(list);
        }
        String systems = r.getConstraints() == null ? null : (String) r.getConstraints().getProperty("-1032");
        Array managed = new Array();
        Store.Table table = table("MSYS");
        for (Iterator i = table.rows.iterator(); i.hasNext(); ) {
            Array row = (Array) i.next();
            String affinity = (String) row.at(table.column("AFFINITY"));
            if (covers(systems, affinity)) {
                PropertySet ms = new PropertySet();
                ms.putProperty("-1020", row.at(table.column("NODE")));
                ms.putProperty("-1022", row.at(table.column("NODE")));
                ms.putProperty("-1032", affinity);
                ms.putProperty("-16605", new Integer(1));
                managed.add(ms);
            }
        }
        Array lists = new Array();
        for (Iterator i = store.records("MSL").iterator(); i.hasNext(); ) {
            PropertySet list = (PropertySet) i.next();
            if (covers(systems, (String) list.getProperty("-1032"))) {
                PropertySet l = new PropertySet();
                l.putProperty("-1020", list.getProperty("-1022"));
                l.putProperty("-1032", list.getProperty("-1032"));
                l.putProperty("-16605", list.getProperty("-16605"));
                lists.add(l);
            }
        }
        PropertySet result = new PropertySet();
        result.putProperty("-1043", managed);
        result.putProperty("NODELIST", lists);
        return result;
    }

    /**
     * @return true when no systems are asked for, or the affinity shares a system with them
     */
    static boolean covers(String systems, String affinity) {
        if (systems == null || systems.length() == 0) {
            return true;
        }
        try {
            return new Affinity(systems).systems().intersectsWith(new Affinity(affinity).systems());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the managed systems a distribution names, lists expanded
     */
    Array distribution(Object names) {
        Array systems = new Array();
        Object[] given = names instanceof String[] ? (Object[]) names
            : names instanceof Sequence ? toArray((Sequence) names) : new Object[0];
        for (int i = 0; i < given.length; i++) {
            PropertySet list = store.find("MSL", "-1022", given[i]);
            Sequence members = list == null ? null : (Sequence) list.getProperty("-1043");
            if (members == null) {
                systems.add(given[i]);
            } else {
                for (Enumeration e = members.elements(); e.hasMoreElements(); ) {
                    systems.add(((PBased) e.nextElement()).getProperty("-1020"));
                }
            }
        }
        return systems;
    }

    private static Object[] toArray(Sequence s) {
        Object[] a = new Object[s.size()];
        int i = 0;
        for (Enumeration e = s.elements(); e.hasMoreElements(); ) {
            a[i++] = e.nextElement();
        }
        return a;
    }

    private Object command(PBasedRequest r, int op) throws RequestException {
        Store.Table cct = table("CCT");
        if (op == 0) {
            String systems = r.getConstraints() == null ? null : (String) r.getConstraints().getProperty("-1032");
            List rows = new ArrayList();
            for (Iterator i = cct.rows.iterator(); i.hasNext(); ) {
                Array row = (Array) i.next();
                if (covers(systems, (String) row.at(cct.column("AFFINITIES")))) {
                    rows.add(row);
                }
            }
            return result(r.getOperand(), "CCT", cct, rows);
        }
        if (op == 1) {
            for (Enumeration e = ((Sequence) r.getObject()).elements(); e.hasMoreElements(); ) {
                PBased change = (PBased) e.nextElement();
                PBased action = (PBased) change.getProperty("-1000");
                Object name = action.getProperty("CCT.NAME");
                for (Iterator i = cct.rows.iterator(); i.hasNext(); ) {
                    if (name != null && name.equals(((Array) i.next()).at(cct.column("NAME")))) {
                        i.remove();
                    }
                }
                if (!"DEL".equals(change.getProperty("-2030"))) {
                    Array row = new Array();
                    for (int c = 0; c < cct.columns.length; c++) {
                        row.add(action.getProperty(cct.columns[c], ""));
                    }
                    cct.rows.add(row);
                }
            }
            return null;
        }
        if (op == 3) {
            // the stand-in commands no machine: each destination known as a managed system accepts
            Store.Table ms = table("MSYS");
            Store.Table out = table("TAKEACTION");
            List rows = new ArrayList();
            Sequence targets = (Sequence) r.getConstraints().getProperty("-17005");
            for (Enumeration e = targets.elements(); e.hasMoreElements(); ) {
                String target = (String) e.nextElement();
                boolean known = !select(ms, null, single("MSYS.NODE", target)).isEmpty();
                Array row = new Array();
                row.add(target);
                row.add(known ? "0" : "1");
                row.add((known ? "Accepted: " : "Unknown managed system: ") + r.getOperand());
                rows.add(row);
            }
            return result("TAKEACTION", "TAKEACTION", out, rows);
        }
        throw error(-21000, "COMMAND " + op + " is not understood");
    }

    static PropertySet single(String name, Object value) {
        PropertySet p = new PropertySet();
        p.putProperty(name, value);
        return p;
    }

    //----------
    // Catalogs and settings

    private Object packages(String name) throws RequestException {
        if (name.equals("PACKAGES")) {
            PropertySet packages = new PropertySet();
            for (Iterator i = store.records("PACKAGE").iterator(); i.hasNext(); ) {
                PropertySet p = (PropertySet) i.next();
                packages.putProperty((String) p.getProperty("-1020"), Store.copy(p));
            }
            return packages;
        }
        PropertySet p = store.find("PACKAGE", "-1020", name);
        if (p == null) {
            throw notFound("Package " + name);
        }
        return Store.copy(p);
    }

    private Object file(PBasedRequest r) {
        PBased c = r.getConstraints();
        PBasedModel result = new PBasedModel();
        PropertySet paths = (PropertySet) store.records("FILEBASE").get(0);
        if (c != null && Boolean.TRUE.equals(c.getProperty("-10505"))) {
            // the resource paths under the web server the client names ("-10508", cnp.http.url.host),
            // else under the stand-in's own web folder
            String host = (String) c.getProperty("-10508");
            for (Enumeration e = paths.propertyNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                result.putProperty(name, (host == null ? WEB : host) + paths.getProperty(name));
            }
            return result;
        }
        String[] types = c == null ? null : (String[]) c.getProperty("-10501");
        String folder = c == null ? null : (String) c.getProperty("-10500");
        // the files of the folder under the lib path (-10506) of the stand-in's web folder
        String[] names = new File(URI.create(WEB + paths.getProperty("-10506") + (folder == null ? "" : folder))).list();
        Array files = new Array();
        for (int i = 0; names != null && i < names.length; i++) {
            boolean typed = types == null || types.length == 0;
            for (int t = 0; types != null && t < types.length; t++) {
                // a type is an extension ("css"), a pattern ("*.wav") or a folder ("user")
                typed |= names[i].toLowerCase().endsWith(types[t].toLowerCase().replace("*", ""));
            }
            if (typed) {
                PropertySet f = new PropertySet();
                f.putProperty("-1022", names[i]);
                files.add(f);
            }
        }
        result.putProperty("-10503", files);
        return result;
    }

    private Object functor(String id) throws RequestException {
        if (id.length() > 0) {
            PropertySet f = store.find("FUNCTOR", "-1020", id);
            if (f == null) {
                throw notFound("Functor " + id);
            }
            return Store.copy(f);
        }
        PBasedList list = new PBasedList();
        addAll(list, all("FUNCTOR", null));
        return list;
    }

    private Object history(PBasedRequest r, int op) throws RequestException {
        if (op == 1) {
            // the key is the action on the named tables (-16803) of a product (-16805)
            String action = r.getObjectType();
            PBased c = r.getConstraints();
            for (Iterator i = store.records("HISTORY_TABLE").iterator(); i.hasNext(); ) {
                PropertySet table = (PropertySet) i.next();
                if (!((Sequence) c.getProperty("-16803")).contains(table.getProperty("-16808"))
                    || !table.getProperty("-16805").equals(c.getProperty("-16805"))) {
                    continue;
                }
                boolean configured = table.containsProperty("-16809");
                if ("-16807".equals(action)) {
                    table.putProperty("-16809", c.getProperty("-16809"));
                    table.putProperty("-16810", c.getProperty("-16810"));
                    table.putProperty("-16811", c.getProperty("-16811"));
                    table.putProperty("-16806", configured ? table.getProperty("-16806") : "Stopped");
                } else if ("-16813".equals(action)) {
                    table.removeProperty("-16809");
                    table.removeProperty("-16810");
                    table.removeProperty("-16811");
                    table.putProperty("-16806", "Not configured");
                } else if (!configured) {
                    throw error(-21001, table.getProperty("-16808") + " is not configured");
                } else {
                    table.putProperty("-16806", "-16814".equals(action) ? "Collecting" : "Stopped");
                }
            }
            return null;
        }
        PropertySet settings = Store.copy((PropertySet) store.records("HISTORY").get(0));
        settings.putProperty("-16803", all("HISTORY_TABLE", null));
        return settings;
    }
}
