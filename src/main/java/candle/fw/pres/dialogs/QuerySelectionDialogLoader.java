package candle.fw.pres.dialogs;

import candle.fw.pres.adapters.TreeAdapter;

import javax.swing.SwingUtilities;

/**
 * Thread to load the filter tree in background .
 *
 */
class QuerySelectionDialogLoader extends Thread
{

final TreeAdapter     navigator ;
final QuerySelectionDialog dialog;

    /**
     * cTOR
     *
     * @param    dialog      a  QuerySelectionDialog
     * @param    navigator   a  TreeAdapter
     */

    QuerySelectionDialogLoader( QuerySelectionDialog dialog, TreeAdapter navigator ) {
        super() ;
	this.dialog    = dialog ;
        this.navigator = navigator ;

        }

/**
 * Runs off the event dispatch thread, so only the model is built here. All Swing work is handed to
 * QuerySelectionDialogInitializer through invokeLater.
 */
public void run() {

        try {

	 	// Create a model from the query hierarchy .
        	//
        	dialog.setNavigatorModel( dialog.createQueryByAppTree() ) ;

		// Initialize the dialog content on the event dispatch thread,
		// outside of the loading thread.
		//
		SwingUtilities.invokeLater( new QuerySelectionDialogInitializer(this) ) ;

	} catch ( Exception ex ) {
		ex.printStackTrace() ;
		SwingUtilities.invokeLater( new QuerySelectionDialogInitializer(this) ) ;
		} // end try

	} // end run

} // end QuerySelectionDialogLoader
