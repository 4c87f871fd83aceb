package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;

import java.util.Enumeration;

/**
 * Keeps the layout graph of the presentation adapters and saves and
 * restores it.
 */
public class AdapterLayoutMgr implements AdapterLayoutListener {

   /**
    * Sets this manager as the listener for the adapter's layout events, so its later changes reach
    * adapterAdded, adapterRemoved and adapterReparented below.
    */
   static Unit unit = null;


   // The graph that stores the layout information.

   private PBasedTree layoutGraph;   // layout graph




   /**
    * Constructor.
    * <p>
    */
   public AdapterLayoutMgr( PBasedTree aGraph )
   {
      // Set up the layout graph that holds
      // the adapter tree and the layout constraints.

      this.layoutGraph = aGraph;
   }




   /**
    * Get root adapter
    * <p>
    */
   public PresentationAdapter rootAdapter()
   {
      PresentationAdapter retval = null;

      // The cast assumes the graph's root node is a PresentationAdapter; any other node type
      // throws ClassCastException.
      retval = (PresentationAdapter)layoutGraph.getRootNode();
      return retval;
   }





   /**
    * Add adapter to layout graph.
    * <p>
    */
   public void addAdapter(PresentationAdapter  adapter,
                          PresentationAdapter  parent)
   {
      // Add the parent->child edge with no property.

      layoutGraph.addEdge(parent, adapter, null);

      // Register for adapter layout events.

      if ((adapter != null) && (adapter instanceof AdapterLayoutNotifier))
      {
         // Once registered, the adapter's layout events are routed to adapterAdded, adapterRemoved
         // and adapterReparented, which edit this same graph.
         AdapterLayoutNotifier notifier = (AdapterLayoutNotifier) adapter;
         notifier.addAdapterLayoutListener(this);
      }
   }



   /**
    * Remove adapter from layout graph.
    * <p>
    */
   public void removeAdapter(Adapter  adapter)
   {
      // Remove the adapter from the layout graph.

      layoutGraph.removeNode(adapter, true);

      // Unregister listener for adapter layout events.

      if ((adapter != null) && (adapter instanceof AdapterLayoutNotifier))
      {
         // Mirrors the registration made in addAdapter, setAdapter and restoreGraph, so a removed
         // adapter stops editing the graph.
         AdapterLayoutNotifier notifier = (AdapterLayoutNotifier) adapter;
         notifier.removeAdapterLayoutListener(this);
      }
   }





   /**
    * Replace the adapter in the layout graph that has the same type id.
    * Returns the parent of the replaced node, or null if none was found.
    * <p>
    */
   public PresentationAdapter setAdapter(PresentationAdapter adapter)
   {
      // The type id is read from the new adapter, so a null adapter cannot be matched.
      if (adapter == null)
         throw new IllegalArgumentException();

      PresentationAdapter retval = null;

      // Build a template in order to find the node in the graph
      // that should be replaced.

      PropertySet template = new PropertySet();
      // Only the "-1020" type id is matched, so if several nodes share it, only the first one
      // found is replaced.
      template.putProperty("-1020",
                           adapter.getProperty("-1020"));

      // Locate the node in the graph that holds the old adapter
      // the layout constraints associated with that adapter.

      PBased oldNode = layoutGraph.findFirstNode(template);

      if (oldNode != null)
      {
         // Set the layout constraint for the new adapter.
         // First see if the adapter supplies its own constraints.
         // If not, look at the layout graph.

         Object constraints =
            adapter.getProperty("-4003");

         // Constraints the new adapter already carries take precedence; the old node's constraints
         // are only a fallback.
         if (constraints == null)
            constraints =
               oldNode.getProperty("-4003");

         if (constraints != null)
            adapter.setLayoutConstraints(constraints);

         // The parent is taken from the old node before replaceNode swaps it out.
         retval = (PresentationAdapter)layoutGraph.getParentNode(oldNode);

         // Replace the old adapter with the new.

         layoutGraph.replaceNode(oldNode, adapter);

         // Register for adapter layout events.

         if ((adapter != null) && (adapter instanceof AdapterLayoutNotifier))
         {
            AdapterLayoutNotifier notifier = (AdapterLayoutNotifier) adapter;
            notifier.addAdapterLayoutListener(this);
         }
      }
      // Null both when no node matched and when the matched node had no parent; with no match the
      // graph is left unchanged and no listener is added.
      return retval;
   }





   /**
    * Invoke the layout manager (does nothing).
    * <p>
    */
   public void layout()
   {
   }


   /**
    * Get the graph used for layout.
    * <p>
    */
   public PBasedTree getGraph()
   {
      return layoutGraph;
   }


