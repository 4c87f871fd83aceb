package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Listens to a workspace until its layout has been rendered.
 */
public interface WorkspaceLayoutListener extends EventListener {

    /**
     * The layout of the workspace (the event's source) has been rendered.
     */
    void workspaceLayoutRendered(ListenerEvent event);
}
