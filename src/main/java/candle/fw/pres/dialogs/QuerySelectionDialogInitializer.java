package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.util.Affinity;

import java.awt.Component;

/**
 * Initialize the filter tree dialog on the event dispatch thread, outside of
 * the loading thread . 
 */


class QuerySelectionDialogInitializer implements Runnable
{
private final QuerySelectionDialogLoader loader ;

   /**
     * cTOR
     *
     * @param     loader   a QuerySelectionDialogLoader
     */


    QuerySelectionDialogInitializer( QuerySelectionDialogLoader loader ) 
	{
        super() ;
	this.loader = loader ;
        }

/**
 * Runs on the event dispatch thread. A leaf matching both the application name and the filter name
 * from the dialog model is selected first. Otherwise the tree root is selected. The node found
 * through the affinity is only expanded, never selected.
 */
public void run() 
	{
        // Try to find a PBased node that represents the filter identified
        // by the model contained in the dialog.
        //
        PBased    node     = null;

        try {
	    	// Set the model in the tree adapter component
		//
                QuerySelectionDialog.treeModel = ( PBasedTree ) loader.dialog.getNavigatorModel() ;

                boolean defaultFilterSelected = false;

                // Try to find the default filter entry and select it in the
                // navigator.

                TreeAdapter ta = (TreeAdapter) loader.dialog.getNavigatorAdapter() ;

                // Determine the object to select in the navigator tree .
                if( loader.dialog.theModel != null )
                {
                    // Check if an affinity string is provided in the
                    // model .
                    //
                    String subId = ( String ) loader.dialog.theModel.getProperty(
                                                "-1032" ) ;

                    if( subId != null )
                    {
                        Affinity affh = new Affinity( subId ) ;

                        affh.clearAllFeatures ( ) ;
                        affh.clearAllVersions ( ) ;

                        // Get the application name and try to find the
                        // application node.
                        //
                        String appName = affh.getApplicationName( ) ;

                        if( appName != null ) {
                                PropertySet propSet = new PropertySet() ;

                                propSet.putProperty( "-1022", appName ) ;

                                // This matches any node with the application name, not only
                                // leaves. The node is expanded but left unselected, so the filter
                                // lookup below still decides the selection.
                                node = QuerySelectionDialog.treeModel.findFirstNode( propSet ) ;

                            if( node != null ) {
                                ta.expandObject( node ) ;
                                }
                            }
                        }

                    // Check for the application name and filter name properties.
                    // If both exist, try to find a matching filter in the tree.
                    //
                    String appName = ( String)
                            loader.dialog.theModel.getProperty(
                                                        "-1022"
                                                        );

                    String filterName = ( String)
                            loader.dialog.theModel.getProperty(
                                                        "-1020"
                                                       );
                    // Both names are required. If either one is missing, the root is selected
                    // instead.
                    if( appName != null && filterName != null )
                        {
                        PropertySet propSet = new PropertySet() ;
                        propSet.putProperty( "-1022", appName ) ;
                        propSet.putProperty( "-1020", filterName ) ;

                        node = QuerySelectionDialog.treeModel.findFirstLeafNode( propSet ) ;

                        if( node != null ) {
				// Select the node in the navigator .
				// 
                                ta.selectObject( node, true );
                                // This flag makes the later step skip selecting the root.
                                defaultFilterSelected = true ;
                                }
                            }
                        } // If the dialog has a model

                if( ! defaultFilterSelected ) {
                        // Select the root of the QueryByApplication tree .
                        //
                    ta.selectObject(
                                    ( ( PBasedTree ) loader.dialog.getNavigatorModel( ) ).getRootNode( ),
                                    true
                                    );
                        } // If the default filter hasn't been found and selected .

	} catch ( Exception ex ) {
		// Returning here still runs the finally block. The busy states are cleared and the create
		// button is updated even when selection fails.
		return;
		} // end try

	finally {

		// Stop busy status of navigator
		//
		UIFeedbackMgr.setForegroundBusy(( Component ) loader.navigator.getComponent(), false,
                                                true, false);

                if( UserManager.getCurrentUser().isPermitted( "KFW/QUERY/*/MODIFY" ) )
                        {
                        loader.dialog.createNew.setEnabled( true ) ;
                        }
                // Stop busy status of dialog
		//
		UIFeedbackMgr.setForegroundBusy(loader.dialog.panel, false, true, false);

		} // end finally

	} // end run
} // end QuerySelectionDialogInitializer
