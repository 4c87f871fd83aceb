/*
 * Stand-in for the chart renderer library (no registry serves it): sends the changes of a data
 * model to the chart views that draw it. Views register per model, so any support object made for
 * a model reaches them.
 */
package com.klg.jclass.chart;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fires chart data events for one model to the listeners registered for that model.
 */
public class ChartDataSupport {

    private static final Map<ChartDataModel, List<WeakReference<ChartDataListener>>> LISTENERS =
        new WeakHashMap<>();

    private final ChartDataModel source;

    /**
     * Makes a support object for the given model.
     */
    public ChartDataSupport(ChartDataModel source) {
        this.source = source;
    }

    /**
     * Registers a listener for the changes of a model.
     */
    public static void addChartDataListener(ChartDataModel model, ChartDataListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.computeIfAbsent(model, m -> new ArrayList<>()).add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes a listener registered for a model.
     */
    public static void removeChartDataListener(ChartDataModel model, ChartDataListener listener) {
        synchronized (LISTENERS) {
            List<WeakReference<ChartDataListener>> list = LISTENERS.get(model);
            if (list != null) {
                list.removeIf(r -> r.get() == null || r.get() == listener);
            }
        }
    }

    /**
     * Sends an event of the given type, series and point to the model's listeners.
     */
    public void fireChartDataEvent(int type, int series, int point) {
        List<ChartDataListener> targets = new ArrayList<>();
        synchronized (LISTENERS) {
            List<WeakReference<ChartDataListener>> list = LISTENERS.get(source);
            if (list != null) {
                for (WeakReference<ChartDataListener> r : list) {
                    if (r.get() != null) {
                        targets.add(r.get());
                    }
                }
            }
        }
        ChartDataEvent event = new ChartDataEvent(source, type, series, point);
        for (ChartDataListener l : targets) {
            l.chartDataChange(event);
        }
    }
}
