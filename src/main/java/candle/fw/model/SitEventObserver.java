package candle.fw.model;

import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

/**
 * SitEventObserver filters ISITSTSH situation events by affinity and
 * forwards the remaining rows to the event handler.
 *
 */
public class SitEventObserver extends EventObserver {
	static Unit unit=null;

	public interface SitEventMap
	{
		static final int DELTASTAT=0;
		static final int NAME=1;
		static final int DISPLAY_ITEM=2;
		static final int NODE=3;
		static final int GLOBAL_TIMESTAMP=4;
		static final int LOCAL_TIMESTAMP=5;
		static final int THRUNODE=6;
		static final int TYPE=7;
		static final int AFFINITY=8;
		static final int SOUND_FILE=9;
	}

	/**
	 * Class constructor
	 */
	public SitEventObserver()
	{
	}

	/**
	 * class constructor
	 */
	public SitEventObserver(EventHandler eventHandler)
	{
		this(eventHandler, true);
	}

	/**
	 * class constructor
	 */
	public SitEventObserver(EventHandler eventHandler, boolean requestAutomaticActivation)
	{
		super(eventHandler, requestAutomaticActivation);
	}

	/**
	 * Determine if this event observer will process
	 * the SIT event. The following rules apply:
	 * - the event must have type MappedEvent; its type must be ISITSTSH.
	 */
	public boolean willProcess(PBasedTable eventData)
	{
		/**
		 * Does the eventData property contain the required type?
		 */
		boolean process=false;
		MappedEvent mappedEvent =
		(MappedEvent)eventData.getProperty("-1025");
		if( mappedEvent != null && mappedEvent.type.equals("ISITSTSH") )
		{
			process=true;
		}
		return(process);
	}

	/**
	 * dispatchEvents executes the indicated event handler.
	 */
	public void dispatchEvents(PBasedTable eventData)
	{
		/*
		 * Loop through the data to determine if we should send
		 * it to the EventHandler or not.
		 */
		Array indicesToRemove = new Array();
		for(int i = 0; i < eventData.getRowCount(); i++)
		{
			eventData.getRow(i);
			/*
			 * Check the affinity for this row
			 */
			Pair pair = eventData.locateColumn("ISITSTSH.AFFINITY");
			// Rows are filtered only when the table has an ISITSTSH.AFFINITY column; without one,
			// every row is kept.
			if(null != pair)
			{
				String rowAffString =
				(String) eventData.getCell(i, ((Number)pair.second).intValue());
				Affinity rowAff = null;
				try
				{
					// An affinity string that fails to parse leaves rowAff null, so only the
					// user's application permission can keep the row.
					rowAff = new Affinity(rowAffString);
				}
				catch(Exception e)
				{
				}
				;
				// A row is dropped only when the user may not see its application and its affinity
				// does not cover the same systems as the global affinity.
				if(!UserManager.getCurrentUser().isApplicationAllowed(rowAffString)
					&& (rowAff == null
					|| !rowAff.systems().equals(Affinity.globalAffinity().systems())))
				{
					// Indices are collected first, so removals do not shift rows that are still
					// being scanned.
					indicesToRemove.add(new Integer(i));
				}
			}
		}
		/*
		 * Loop through the indices of rows to remove, highest first,
		 * so that the remaining indices stay valid.
		 */
		for(int i = indicesToRemove.size() - 1; i >= 0; i--)
		{
			int index = ((Integer) indicesToRemove.at(i)).intValue();
			((Array) eventData.getContainer()).remove(index);
		}
		// If every row was filtered out, no event is sent.
		if(eventData.getRowCount() > 0)
		{
			/*
			 * Create an instance of the object
			 */
			SitEvent event = new SitEvent();
			event.eventData = eventData;
			// The mapped-event type is checked only after filtering, so just ISITSTSH events reach
			// the handler.
			if (eventData != null && willProcess(eventData) )
			{
				eventHandler.processEvent(event);
			}
		}
	}
}
