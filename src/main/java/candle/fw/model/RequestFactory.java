package candle.fw.model;

import candle.fw.util.MethodNotSupportedException;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class RequestFactory implements the creation and (de)registration of
 * RequestExemplar objects used to create PBasedRequest objects.
 *
 */
public final class RequestFactory
{
	static Unit unit=null;

	/**
	 * Set of registered request exemplars
	 */
	private static Vector requestExemplars;

	/**
	 * Default request exemplar
	 */
	private static RequestExemplar defaultExemplar=null;


	/**
	 * Drop all registered exemplars, including the default one.
	 */
	public static void shutDownRequestFactory()
	{
		// After shutdown, createRequest has neither registered exemplars nor a default, so it
		// throws until something is registered again; the next registerExemplar builds a new
		// collection.
		requestExemplars=null;
		defaultExemplar=null;
	}

	/**
	 * Generate a request for the specified PBased object and add it to the default request group.
	 * The created request will be in the initial state specified by the flags parameter.
	 */
	public static PBasedRequest makeRequest (String type, int flags,
			String name, Object value, PBased pbased) throws RequestNotSupportedException
	{
		/**
		 * Check for null parameters
		 */
		if( type == null || name == null || value == null || pbased == null)
		{
			throw new NullPointerException("Null argument detected");
		}

		// Requests made without an explicit group are placed in the group named by
		// RequestGroup.DefaultRequestGroup.
		return(createRequest(type, flags, name, value, RequestGroup.DefaultRequestGroup, pbased));
	}

	/**
	 * Generate a new request in the specified state, and place it in the default request group.
	 * The request has no object context. The created request will be in the initial state specified by
	 * the flags parameter.
	 */
	public static PBasedRequest makeRequest (String type,
			int flags,
			String name, Object value) throws RequestNotSupportedException
	{
		/**
		 * Check for null parameters
		 */
		if( type == null || name == null || value == null )
		{
			throw new NullPointerException("Null argument detected");
		}

		// A null pbased makes createRequest call the exemplar overload that takes no object
		// context.
		return(createRequest(type, flags, name, value, RequestGroup.DefaultRequestGroup, null));
	}

	/**
	 * Generate and return a request specified by the type, name and value at the specified state.
	 * The request has no object context. The request is added to the named request group. The created request will be in
	 * the initial state specified by the flags parameter.
	 */
	public static PBasedRequest makeRequest (String type,
			int flags,
			String name,
			Object value, String requestGroup) throws RequestNotSupportedException

	{
		/**
		 * Check for null parameters
		 */
		if( type == null || name == null || value == null || requestGroup == null)
		{
			throw new NullPointerException("Null argument detected");
		}

		return(createRequest(type, flags, name, value, requestGroup, null));
	}


	/**
	 * register a new exemplar and make it available for factory requests
	 */
	public static void registerExemplar(RequestExemplar exemplar)
	{
		/**
		 * Check for null arguments.
		 */
		if( exemplar == null)
		{
			throw new NullPointerException("Request exemplar argument is null");
		}

		// The collection is created on first registration and passed to SingletonManager each time
		// it is created.
		if ( requestExemplars == null )
		{
			/*
			 * Create the collection of exemplars.
			 */
			requestExemplars= new Vector();
			SingletonManager.add(requestExemplars);
		}
		// There is no duplicate check: registering the same exemplar twice adds it twice, and each
		// deregisterExemplar call removes only one occurrence.
		requestExemplars.addElement(exemplar);
	}

	/**
	 * Register the specified exemplar as the default for factory requests. The
	 * previous default exemplar is returned (unregistered). If one did not exist,
	 * null is returned.
	 */
	public static RequestExemplar registerDefaultExemplar(RequestExemplar exemplar)
	{
		/**
		 * Check for null arguments.
		 */
		if( exemplar == null)
		{
			throw new NullPointerException("Request exemplar argument is null");
		}

		/**
		 * First set aside the current default exemplar
		 */
		RequestExemplar savedDefault=defaultExemplar;

		/**
		 * Register a new default exemplar
		 */
		defaultExemplar = exemplar;

		// The default exemplar is kept apart from the registered list and is consulted only after
		// every registered exemplar has returned null or declined.
		return(savedDefault);
	}


	/**
	 * Deregister specified exemplar. No effect if exemplar is not currently registered.
	 */
	public static void deregisterExemplar(RequestExemplar exemplar)
	{
		/**
		 * Check for null arguments.
		 */
		if( exemplar == null)
		{
			throw new NullPointerException("Request exemplar argument is null");
		}
		/**
		 * If registry pointer is null, we have nothing to do
		 */
		if (requestExemplars != null)
		{
			// removeElement matches by equals and does nothing if the exemplar is absent.
			requestExemplars.removeElement(exemplar);
		}
	}


	/**
	 * De-register the default exemplar. If there was an exemplar in place, return it.
	 * If it does not exist, null is returned.
	 */
	public static RequestExemplar deregisterDefaultExemplar()
	{
		/**
		 * Set aside the current default
		 */
		RequestExemplar savedDefault = defaultExemplar;

		/**
		 * Reset (no exemplar)
		 */
		defaultExemplar=null;


		return(savedDefault);
	}

	/**
	 * Generic method to create a request with the PBased specified.
	 */
	private static PBasedRequest createRequest (String type,
			int flags,
			String tag,
			Object parm,
			String requestGroup, PBased pbased) throws RequestNotSupportedException
	{
		/**
		 * Prepare the return
		 */
		PBasedRequest request=null;

		/**
		 * Try all registered exemplars first
		 */
		if ( requestExemplars != null )
		{
			// Exemplars are tried in registration order.
			Enumeration eList = requestExemplars.elements();
			while (eList.hasMoreElements())
			{
				// Only MethodNotSupportedException moves on to the next exemplar; any other
				// exception goes to the caller.
				try
				{
					if( pbased==null)
					{
						request = ((RequestExemplar)eList.nextElement()).makeRequest
						(type, flags, tag, parm, requestGroup);
					}
					else
					{
						request = ((RequestExemplar)eList.nextElement()).makeRequest
						(type, flags, tag, parm, requestGroup, pbased);
					}

					// A null result is not an error; the search continues with the next exemplar.
					if ( request != null )
					{
						/*
						 * the first exemplar that produces a request wins
						 */
						break;
					}
				}
				catch ( MethodNotSupportedException e )
				{
					/*
					 * exemplar not supported -- try the next one
					 */
					{}
				}
			}
		}

		/**
		 * Is this request created yet? If not, try the default exemplar.
		 */
		if( request == null )
		{
			if( defaultExemplar == null )
			{
				// Reached when no registered exemplar produced a request and no default is set,
				// including when nothing was ever registered.
				throw new RequestNotSupportedException
				(null, -101, "Unable to create request - no exemplar available");
			}
			else
			{
				if( pbased==null)
				{
					// The default exemplar's result is returned as is, even when it is null.
					request=defaultExemplar.makeRequest(type, flags, tag, parm, requestGroup);
				}
				else
				{
					request=defaultExemplar.makeRequest(type, flags, tag, parm, requestGroup, pbased);
				}
			}
		}

		return(request);
	}

}
