package candle.fw.model;

import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

/**
 * Class StateEventObserver implements the State Events dispatcher method.
 */
public class StateEventObserver extends EventObserver
{
	static Unit unit=null;


	public interface StateEventMap {

		static final int STATENAME=0;
		static final int SEVERITY=1;
		static final int OBJECTID=2;
		static final int OBJECTTYPE=3;
		static final int OBJECTNAME=4;
		static final int ACTION=5;
		static final int ACKNOWLEDGED=6;
		static final int STATE_ACKNOWLEDGED=7;
		static final int OBJECT_SEVERITY=8;

	}

	/**
	 * Class constructor
	 */
	public StateEventObserver()
	{
	}

	/**
	 * class constructor
	 */
	public StateEventObserver(EventHandler eventHandler)
	{
		this(eventHandler, true);
	}

	/**
	 * class constructor
	 */
	public StateEventObserver(EventHandler eventHandler, boolean requestAutomaticActivation)
	{
		super(eventHandler, requestAutomaticActivation);
	}

	/**
	 * Initialize the State Event Observer
	 */
	public Object initialize(MutablePBased callbackEngine)
	{
		// The base class is initialized only for users holding the event view permission; all
		// other users get a SecurityException.
		if(UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW"))
		{
			super.initialize(callbackEngine);
			return(this);
		}
		else
		{
			throw new SecurityException("User not authorized for Status Display / View");
		}
	}

	/**
	 * Determine if this event observer will process
	 * the event. The following rules apply:
	 * - the event must have type MappedEvent; its type must be STATEEVENT.
	 */
	public boolean willProcess(PBasedTable eventData)
	{
		/**
		 * The return
		 */
		boolean process=false;

		/**
		 * Does the eventData property contain the required type?
		 */
		MappedEvent mappedEvent =
		(MappedEvent)eventData.getProperty("-1025");
		if( mappedEvent != null && mappedEvent.type.equals("STATEEVENT") )
		{
			process=true;
		}
		return(process);
	}

	/**
	 * dispatchEvents executes the indicated event handler. In
	 * this case, the State Event Observer dispatches state table events -
	 * one state event per row, followed by a synthesized event for the
	 * mapped event itself.
	 */
	public void dispatchEvents(PBasedTable eventData)
	{
		if(willProcess(eventData))
		{
			/**
			 * Prepare local references
			 */
			MappedEvent eventProperty = (MappedEvent)eventData.getProperty("-1025");
			// These mappings come from the table-level mapped event and are replaced below if row
			// 0 carries its own.
			PBasedTable dataTable=eventProperty.mapDataToTable();
			PBasedTable extraTable=eventProperty.mapExtraToTable();

			// These are the synthesized event's values when row 0 yields no state event: operation
			// 0, severity -1, an empty state name and acknowledged 0.
			int operation=0;
			Integer severity=new Integer(-1);
			String stateName="";
			int acknowledged=0;
			int objectSeqno=0;
			for( int i=0;i<eventData.size();i++)
			{
				/**
				 * Select the state row
				 */
				Sequence row = eventData.getRow(i);

				// The delta flags are reset on every row and set only while handling row 0, so the
				// F, E and D overrides apply to the first row alone.
				boolean deltaF=false;
				boolean deltaE=false;
				boolean deltaD=false;

				if( i == 0 )
				{
					/**
					 * The first row may carry its own mapped event.
					 */
					if( row instanceof PBasedSequence )
					{
						MappedEvent tmpEventProperty =
						(MappedEvent)((PBasedSequence)row).getProperty("-1025");
						if( tmpEventProperty != null )
						{
							// The row-level mapped event also becomes the eventInfo and source of
							// the id for the synthesized event sent at the end.
							eventProperty=tmpEventProperty;

							dataTable=eventProperty.mapDataToTable();
							extraTable=eventProperty.mapExtraToTable();
						}
						if( extraTable!=null)
						{
							/*
							 * Check the affinity for this row
							 */
							Pair pair = extraTable.locateColumn("ISITSTSH.AFFINITY");
							if(null != pair)
							{
								String rowAffString = (String) extraTable.
								getCell(0, ((Number)pair.second).intValue());
								Affinity rowAff = null;
								try
								{
									rowAff = new Affinity(rowAffString);
								}
								catch(Exception e)
								{
								}
								;
								if(!UserManager.getCurrentUser().isApplicationAllowed(rowAffString) &&
									(rowAff == null
									|| !rowAff.systems().equals(Affinity.globalAffinity().systems())))
								{
									// Returning here suppresses every state event in this table,
									// including the synthesized one.
									return;
								}
							}
							/**
							 * The extra table may carry the delta status field.
							 */
							Pair pair1=extraTable.locateColumn("ISITSTSH.DELTASTAT");
							if( pair1 != null )
							{
								/*
								 * Cache the delta status in the user area.
								 */
								eventProperty.userArea=extraTable.getCell(0, ((Number)pair1.second).intValue());
								if( eventProperty.userArea instanceof String )
								{
									/*
									 * Set status flags scalars for future reference
									 */
									deltaF=((String)eventProperty.userArea).equalsIgnoreCase("F");
									deltaE=((String)eventProperty.userArea).equalsIgnoreCase("E");
									deltaD=((String)eventProperty.userArea).equalsIgnoreCase("D");
								}
							}

							extraTable=null;
						}
					}
				}

				/**
				 * If deleted, change the action
				 */
				int action = ((Number)row.at(5)).intValue();
				// A D delta forces action 3 whatever the row's Action column holds.
				if( deltaD )
				{
					action = 3;// 'DELETED';
				}

				if( action != 0 )
				{
					/**
					 * A zero Action is ignored.
					 */
					String objectId=(String)row.at(2);
					String objectType=(String)row.at(3);
					// Rows with an empty object id or type produce no event and consume no
					// sequence number.
					if( objectId.length() > 0 && objectType.length() > 0 )
					{
						StateEvent stateEvent = new StateEvent();

						// Sequence numbers count forwarded events only, starting at 0; with two
						// forwarded rows they get 0 and 1, and the synthesized event gets 2.
						stateEvent.objectSeqno = objectSeqno++;// increment the object sequence number

						/**
						 * Set the object reference
						 */
						stateEvent.objectId = (String)row.at(2);
						stateEvent.objectType = (String)row.at(3);
						stateEvent.objectName = (String)row.at(4);

						stateEvent.stateName = (String)row.at(0);
						stateEvent.severity = new Integer(((Number)row.at(1)).intValue());

						stateEvent.operation = action;
						stateEvent.acknowledged = ((Number)row.at(6)).intValue();
						if( deltaF )
						{
							// F sets both acknowledgment fields to 2, and E sets both to 3.
							stateEvent.acknowledged = 2;// replace last value
						}
						else if( deltaE )
						{
							stateEvent.acknowledged = 3;// replace last value
						}

						stateEvent.stateAcknowledged = ((Number)row.at(7)).intValue();
						if( deltaF )
						{
							stateEvent.stateAcknowledged = 2;// replace last value
						}
						else if( deltaE )
						{
							stateEvent.stateAcknowledged = 3;// replace last value
						}

						stateEvent.objectSeverity = new Integer(((Number)row.at(8)).intValue());

						/**
						 * Set the event properties
						 */
						stateEvent.eventInfo = eventProperty;


						/**
						 * Take a matching state name from the first (top) state
						 */
						if( i == 0 )
						{
							// Only row 0 feeds the synthesized event; if row 0 is skipped, the
							// defaults above remain.
							stateName=stateEvent.stateName;
							severity=stateEvent.severity;
							operation=action;
							acknowledged=stateEvent.acknowledged;
						}

						/**
						 * Forward this event
						 */
						forwardEvent(stateEvent);
					}
				}
			}

			/**
			 * Now send one more State for the actual event.
			 */
			StateEvent stateEvent = new StateEvent();

			/**
			 * Set up the object id as a combination of the event ID, the source and the data table
			 */
			StringBuffer objectId = new StringBuffer();
			String jobname = null;
			if( dataTable != null && dataTable.getRowCount()>0 )
			{
				// Column 2 of the first data row supplies the job name; with no rows it stays null
				// and is appended as the text "null".
				jobname=(String)dataTable.getCell(0, 2);
			}

			// With id "E1", source "S", job "J" and text "T", the id becomes "E1@S@J@T"; an empty
			// text omits the last part.
			objectId.append(eventProperty.id).append('@').append(eventProperty.sourceId);
			objectId.append('@').append(jobname);
			if( eventProperty.text != null && eventProperty.text.length()>0 )
			{
				objectId.append('@').append(eventProperty.text);
			}

			stateEvent.objectId = objectId.toString();
			stateEvent.objectType = "EVENT"; // Set type to 'EVENT'
			stateEvent.objectName = eventProperty.id;
			stateEvent.objectSeqno = objectSeqno++;

			/**
			 * Set the overall state
			 */
			stateEvent.stateName = stateName;// take it from the top state
			// Both severities take the top row's severity.
			stateEvent.objectSeverity = severity;// set the severity to be used subsequently
			stateEvent.severity = severity;// set the severity to be used subsequently

			stateEvent.operation = operation; // set to created or state operation
			stateEvent.acknowledged = acknowledged;
			// Both acknowledgment fields take the top row's acknowledged value.
			stateEvent.stateAcknowledged = acknowledged;

			/**
			 * Set the event properties
			 */
			stateEvent.eventInfo = eventProperty;

			/*
			 * Send the synthesized parent event last.
			 */
			forwardEvent(stateEvent);
		}
	}

	/*
	 * Forward an event to the handler, ignoring any exception it throws.
	 */
	private void forwardEvent(StateEvent stateEvent)
	{
		try
		{
			// Exceptions from the handler are swallowed, so one failing call does not stop the
			// remaining rows or the synthesized event.
			eventHandler.processEvent(stateEvent);
		}
		catch (Exception e)
		{
		}
	}
}
