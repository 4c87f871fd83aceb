/*
 * Builds and keeps one shared edit definition. It is a property tree naming SituationEditAdapter
 * as the class to create, with a tab list under "-4001" holding five panel definitions. make
 * builds the instance on the first call and registers it with SingletonManager; later calls only
 * rewrite the window name under "-20002". A window name is written only when the context exists
 * and its name is non-null and non-empty.
 */
package candle.fw.pres.adapters;

import candle.fw.model.PBasedList;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditDefinition;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.util.Enumeration;

public class SituationEditDefinition extends EditDefinition
{	
	static Unit unit = null;
	/**
	 * Created once and never replaced, so every later context shares this tree and only the window
	 * name changes.
	 */
	private static SituationEditDefinition self;
	
	public static SituationEditDefinition make(CNPAppContext appContext)
	{		
		// On a later call with a null context or an empty name, the update writes nothing, so the
		// previous window name stays in place.
		if (self == null)
		{
			self = new SituationEditDefinition(appContext);
			SingletonManager.add(self);
		}
		else
		{
			self.updateSituationEditDefinition(appContext);
		}
		return self;
	}

	protected SituationEditDefinition(CNPAppContext appContext)
	{
		// Prepare to set window names.
		boolean nameExists = true;
		String windowName = null;
		// For example, a context whose name is "" leaves nameExists false, and no "-20002" entry
		// is written at any level.
		if (appContext == null)
		{
			nameExists = false;
		}
		else
		{
			windowName = appContext.getWindowName();
			if (windowName == null || windowName.length() == 0)
			{
				nameExists = false;
			}	
		}

		PBasedList tabList = null;
	    PropertySet element = null;
	    
	    PropertySet propSet = null;
		// Set class name and property id, and add it to this property map
	    putProperty("-1021", "candle.fw.pres.adapters.SituationEditAdapter");
	    putProperty("-1021A", "kfw.SituationEditAdapter");
	    if (nameExists)
	    {
	    	// Insert Window Name into property map
	    	propSet = (PropertySet) this.getProperty("-1029");
	    	// An existing set is reused; otherwise a new one is created and stored under "-1029".
	    	if (propSet == null)
	    	{
	    		// first property, create the set.
	    		propSet = new PropertySet();
	    		putProperty("-1029", propSet);
	    	}
	   		propSet.putProperty("-20002", windowName);
	    }
		
		tabList = new PBasedList();
		tabList.putProperty("-1021", "candle.fw.pres.adapters.TabbedAdapter");
		tabList.putProperty("-1021A", "kfw.TabbedAdapter");
	    // Each level gets its own new PropertySet, so changing the window name means writing into
	    // each one separately, as the update method does.
	    propSet = new PropertySet();
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
	    tabList.putProperty("-1029", propSet);
		putProperty("-4001", tabList);

		element = new PropertySet();
        element.putProperty("-1021", "candle.fw.pres.dialogs.SituationConditionPanel");
        element.putProperty("-1021A", "kfw.SituationConditionPanel");
        // "-4003" numbers the tabs 0 to 4 in the order they are added to the list.
        element.putProperty("-4003", 0);
        element.putProperty("-3000", "SITCONDITION");
	    propSet = new PropertySet();
		// Only the condition tab gets "-3006" set to true.
		propSet.putProperty("-3006", true);
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
		element.putProperty("-1029", propSet);
		tabList.add(element);
		
		element = new PropertySet();
        element.putProperty("-1021", "candle.fw.pres.dialogs.SituationDistributionPanel");
        element.putProperty("-1021A", "kfw.SituationDistributionPanel");
        element.putProperty("-4003", 1);
        element.putProperty("-3000", "SYSTEMS");
	    propSet = new PropertySet();
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
 		element.putProperty("-1029", propSet);
		tabList.add(element);

		element = new PropertySet();
        element.putProperty("-1021", "candle.fw.pres.dialogs.SituationAdvicePanel");
        element.putProperty("-1021A", "kfw.SituationAdvicePanel");
        element.putProperty("-4003", 2);
        element.putProperty("-3000", "SITADVICE");
	    propSet = new PropertySet();
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
 		element.putProperty("-1029", propSet);
		tabList.add(element);
		
		element = new PropertySet();
        element.putProperty("-1021", "candle.fw.pres.dialogs.SituationActionPanel");
        element.putProperty("-1021A", "kfw.SituationActionPanel");
        element.putProperty("-4003", 3);
        element.putProperty("-3000", "TAKEACTION");
	    propSet = new PropertySet();
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
  		element.putProperty("-1029", propSet);
		tabList.add(element);
		
		element = new PropertySet();
        element.putProperty("-1021", "candle.fw.pres.dialogs.SituationUntilPanel");
        element.putProperty("-1021A", "kfw.SituationUntilPanel");
        element.putProperty("-4003", 4);
        element.putProperty("-3000", "SITUNTIL");
	    propSet = new PropertySet();
	    if (nameExists)
	    	 // Insert Window Name into property map
	    	propSet.putProperty("-20002", windowName);
 		element.putProperty("-1029", propSet);
		tabList.add(element);
	}

	
	/**
	 * Walks the same three levels the constructor filled: the top-level set, the tab list's set,
	 * and each tab element's set.
	 */
	private void updateSituationEditDefinition(CNPAppContext appContext)
	{
		PBasedList tabList = null;
	    PropertySet element = null;		
		PropertySet propSet = null;
		
		// Prepare to set window names.
		boolean nameExists = true;
		String windowName = null;
		if (appContext == null)
		{
			nameExists = false;
		}
		else
		{
			windowName = appContext.getWindowName();
			if (windowName == null || windowName.length() == 0)
			{
				nameExists = false;
			}	
		}
		
		if (nameExists)
		{
			// There is a window name - Insert Window Name into property map.
			propSet = (PropertySet) self.getProperty("-1029");
			if (propSet != null)
			{
		   		propSet.putProperty("-20002", windowName);
			}
			
			tabList = (PBasedList)self.getProperty("-4001");
			if (tabList != null)
			{
				propSet = (PropertySet) tabList.getProperty("-1029");
				if (propSet != null)
				{
			   		propSet.putProperty("-20002", windowName);
				}
				Enumeration e = tabList.elements();			
				if (e != null)
				{
					while (e.hasMoreElements())
					{
						// The cast relies on every list element being a PropertySet, as the
						// constructor adds them.
						element = (PropertySet) e.nextElement();

					    propSet = (PropertySet) element.getProperty("-1029");
					    if (propSet == null)
					    {
					    	// Elements without a "-1029" set are skipped rather than given a new
					    	// one.
					    	continue;
					    }
					    // Insert Window Name into property map
					    propSet.putProperty("-20002", windowName);
					}
				}
			}
		}
	}
}
