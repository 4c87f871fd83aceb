package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.pres.Navigator;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * The flyover of a navigator item's event indicator: it lists the item's events in the order
 * of its event map, one row each (situation, source, time, text), as the tip of the item. The
 * events are the values of the item's event map ("-1029", keyed by threshold): events, event
 * nodes carrying the situation status ("ISITSTSH.*"), or containers of them.
 */
public class EventFlyoverRenderer {

    /**
     * What shows the flyovers: it turns them on and off.
     */
    public interface Manager {

        /** @param enabled whether event flyovers are shown */
        void setEventFlyoverEnabled(boolean enabled);
    }

    private static final int MAX_LIST_ROWS = 20;
    private static final String[] STATUS = { "ISITSTSH.SITNAME", "ISITSTSH.ORIGINNODE", "ISITSTSH.ATOMIZE",
            "ISITSTSH.DELTASTAT", "ISITSTSH.NODE", "ISITSTSH.TYPE", "ISITSTSH.GBLTMSTMP", "ISITSTSH.LCLTMSTMP" };

    private Navigator navigator;
    private Component component;
    private Manager manager;

    /** @param navigator the navigator whose items the flyover shows */
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    /** @param component the component the flyover shows over */
    public void setComponent(Component component) {
        this.component = component;
    }

    /** @param manager what shows the flyovers */
    public void setEventFlyoverManager(Manager manager) {
        this.manager = manager;
    }

    /**
     * Builds the rows of the item's events.
     *
     * @param node a navigator item
     * @return the flyover's text, or null when the item has no events or flyovers are off
     */
    public String getToolTipText(Object node) {
        Vector rows = FlyoverTipManager.sharedInstance().isEnabled() ? getRows(node) : new Vector();
        if (rows.isEmpty())
            return null;
        StringBuffer text = new StringBuffer("<html><table cellspacing=0 cellpadding=1>");
        for (int i = 0; i < rows.size() && i < MAX_LIST_ROWS; i++) {
            EventFlyoverRow row = (EventFlyoverRow) rows.elementAt(i);
            Object time = row.getProperty("ISITSTSH.LCLTMSTMP");
            text.append("<tr><td>").append(escape(row.getProperty("-1020")))
                .append("</td><td>").append(escape(row.getProperty("-16502")))
                .append("</td><td>").append(escape(time instanceof Date ? FW_Utility.dFormatShort.format((Date) time)
                    : time instanceof String ? FW_Utility.dateStringFromCTTime((String) time, FW_Utility.DATE_NO_DAY_OF_WEEK_SHORT)
                    : null))
                .append("</td><td>").append(escape(row.getProperty("-16503"))).append("</td></tr>");
        }
        return text.append("</table></html>").toString();
    }

    /**
     * @param node a navigator item
     * @return the rows (EventFlyoverRow) of the item's events, in the order of its event map
     */
    public static Vector getRows(Object node) {
        Vector rows = new Vector();
        Object map = node instanceof PBasedModel ? ((PBasedModel) node).getProperty("-1029") : null;
        if (map instanceof OrderedMap) {
            for (Enumeration e = ((OrderedMap) map).elements(); e.hasMoreElements();)
                addRows(rows, (PBasedModel) node, e.nextElement());
        }
        return rows;
    }

    /** @return the tool tip that shows the flyover over the component */
    public JToolTip makeToolTip() {
        JToolTip tip = new JToolTip();
        if (component instanceof JComponent)
            tip.setComponent((JComponent) component);
        return tip;
    }

    /** Adds a row for an event, or for each event of a container. */
    private static void addRows(Vector rows, PBasedModel node, Object events) {
        if (events instanceof Container) {
            for (Enumeration e = ((Container) events).elements(); e.hasMoreElements();)
                addRows(rows, node, e.nextElement());
        }
        else if (events instanceof Pair) {
            addRows(rows, node, ((Pair) events).second);
        }
        else if (events instanceof MappedEvent || events instanceof PBased) {
            EventFlyoverRow row = new EventFlyoverRow();
            for (int i = 0; i < STATUS.length; i++) {
                Object value = status(events, STATUS[i]);
                if (value != null)
                    row.putProperty(STATUS[i], value);
            }
            if (events instanceof MappedEvent) {
                MappedEvent event = (MappedEvent) events;
                putDefault(row, "ISITSTSH.SITNAME", event.id);
                putDefault(row, "ISITSTSH.ORIGINNODE", event.sourceId);
                putDefault(row, "ISITSTSH.ATOMIZE", event.text == null ? null : event.text.trim());
                putDefault(row, "ISITSTSH.LCLTMSTMP", event.timeStamp);
            }
            putDefault(row, "-1020", row.getProperty("ISITSTSH.SITNAME"));
            putDefault(row, "-16502", row.getProperty("ISITSTSH.ORIGINNODE"));
            putDefault(row, "-16503", row.getProperty("ISITSTSH.ATOMIZE"));
            putDefault(row, "-16506", row.getProperty("ISITSTSH.DELTASTAT"));
            row.putProperty("-13029", node);
            rows.addElement(row);
        }
    }

    /** Returns a situation status value of an event node, or of the table of an event. */
    private static Object status(Object event, String name) {
        if (event instanceof PBased)
            return ((PBased) event).getProperty(name);
        MappedEvent e = (MappedEvent) event;
        // a state event carries the situation status in its extra table, its data being the states
        PBasedTable table = e.extraTable != null || e.extra != null ? e.mapExtraToTable() : e.mapDataToTable();
        Pair column = table == null || table.getRowCount() == 0 ? null : table.locateColumn(name);
        return column == null ? null : table.getCell(0, ((Integer) column.second).intValue());
    }

    private static void putDefault(EventFlyoverRow row, String name, Object value) {
        if (row.getProperty(name) == null && value != null)
            row.putProperty(name, value);
    }

    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;");
    }
}