   /**
    * Set the graph used for layout.
    * <p>
    */
   public void setGraph(PBasedTree aGraph)
   {
      // Adapters already registered with this manager stay registered, so their later events edit
      // the new graph.
      this.layoutGraph = aGraph;
   }



   /**
    * Dump the graph nodes to a model (does nothing).
    * <P>
    */
   public void dumpGraph (PBasedTree adapterTree, PBased dumpModel)
   {
   }




   /**
    * Restore the graph for the application window, and
    * traverse the adapter graph.
    * When the adapter graph is traversed, each flagged, non-hidden
    * Presentation Adapter is recreated, set to its workspace, and
    * replaces its node in the graph.
    * <p>
    */
   public void restoreGraph(Workspace workspace)
   {
      // Traverse the graph.

      if ( (layoutGraph != null) && (layoutGraph.nodeCount() > 0) )
      {
         Enumeration nodes = layoutGraph.nodes();

         while( nodes.hasMoreElements() )
         {
            // A node that is not MutablePBased throws here, outside the try, and ends the whole
            // restore.
            MutablePBased node = (MutablePBased) nodes.nextElement();

            // A root node will be one that is the top level of the
            // window's adapter tree. Top level nodes are flagged.

            Boolean isRootNode = (Boolean)node.getProperty(
               "-4062", new Boolean (false));

            // Both flags default to false when absent, so only nodes flagged top level and not
            // flagged hidden are rebuilt.
            Boolean hiddenAdapter = (Boolean)node.getProperty(
               "-5000", new Boolean (false));

            // Only root nodes and non-hidden nodes (of the top level)
            // shall be instantiated.

            if (isRootNode && (!hiddenAdapter))
            {
               // Declared outside the try so the catch can tell whether the adapter was created
               // before the failure.
               PresentationAdapter child = null;
               try
               {
                     // Store the window name in the state property
                     // of the node before the adapter is created from it.
                     CNPAppContext appCtx = workspace.getAppContext();
                     // The window name goes into the node's "-1029" state before
                     // ObjectFactory.make, so the new adapter is built with it; an existing state
                     // set is reused and one is only created when missing.
                     if (appCtx != null)
                     {
                        String wsName = appCtx.getWindowName();
                        if (wsName != null)
                        {
                           MutablePBased stateprop = (MutablePBased)node.getProperty("-1029");
                           if (stateprop == null)
                           {
                              stateprop = new PropertySet();
                              node.putProperty("-1029", stateprop);
                           }
                           stateprop.putProperty("-20002", wsName);
                        }
                     }

                     // Get the parent adapter.

                     PresentationAdapter parent = (PresentationAdapter)
                        layoutGraph.getParentNode(node);

                     // Recreate the child.

                     child = (PresentationAdapter) ObjectFactory.make(node);

                     // Set the workspace and update the component.
                     // Add the component to the component graph.

                     child.setWorkspace(workspace);
                     child.updateComponentFromState();
                     child.registerComponentListeners();

                     // Add the child to the presentation adapter graph.
                     // Modify the adapter tree to hold the newly created
                     // presentationAdapter.

                     layoutGraph.replaceNode(node,child);

                     // Attach the child to the parent.

                     if (parent != null)
                     {
                        // A top-level node with no parent is only placed in the graph, not
                        // attached to any adapter.
                        parent.addAdapter(child);
                     }

                     // Register for adapter layout events.

                     if ((child != null) && (child instanceof AdapterLayoutNotifier))
                     {
                        AdapterLayoutNotifier notifier = (AdapterLayoutNotifier) child;
                        notifier.addAdapterLayoutListener(this);
                     }
               }
               catch(Exception e)
               {
                  // During a workspace switch, still vote the failed
                  // adapter's context (or the context group) as realized.

                  // check workspace
                  if(CNPClientMgr.isWorkspaceSwitchInProgress(workspace.getAppContext()))
                  {
                     // child is still null when ObjectFactory.make failed, and then no vote is
                     // cast; outside a workspace switch the failure is dropped and the loop goes
                     // on with the next node.
                     if(child != null)
                     {
                        // The adapter votes on its own context; without one, the workspace's
                        // context group is voted realized instead.
                        Context ctx = child.getContext();
                        if(ctx != null)
                           ctx.voteContextRealized(child);
                        else
                        {
                           // here, the adapter is not in a context
                           // go ahead and vote the ContextGroupRealized

                           ContextGroup ctxGroup = workspace.getContextGroup();
                           if(ctxGroup != null)
                              ctxGroup.voteContextGroupRealized(null);
                        }
                     }
                  }
               }
            } // Top level adapter.
         } // While there are nodes to process.
      } // There is a graph that has been saved.
   }




