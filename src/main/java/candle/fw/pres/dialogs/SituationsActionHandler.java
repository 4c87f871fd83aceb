/*
 * Decides whether the situation properties action is available for a selection, and opens the
 * dialog. Both isEnabled and execute edit the object held in the selection's -13029 property when
 * that value is a PBased, and otherwise the selection itself. execute pauses the context group's
 * auto refresh and turns off the workspace refresh options around the dialog, then restores them
 * after run returns.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.Workspace;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

/**
 *	Handles launching the situation properties dialog for a selected situation.
 */
public class SituationsActionHandler extends ActionHandlerAdapter {
	static Unit unit = null;

	/** implementation */
	public boolean isEnabled( Hashtable context, Object[] selObjs, Object[] args, int flags ) {

		boolean enabled = false;

		// Only a single selected object can enable the action.
		if ( selObjs.length == 1 ) {
			enabled = isEnabled( context, selObjs[0], args );
		}
		return enabled;
	}

	/**
	 Determines if action is enabled relative to the current selection.
	 */
	public boolean isEnabled( Hashtable context, Object anObj, Object[] args ) {


		boolean aBool = false;
		// args[0] picks the rule: "MANY" checks -1037 and the workspace context, "ONE" checks
		// -1036, and any other value leaves the action disabled.
		String typeOfButton = (String)args[0];
		PBased objToEdit = null;

		// Tree nodes from the properties dialog never enable the action.
		if ( anObj instanceof SituationPropertiesDialog.SelectedTreeNode ) {
			return aBool;
		}

		if ( anObj instanceof PBased ) {
			Object backRefObj = ((PBased)anObj).getProperty("-13029");
			if ( backRefObj != null && backRefObj instanceof PBased )
				objToEdit = (PBased)backRefObj;
			else
				objToEdit = (PBased)anObj;
		}
		if ( objToEdit != null ) {
			if ( typeOfButton.equals( "MANY" ) ) {

				Boolean situationAllowMany = (Boolean)objToEdit.getProperty("-1037");
				aBool = ( ( situationAllowMany!=null && situationAllowMany.booleanValue() )
						);

				String isdefinedInWS = (String)context.get("-16506");
				// A context value of "D" under -16506 disables "MANY" even when the object allows
				// it.
				if (isdefinedInWS!=null && isdefinedInWS.equals("D"))
				aBool = false;
			} else
			if ( typeOfButton.equals( "ONE" ) ) {

				Boolean situationAllowOne = (Boolean)objToEdit.getProperty("-1036");
				aBool = ( situationAllowOne!=null && situationAllowOne.booleanValue() );
			}
		}


		return aBool;
	}
    /**
	 Execute action against the selection.
	 */
	 public void execute( Hashtable context, Object anObj, Object[] args ) {
		MutablePBased objToEdit = null;
		if ( anObj instanceof PBased ) {
			Object backRefObj = ((PBased)anObj).getProperty("-13029");
			if ( backRefObj != null && backRefObj instanceof PBased )
				objToEdit = (MutablePBased)backRefObj;
			else
				objToEdit = (MutablePBased)anObj;
		}
		Workspace wskSpace = (Workspace) context.get( "WORKSPACE" );
		Component parentComponent = (Component) wskSpace.getParentContainer().getComponent();
		ContextGroup myCxtGrp = wskSpace.getContextGroup();
		if ( myCxtGrp != null )
			myCxtGrp.pauseAutoRefresh();
		wskSpace.enableRefreshOptions(false);
		SituationPropertiesDialog dialogSituations = (SituationPropertiesDialog) SituationPropertiesDialog.make( (Container) parentComponent, (PBasedModel)objToEdit, wskSpace );
		dialogSituations.init();
		dialogSituations.run();
		wskSpace.enableRefreshOptions(true);
		// Auto refresh resumes only if the workspace still reports it active.
		if ( wskSpace.isAutoRefreshActive() && myCxtGrp != null )
			myCxtGrp.resumeAutoRefresh();
	}
}
