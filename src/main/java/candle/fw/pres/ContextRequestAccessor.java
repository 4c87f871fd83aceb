/*
 * Resolves a report name from a component and answers tree lookups with it through a single shared
 * instance returned by make(). The caption property "-1022" is fetched by running a REPORT request
 * through getQuery. Any other property returns the report name itself.
 */
package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

public class ContextRequestAccessor extends AccessorAdapter
{
	static Unit unit = null;
	
	//======================================================================
	//	  Ctor - Make constructor private so a user of this class
	//				is assured to ALWAYS get the internal singelton instance.
	//======================================================================
	private ContextRequestAccessor()
	{
		SingletonManager.add(this);
	}
	
	//======================================================================
	//  Factory
	//======================================================================
	public static Accessor make()
	{
		return self;
	}
	
	//======================================================================
	/**
	 *	  Get property from tree node.
	 *	  Context, ServerGroup, etc.
	 */
	//======================================================================
	public Object getValue(PBased node, String property,
						   Object component)
	{
		Object rc = null;
		String rpt = null;
		
		// The report name is the "-2003" entry of the PBased value under "-2000", or else that
		// value's "-1020" entry when it is a String; otherwise rpt stays null.
		if (component instanceof PBased)
		{
			// Find Context report name
			Object x = ((PBased)component).getProperty("-2000");
			if (x instanceof PBased)
			{
				rpt = (String) ((PBased) x).getProperty("-2003");
				if (rpt == null)
				{
					x = ((PBased) x).getProperty("-1020");
					if (x instanceof String)
						rpt = (String) x;
				}
			}
		}
		// Caption requested
		if (property.equals("-1022"))
		{
			// A null or empty report name falls back to the bundle text KFWf001 and runs no query.
			if (rpt != null && rpt.length() > 0)
			{
				// The caption is the result's "-1022" entry; a null result leaves rc null.
				PBasedModel v = getQuery(rpt, "-1023");
				if (v != null)
					rc = v.getProperty("-1022");
			}
			else
			{
				rc = KfwBundle.getBundle().getString( "KFWf001" );
			}
		}
		else	// Return report name
		{
			rc = rpt;
		}
		
		// Return value
		return rc;
	}

	/**
	 *	Get query. <br>
	 *
	 */			
	private PBasedModel getQuery(String rptname, String property)
	{
		PBasedModel rc = null;
		Object coData = null;
		// Any failure while building or running the request, or while casting a result that is not
		// a PBasedModel, is rethrown as FailedOperationException without the original exception.
		try
		{
			// Run specified query.
			PBasedRequest query = RequestFactory.makeRequest("REPORT",
													   			0, property, rptname);
			query.execute();
			coData = query.getResult();
			rc = (PBasedModel) coData;
		}
		catch(Exception e)
		{
			throw new FailedOperationException();
		}

		// Return data block
		return rc;
	}


	//======================================================================
	//	  Members
	//======================================================================
	private static ContextRequestAccessor self = new ContextRequestAccessor();
}