   /**
    * Traverse the graph, and generate a graph that can be saved.
    * Traverse the adapter graph, and set aside the presentation state for each
    * adapter for transfer to a model as a user preference.
    * <p>
    */
   public PBasedTree saveGraph()
   {
      // A new tree is built on each call; it stays empty when the graph has no root.
      PBasedTree adapters = new PBasedTree();

      // Start the recursion at the root of the graph.

      Adapter rootAdapter = (Adapter) layoutGraph.getRootNode();

      if (rootAdapter != null)
         saveNode(adapters, rootAdapter, layoutGraph);
      return adapters;
   }




   /**
    * Save an adapter to the graph and recursively traverse its descendents.
    * <p>
    */
   private PBased saveNode(PBasedTree  graph,
                           Adapter  adapter, PBasedTree pg)
   {
      // Get the property in the adapter that holds the presentation
      // state.  Place it in a node in the graph.

      // Flagged (top level) adapters are saved with all of their
      // properties, so that they can be recreated on restore.

      // For all other adapters only the type id (or the hidden
      // marker) and the layout constraints are saved.

      PropertySet leafNode = null;

      if (adapter != null)
      {
         // Top-level adapters store the set returned by getProperties as their node, so the saved
         // node holds everything restoreGraph needs to rebuild them.
         Boolean isRootNode = (Boolean)adapter.getProperty("-4062");
         if ((isRootNode != null) && (isRootNode))
         {
            leafNode = (PropertySet)adapter.getProperties();
         }
         else
         {
            leafNode = new PropertySet();
            Object layoutConstraints = adapter.getProperty("-4003");
            Boolean hiddenAdapter = (Boolean)adapter.getProperty("-5000");
            // Hidden adapters are saved with "-5000" as their type id in place of their own.
            if (hiddenAdapter != null && hiddenAdapter.booleanValue())
            {
               leafNode.putProperty("-1020", "-5000");
            }
            else
            {
               leafNode.putProperty("-1020", adapter.getProperty("-1020"));
            }
            if (layoutConstraints != null)
            {
               leafNode.putProperty("-4003", layoutConstraints);
            }
         }

         // If the source graph (pg) holds only this node, add the node
         // without regard to its children.

         if (pg.nodeCount() == 1)
         {
            // When pg holds exactly one node, its children are not looked up at all.
            graph.addNode(leafNode);
         }
         else    // Add as many parent->child edges as there are children.
         {
            // The node goes in before its children, so that restoreGraph, which walks the nodes
            // in the order they were added, rebuilds each parent before its children.
            graph.addNode(leafNode);

            // Traverse the graph and save each child.
            Enumeration children = pg.childNodes(adapter);

            if (children != null)
            {
               while( children.hasMoreElements() )
               {
                  Object child = children.nextElement();

                  if ((child != null) && (child instanceof Adapter))
                  {
                     // Recursion depth follows the tree depth; each child's subtree is saved first
                     // and then linked under this node, and non-Adapter children are skipped.
                     graph.addEdge(leafNode, saveNode(graph, (Adapter) child, pg), null);
                  }
               }
            }
         }
      }
      // Null only when adapter is null.
      return leafNode;
   }




   /**
    * Respond to an AdapterLayoutListener notification.
    * <p>
    */
   public void adapterAdded(AdapterLayoutEvent evt)
   {
      Adapter adapter = evt.getAdapter();
      Adapter parent  = evt.getParent();

      // Events without a parent are ignored, so a new root never enters the graph through here;
      // both casts assume PresentationAdapter.
      if ((adapter != null) && (parent != null))
         addAdapter((PresentationAdapter)adapter,
                    (PresentationAdapter)parent);

   }



   /**
    * Respond to an AdapterLayoutListener notification.
    * <p>
    */
   public void adapterRemoved(AdapterLayoutEvent evt)
   {
      Adapter adapter = evt.getAdapter();

      if (adapter != null)
         removeAdapter(adapter);
   }


   /**
    * Respond to an AdapterLayoutListener notification.
    * <p>
    */
   public void adapterReparented(AdapterLayoutEvent evt)
   {
      Adapter adapter   = evt.getAdapter();
      Adapter parent    = evt.getParent();
      Adapter oldParent = evt.getOldParent();

      if (adapter != null)
      {
         if (oldParent != null)
         {
            // Removes every edge between the old parent and the adapter, not just one; the
            // listener stays in place because the adapter remains in the graph.
            layoutGraph.removeAllEdges(oldParent, adapter);
         }

         // With no new parent, the adapter is left in the graph without a parent edge.
         if (parent != null)
         {
            layoutGraph.addEdge(parent, adapter, null);
         }
      }
   }


} // public class AdapterLayoutMgr
