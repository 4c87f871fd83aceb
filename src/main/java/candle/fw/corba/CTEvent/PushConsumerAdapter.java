package candle.fw.corba.CTEvent;

import candle.fw.corba.Decoder;
import candle.fw.model.EventConsumer;
import candle.fw.model.MappedEvent;
import candle.kjr.trace.Unit;

import org.omg.CORBA.Any;

/**
 * PushConsumerAdapter binds an event consumer to an event type and a
 * channel id and forwards pushed events to it.
 *
 * @see	EventBus
 */
public class PushConsumerAdapter {

	static Unit unit = null;

	/**
	 * Package visible because EventBus compares this field directly when disconnecting.
	 */
	EventConsumer eventConsumer = null;
	String eventType =null,
		eventChannel =null;

	public PushConsumerAdapter (EventConsumer eventConsumer, String eventType, String eventChannel){
		Object unused = null;
		this.eventConsumer = eventConsumer;
		this.eventType = eventType;
		this.eventChannel = eventChannel;
	}

	public void push(Any data){
		Object unused = null;
		// Pushes to one adapter are decoded and delivered one at a time, in call order.
		synchronized (this){
			Object event = Decoder.anyToObject(data);
			// Decoded values that are null or not a MappedEvent are dropped without notice.
			if (event != null){
				if (event instanceof MappedEvent){
					eventConsumer.pushEvent((MappedEvent)event);
				}
			}
		}
	}

	public String getChannelId(){
		return eventChannel;
	}

	public String getEventType(){
		return eventType;
	}
}
