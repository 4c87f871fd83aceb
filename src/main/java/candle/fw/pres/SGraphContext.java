package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.TopologyChangeEvent;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The context of a navigator view: its model is the navigator's topology tree. Once the tree is
 * loaded the context opens the event feeds described under "-2013" (each an EVENT request with
 * its operation "-2030", observer "-2014" and handler "-2015"); the state events are kept by
 * node and mark it ("-1029": its open events by severity; "-1042": the glyph of the most severe,
 * which the tree draws over the node's icon), the availability events mark it ("-1034"), and the
 * topology changes add and remove nodes.
 */
public class SGraphContext extends Context {

    private PBasedArray eventRequestList;
    private final Hashtable nodeEvents = new Hashtable();
    // the recorded state events in the order received, each as a pair of node id and event
    private final Array arrivals = new Array();
    private boolean contextSwitchInProgress = false;

    /**
     * Names the event channel of a navigator: the events of one kind under one root.
     *
     * @param navigatorId the navigator id
     * @param rootId the id of the root node
     * @param eventClass the class of the events (e.g. STATEFUL)
     * @param eventType the type of the events (e.g. STATEEVENT)
     * @return the channel id, or null without a navigator
     */
    public static String getEventChannelId(String navigatorId, String rootId, String eventClass,
                                           String eventType) {
        if (navigatorId == null)
            return null;
        return navigatorId + "." + rootId + "." + eventClass + "." + eventType;
    }

    /** @return whether the tree is being (re)loaded */
    public boolean isContextSwitchInProgress() {
        return contextSwitchInProgress;
    }

    public void restoreModel(PBasedRequest request, int pagingDirection) {
        contextSwitchInProgress = request != null;
        super.restoreModel(request, pagingDirection);
    }

    public void cancelRequest() {
        contextSwitchInProgress = false;
        super.cancelRequest();
    }

    /** Takes the loaded tree and opens the event feeds for it. */
    public void setModel(PBasedModel model) {
        super.setModel(model);
        contextSwitchInProgress = false;
        if (model instanceof PBasedTree && eventRequestList == null)
            openEventFeeds((PBasedTree) model);
    }

    private void openEventFeeds(PBasedTree tree) {
        eventRequestList = new PBasedArray();
        Sequence descriptors = (Sequence) getProperty("-2013");
        if (descriptors == null || !(tree.getRootNode() instanceof PBased))
            return;
        String rootId = (String) ((PBased) tree.getRootNode()).getProperty("-1020");
        Enumeration e = descriptors.elements();
        while (e.hasMoreElements()) {
            PropertySet event = new PropertySet((PBased) e.nextElement());
            try {
                PBasedRequest request = (PBasedRequest) ObjectFactory.make(new PropertySet(event));
                Number operation = (Number) event.getProperty("-2030");
                if (operation != null)
                    request.setOperation(operation.intValue());
                String type = request.getObjectType();
                request.putConstraint("-2040", getEventChannelId((String) getProperty("-1020"),
                    rootId, (String) event.getProperty("-2011", "STATEFUL"), type));
                // the observer's definition: its class, no queuing, and the request of the tree
                PropertySet definition = new PropertySet();
                definition.putProperty("-1021", event.getProperty("-2014"));
                definition.putProperty("-2016", Boolean.FALSE);
                definition.putProperty("-2000", getModelRequest());
                EventObserver observer = (EventObserver) ObjectFactory.make(definition);
                EventHandler handler =
                    (EventHandler) ObjectFactory.make((String) event.getProperty("-2015"));
                handler.setContext(this);
                observer.setHandler(handler);
                event.putProperty("-2010", request);
                eventRequestList.add(event);
                request.execute(observer, 1);
            } catch (Exception failed) {
                // a feed that cannot be opened leaves the tree without its events
            }
        }
    }

    /** @return the live event feeds: descriptors holding their request under "-2010" */
    public Sequence getEventRequestList() {
        return eventRequestList;
    }

    /**
     * @param filterId the id of the navigator item that the asking view is filtered on, or null
     * @return the state events received so far of the item and the items below it (of all
     *         items without a filter), oldest first
     */
    public Sequence getCurrentEventState(String filterId) {
        PBasedArray all = new PBasedArray();
        Enumeration e = arrivals.elements();
        while (e.hasMoreElements()) {
            Pair next = (Pair) e.nextElement();
            if (filterId != null && !isUnder(next.first, filterId))
                continue;
            all.add(next.second);
        }
        return all;
    }

    /**
     * @param event a state event
     * @param filterId the id of a navigator item
     * @return whether a state row of the event (one for each item it marks) names the item or
     *         one below it
     */
    public boolean isEventUnder(MappedEvent event, String filterId) {
        PBasedTable states = event.mapDataToTable();
        for (int i = 0; i < states.getRowCount(); i++) {
            if (isUnder(states.getCell(i, 2), filterId))
                return true;
        }
        return false;
    }

    /** @return whether the item of the id is the item of the filter or one below it */
    private boolean isUnder(Object id, String filterId) {
        PBasedModel item = new PBasedModel();
        item.putProperty("-1020", id);
        Object node = getNode(item);
        Object[] path = node == null ? null : ((PBasedTree) getModel()).getPathForNode(node);
        for (int i = 0; path != null && i < path.length; i++) {
            if (filterId.equals(((PBased) path[i]).getProperty("-1020")))
                return true;
        }
        return false;
    }

    /**
     * @param model a model with a node's id ("-1020")
     * @return the node of the tree with the same id, or null
     */
    public Object getNode(PBasedModel model) {
        PBasedModel tree = getModel();
        if (!(tree instanceof PBasedTree) || model == null)
            return null;
        PropertySet template = new PropertySet();
        template.putProperty("-1020", model.getProperty("-1020"));
        return ((PBasedTree) tree).findFirstNode(template);
    }

    /**
     * Records a state event for the node it names and marks the node with its open events by
     * severity ("-1029"). An event whose operation is 3 closes: it is removed again.
     */
    public void setModelObjectState(PBasedModel changedModel, MappedEvent event, int seqno,
                                    int severity, int operation, int state, int ackState) {
        Object node = getNode(changedModel);
        if (node == null || event == null)
            return;
        Object key = ((PBased) node).getProperty("-1020");
        PBasedArray events = (PBasedArray) nodeEvents.get(key);
        if (events == null) {
            events = new PBasedArray();
            nodeEvents.put(key, events);
        }
        MappedEvent known = locateEventInNode((PBased) node, cell(event, "ISITSTSH.SITNAME"),
            cell(event, "ISITSTSH.ORIGINNODE"), cell(event, "ISITSTSH.ATOMIZE"));
        if (known != null) {
            events.remove(known);
            arrivals.remove(new Pair(key, known));
        }
        if (operation != 3) {
            events.add(event);
            arrivals.add(new Pair(key, event));
        }
        mark(node, events);
    }

    /**
     * Leaves the event of a flyover row out of its node's events (the row's "-13029"), so that
     * the node is marked by its other events.
     *
     * @param object an EventFlyoverRow
     */
    public void removeObject(Object object) {
        if (!(object instanceof EventFlyoverRow))
            return;
        EventFlyoverRow row = (EventFlyoverRow) object;
        PBased node = (PBased) row.getProperty("-13029");
        MappedEvent event = locateEventInNode(node, (String) row.getProperty("ISITSTSH.SITNAME"),
            (String) row.getProperty("ISITSTSH.ORIGINNODE"), (String) row.getProperty("ISITSTSH.ATOMIZE"));
        if (event == null)
            return;
        PBasedArray events = (PBasedArray) nodeEvents.get(node.getProperty("-1020"));
        events.remove(event);
        arrivals.remove(new Pair(node.getProperty("-1020"), event));
        mark(node, events);
    }

    /** Marks a node with its open events by severity ("-1029") and the glyph of the most severe. */
    private void mark(Object node, PBasedArray events) {
        if (node instanceof MutablePBased) {
            OrderedMap bySeverity = new OrderedMap();
            Enumeration e = events.elements();
            while (e.hasMoreElements()) {
                MappedEvent next = (MappedEvent) e.nextElement();
                Integer level = new Integer(next.severity);
                if (bySeverity.get(level) == null)
                    bySeverity.put(level, new PBasedArray());
                ((PBasedArray) bySeverity.get(level)).add(next);
            }
            if (bySeverity.size() == 0) {
                ((MutablePBased) node).removeProperty("-1029");
                ((MutablePBased) node).removeProperty("-1042");
            } else {
                ((MutablePBased) node).putProperty("-1029", bySeverity);
                ((MutablePBased) node).putProperty("-1042", new AugmentedObject(glyph(bySeverity)));
            }
        }
        if (getAdapterListSize() > 0)
            repaintAdapters();
    }

    /**
     * Finds the event of a situation on a node.
     *
     * @param node the node
     * @param sitName the situation
     * @param originNode the system the event came from
     * @param atomize the atomized value, or null for any
     * @return the event, or null
     */
    public MappedEvent locateEventInNode(PBased node, String sitName, String originNode,
                                         String atomize) {
        PBasedArray events = node == null ? null
            : (PBasedArray) nodeEvents.get(node.getProperty("-1020"));
        if (events == null)
            return null;
        Enumeration e = events.elements();
        while (e.hasMoreElements()) {
            MappedEvent event = (MappedEvent) e.nextElement();
            if (same(sitName, cell(event, "ISITSTSH.SITNAME"))
                && same(originNode, cell(event, "ISITSTSH.ORIGINNODE"))
                && (atomize == null || same(atomize, cell(event, "ISITSTSH.ATOMIZE"))))
                return event;
        }
        return null;
    }

    /**
     * @param bySeverity the open events of a node by severity
     * @return the mark of the most severe: a square in its threshold's colour, at the lower
     *         right of the node's icon
     */
    private static AugmentedImageIcon.Glyph glyph(OrderedMap bySeverity) {
        int worst = Integer.MIN_VALUE;
        for (Enumeration e = bySeverity.keys(); e.hasMoreElements();)
            worst = Math.max(worst, ((Integer) e.nextElement()).intValue());
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(ThresholdMap.getThreshold(worst).backgroundColor());
        g.fillRect(0, 0, 8, 8);
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, 7, 7);
        g.dispose();
        return AugmentedImageIcon.createGlyph(image, 8, 8);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : b != null && a.trim().equals(b.trim());
    }

    private static String cell(MappedEvent event, String column) {
        // a state event carries the situation status in its extra table, its data being the states
        PBasedTable table = event.extraTable != null || event.extra != null
            ? event.mapExtraToTable() : event.mapDataToTable();
        Pair found = table == null || table.getRowCount() == 0 ? null : table.locateColumn(column);
        Object value = found == null ? null : table.getCell(0, ((Integer) found.second).intValue());
        return value == null ? null : value.toString();
    }

    /**
     * Marks the node of an availability event available or not ("-1034").
     */
    public void setModelObjectAvailability(PBasedModel model, boolean availability, int action) {
        Object node = getNode(model);
        if (node instanceof MutablePBased) {
            ((MutablePBased) node).putProperty("-1034", Boolean.valueOf(availability));
            if (getAdapterListSize() > 0)
                repaintAdapters();
        }
    }

    /**
     * Applies a topology change: the node is added under its parent, or (action 3) removed.
     *
     * @param node the node changed
     * @param parent its parent, or null
     * @param event the change
     */
    public void setModelObjectTopologyChange(PBasedModel node, PBasedModel parent,
                                             TopologyChangeEvent event) {
        PBasedModel model = getModel();
        if (!(model instanceof PBasedTree))
            return;
        PBasedTree tree = (PBasedTree) model;
        Object existing = getNode(node);
        if (event.action == 3) {
            if (existing != null)
                tree.removeNode(existing, true);
        } else if (existing == null) {
            Object parentNode = getNode(parent);
            if (parentNode != null)
                tree.addEdge(parentNode, node, null);
            else
                tree.addNode(node);
        }
        setModel(tree);
    }

    /** Closes the event feeds. */
    public void cleanup() {
        if (eventRequestList != null) {
            Enumeration e = eventRequestList.elements();
            while (e.hasMoreElements()) {
                PBasedRequest request = (PBasedRequest) ((PBased) e.nextElement()).getProperty("-2010");
                request.setOperation(6);
                try {
                    request.execute();
                } catch (Exception ignored) {
                }
                request.cleanup();
            }
            eventRequestList = null;
        }
        super.cleanup();
    }
}
