package candle.fw.pres;

import candle.kjr.trace.Unit;

import javax.swing.SwingUtilities;

/**
 * Thread that waits for the workspace post-render delay and then runs
 * the given activator on the event dispatch thread.
 */
class PostRenderActivator extends Thread
{
    private final Unit unitThread;
    private final Runnable activateWorkspace;
    private final Workspace workspace;

    PostRenderActivator ( Workspace w , Unit u , Runnable r )
    {
        workspace = w;
        unitThread = u;
        activateWorkspace = r;
    }

    /**
     * Sleeps off the event dispatch thread, then queues the activator there. An interrupt only
     * shortens the wait; activation still happens.
     */
    public void run()
    {
        try
        {
            //  Wait for the post-render delay.
            //
            Thread.currentThread();
            Thread.sleep ( Workspace.workspacePostRenderDelay );
        }
        catch ( Exception e ) {}

        SwingUtilities.invokeLater ( activateWorkspace );
    }
}
