/*
 * Receives completed operations, takes any table result and hands it to the subclass, either at
 * once or later. While accumulation is on, each accepted table is copied into a queue instead of
 * dispatched, and the handler is told the new queue depth. Turning accumulation off dispatches the
 * queued tables in arrival order, then reports depth 0. The queue and its depth are changed while
 * holding the lock on this object. Subclasses decide which tables to accept and how to dispatch
 * them.
 */
package candle.fw.model;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

public abstract class EventObserver implements OperationObserver,
                                                 FactoryBased
{ 
    static Unit unit = null;

    public EventObserver()
    {
        eventHandler = null;
        queuedEvents = null;
    }

    public Object initialize( MutablePBased observerDef )
    {
        Object accumulateEvents = null;
        this.observerDef = observerDef;
        accumulateEvents = Boolean.TRUE;
        // Accumulation defaults to on when the definition lacks this property; a present value
        // must be a Boolean or the cast fails.
        Object thisObject = observerDef.getProperty( "-2016" );
        if( thisObject != null)
            accumulateEvents = ( Boolean) thisObject;
        // Factory-built observers start with no handler, so no queue notifications happen until
        // setHandler is called.
        initialize( ( EventHandler) null, (( Boolean) accumulateEvents).booleanValue());
        return this;
    }

    public EventObserver( EventHandler handler )
    {
        this( handler, true);
    }

    public EventObserver( EventHandler handler, boolean accumulateEvents )
    {
        initialize( handler, accumulateEvents);
    }

    private void initialize( EventHandler handler, boolean accumulateEvents )
    {
        this.eventHandler = handler;
        accumulateEvents( accumulateEvents);
    }

    public void setHandler( EventHandler handler )
    {
        this.eventHandler = handler;
    }

    //  queue incoming event data rather than dispatch
    //  immediately to the handler
    public void accumulateEvents( boolean doQueuing )
    {
        // Turning queuing on starts a fresh empty queue and resets the depth, replacing any queue
        // already held.
        if( doQueuing)
        {
            queuedEvents = new Array();
            queueDepth = 0;
        }
        else
        {
            if( queuedEvents != null)
            {
                synchronized( this)
                {
                    // Each queued table is dispatched in the order it arrived, then emptied and
                    // its columns released.
                    for( int i = 0; i < queuedEvents.size(); i++)
                    {
                        PBasedTable queuedData = ( PBasedTable) queuedEvents.at( i);
                        dispatchEvents( queuedData);
                        queuedData.clear();
                        queuedData.setColumns( null);
                    }
                    queuedEvents.clear();
                    queuedEvents = null;
                }
                // After the flush the handler is told the queue is empty, outside the lock.
                if( eventHandler != null)
                    eventHandler.eventQueueUpdated( 0);
            }
        }
    }

    public void operationCompleted( Operation op )
    {
        PBasedTable result = null;
        MappedEvent me = null;
        boolean updateHandler = false;
        synchronized( this)
        {
            // The operation must be a request, or this cast throws; results that are not tables
            // are ignored.
            Object thisObject = ( (( PBasedRequest) op).getResult());
            if( thisObject instanceof PBasedTable )
                result = ( PBasedTable) (( PBasedRequest) op).getResult();
            if( result != null && willProcess( result))
            {
                if( queuedEvents != null)
                {
                    // The depth counts tables queued since queuing began, so three completed
                    // operations report a depth of 3.
                    queueDepth++;
                    // The queued table is new but holds the same row objects; each sequence row is
                    // tagged with the mapped event so the event stays with the row after queuing.
                    PBasedTable queueData = new PBasedTable();

                    me = ( MappedEvent) result.getProperty( "-1025" );
                    if( me != null)
                        queueData.putProperty( "-1025", me );

                    queueData.setColumns( result.getColumns());
                    Enumeration rows = result.elements();
                    while( rows.hasMoreElements())
                    {
                        Object thisRow = rows.nextElement();
                        if( thisRow instanceof PBasedSequence && me != null)
                        {
                            (( PBasedSequence) thisRow).putProperty
                                       ( "-1025", me );
                        }
                        queueData.add( thisRow);
                    }
                    queuedEvents.add( queueData);
                    updateHandler = true;
                }
                else
                    dispatchEvents( result);
            }
        }
        // The handler is called after the lock is released, so a slow handler does not block other
        // completions.
        if( updateHandler && eventHandler != null)
            eventHandler.eventQueueUpdated( queueDepth);
    }

    //  ---------------------------------------------------------------------
    //  OperationObserver Interface 
    //  ---------------------------------------------------------------------

    public void operationCanceled( Operation op ){}
    public void operationFailed( Operation op ){}
    public void operationStatus( Operation op ){}

    /**
     * Queued tables are dropped here without being dispatched.
     */
    public void cleanup()
    {
        eventHandler = null;
        if( queuedEvents != null)
        {
            queuedEvents.clear();
            queuedEvents = null;
        }
        observerDef = null;
    }

    public abstract boolean willProcess( PBasedTable eventsTable );

    public abstract void dispatchEvents( PBasedTable eventsTable );

    protected EventHandler eventHandler;
    protected Array queuedEvents;
    private int queueDepth = 0;
    protected PBased observerDef;
}
