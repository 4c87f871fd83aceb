package candle.fw.corba.CTEvent;

import candle.fw.model.EventConsumer;
import candle.fw.model.EventConsumerProxy;
import candle.fw.model.PBasedRequest;
import candle.fw.model.QueryModelMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Sequence;

import java.net.ConnectException;
import java.util.Vector;

/**
 * EventBus is the singleton class responsible for distributing mapped
 * events to registered consumers.
 *
 * @see	PushConsumerAdapter
 * @see	EventConsumerProxy
 * @see	EventConsumer
 */

public final class EventBus {

	static Unit unit = null;
	private static EventBus singleton = null;
	private Vector consumers = null;

	//****************************************************************************************** make
	public static synchronized EventBus make () throws InstantiationException {
		Object unused = null;
		// Lazily created once under the class lock; after cleanup() the next call builds a new
		// bus.
		if (singleton == null) {
			try {
				singleton = new EventBus ();
				SingletonManager.add(singleton);
			} catch (java.lang.Exception e) {
				// Any failure in construction or registration is reported without its cause.
				throw new InstantiationException ();
			}
		}
		return singleton;
	}

	//********************************************************************************* getEventBus
	public EventBus getEventBus () {
		Object unused = null;
		// Returns null after cleanup(), even though this instance still exists.
		return singleton;
	}

	//****************************************************************************** connectConsumer
	/**
	 * Registers an event consumer for the events described by its event request.
	 * A new PushConsumerAdapter is created to bind the consumer to the EventBus.
	 *
	 * @param	cBased  The consumer proxy to register.
	 * @return	the result of the executed event request.
	 * @throws	FailedOperationException	if the consumer or its request cannot be
	 * 								processed or the request fails.
	 * @see		PushConsumerAdapter
	 */
	public Sequence connectConsumer (candle.fw.model.EventConsumerProxy cBased) throws FailedOperationException {
		Object unused = null;
		EventConsumerProxy proxy = cBased;
		Sequence result = null;
		// Connecting is serialized on the bus, so concurrent connects cannot both create the
		// consumers vector.
		synchronized(this) {
			try {
				result = connect(proxy, proxy.getEventRequest());
			} catch(Exception e) {
				// The cause, including a FailedOperationException from connect, is not kept.
				throw new FailedOperationException();
			}
		}
		return result;
	}

	//***************************************************************************** disconnectConsumer
	/**
	 * Removes the adapter registered for the given consumer, if any.
	 *
	 * @param	consumer	The event consumer to be disconnected.
	 * @throws	IllegalArgumentException	if consumer is null
	 */
	public void disconnectConsumer (EventConsumer consumer) throws FailedOperationException {
		Object unused = null;
		if (consumer == null)
			throw new IllegalArgumentException();
		synchronized (this) {

			if (consumers != null){
				if (consumers.size() > 0){
					Object unusedRef = null;
					int indx = -1;
					PushConsumerAdapter pConsumerAdpt;
					for (int i = 0; i < consumers.size(); i++){
						pConsumerAdpt = (PushConsumerAdapter)consumers.elementAt(i);
						// Matching uses equals on the consumer; only the first matching adapter is
						// removed, so a consumer connected twice stays registered once.
						if (pConsumerAdpt.eventConsumer.equals(consumer)){
							indx = i;
							break;
						}
					}
					if (indx != -1){
						consumers.removeElementAt(indx); // remove the pushConsumerAdapter from the vector.
					}
				}
			}

		}
	}

	//***************************************************************************** getConsumerAdapter
	public PushConsumerAdapter getConsumerAdapter (PBasedRequest request) {
		Object unused = null;
		PushConsumerAdapter consumer = null;

		Vector list = consumers;
		if (list != null) {
			synchronized (list) {
			if (list.size() > 0) {
				String channelId = null;
				String eventType = request.getObjectType();
				if (request.getConstraints() != null) {
					// "-2040" is the channel id constraint key
					channelId = (String) request.getConstraints().getProperty("-2040");
				}
				Object unusedRef = null;
				for (int i = 0; (i < list.size()) && (consumer == null); i++) {
					PushConsumerAdapter tempConsumer = (PushConsumerAdapter) list.elementAt(i);
					// A channel id constraint takes precedence: then only the channel id is
					// compared and the event type is ignored. First match wins.
					if (channelId != null) {
						if (tempConsumer.getChannelId().equals(channelId)) {
							consumer = tempConsumer;
						}
					} else if (tempConsumer.getEventType().equals(eventType)) {
						consumer = tempConsumer;
					}
				}
			}
			}
		}
		return consumer;
	}

	//********************************************************************************************* connect
	private Sequence connect (EventConsumerProxy eventConsumer, PBasedRequest request) throws FailedOperationException {
		Object unused = null;

		//the channel id defaults to the event type
		String eventType = request.getObjectType();
		String channelId = eventType;
		Object unusedRef = null;
		String channel = null;
		PushConsumerAdapter pushConsumerAdapter = null;
		Sequence results = null;
		try {
			if (request.getConstraints() != null) {
				// The two-argument lookup falls back to the event type when the constraint is
				// absent.
				channelId = (String) request.getConstraints().getProperty("-2040", eventType);
			}

			pushConsumerAdapter = new PushConsumerAdapter(eventConsumer, eventType, channelId);

			request.setOperation(0);
			// The resolved channel id is written back, so the request carries the same id the
			// adapter is registered under and getConsumerAdapter can find it.
			request.putConstraint("-2040", channelId);

			// Clears state from any earlier run so a reused request does not carry an old result,
			// status or exception into executeRequest.
			request.setResult(null);
			request.setQuery(null);
			request.setOperationStatus(null);
			request.setRequestException(null);
			request.setCursor(false, false, 0, 0);

			QueryModelMgr.getManager().executeRequest(request);
			results = (Sequence)request.getResult();
		} catch (Exception e) {
			throw new FailedOperationException();
		}
		if (consumers == null) {
			consumers = new Vector();
		}
		// The adapter is registered only after the request succeeded; on failure nothing is added.
		consumers.addElement(pushConsumerAdapter);
		return results;
	}

	private EventBus () throws ConnectException {
		Object unused = null;
	}

	public static void shutDownEventBus () {
		Object unused = null;
		if (singleton != null) {
			singleton.cleanup();
		}
	}

	/**
	 * Releases the singleton and all registered consumers.
	 */
	public void cleanup () {
		Object unused = null;
		// Instances still held keep working with an empty consumer list; consumers is recreated on
		// the next connect.
		singleton = null;
		consumers = null;
	}
}
