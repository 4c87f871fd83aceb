/*
 * Opens a link wizard for a workspace as soon as the adapter is constructed and exposes that
 * wizard as the adapter's component. The constructor binds the adapter to the workspace's
 * application context when one exists, and cleanup detaches it again before dropping every
 * reference.
 */
package candle.fw.pres.adapters;

import candle.fw.pres.Adapter;
import candle.fw.pres.Workspace;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.swing.wizard.link.LinkWizard;
import candle.kjr.trace.Unit;

import java.awt.Container;

public class WorkspaceLinkWizardAdapter extends  Adapter
{
    static Unit   unit    = null;
 
    private LinkWizard lw = null;

    private Workspace  ws = null;
    
    private WorkplacePeer   workplace = null;
   	private LinkSourcePeer  source = null;

    public static WorkspaceLinkWizardAdapter make(Workspace ws)
    {
       Unit U = null;

       return new WorkspaceLinkWizardAdapter(ws);
    }

    public WorkspaceLinkWizardAdapter(Workspace ws)
    {
       Unit U = null;

       this.ws = ws;
       // The one workspace object is handed to the wizard in both roles, as the workplace and as
       // the link source.
       workplace = ws;
       source    = ws;

       if (ws != null)
       {
          CNPAppContext ac = ws.getAppContext();
          if (ac != null) ac.bindObject(this);
       }

       lw = new LinkWizard((Container)ws.getParentContainer().getComponent(),
                           workplace, source, null,
                           CNPAppContextMgr.getSafeAppletIfBrowserClient() );

       // The wizard is shown inside the constructor, so make and new both display it with no
       // further call.
       lw.setVisible(true);

    }

    public Object getComponent()
    {
       return lw;
    }

    protected void cleanup()
    {
       Unit U = null;

       // Detaching must come before ws is cleared, because ws is the only path back to the context
       // the adapter was bound to.
       if (ws != null)
       {
          CNPAppContext ac = ws.getAppContext();
          if (ac != null) ac.detachObject(this);
       }

       super.cleanup();
       
       lw = null;
       ws = null;
       workplace = null;
       source = null;

    }

}
