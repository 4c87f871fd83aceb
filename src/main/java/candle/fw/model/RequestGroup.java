package candle.fw.model;

import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.predicates.EqualTo;

import java.util.Enumeration;

/*
 * RequestGroup is a collection of PBasedRequest's that have been grouped together
 * to facilitate operations like cancel / terminate / resume / suspend / remove.
 *
 */
public class RequestGroup {

	static Unit unit=null;

	/**
	 * DefaultRequestGroup is the name of a default group that will be assigned if no
	 * specific group reference is used.
	 */
	static String DefaultRequestGroup="DEFAULT";

	/**
	 * Identifier for this group
	 */
	private String name;

	private  DList requests;

	/**
	 * Master set of all active request groups (singleton)
	 */
	private static HashSet requestGroups;

	public RequestGroup(String name) {

		if( name == null )
		{
			throw new NullPointerException();
		}

		this.name=name;
		if( requestGroups != null )
		{
			// The set is built without duplicates, so a non-null return from add means a group
			// with an equal name is already present.
			if( requestGroups.add(this) != null)
			{
				throw new IllegalArgumentException
				("Request Group " + name + " already exists; duplicates not allowed");
			}
		}
		else
		{
			// EqualTo makes set membership follow equals, so groups are matched by name.
			requestGroups = new HashSet
			(new EqualTo(), false, 5, 0.75F);
			SingletonManager.add(requestGroups);
			/**
			 * Add yourself to the set of request groups
			 */
			requestGroups.add(this);
		}


	}

	/**
	 * Get a request group by name. Return null if not found.
	 */
	public static RequestGroup getRequestGroup(String id)
	{
		if( id == null )
		{
			throw new NullPointerException();
		}
		RequestGroup rg=null;

		if( requestGroups != null )
		{
			// A plain String key works because equals accepts a String and hashCode is the name's
			// hash; get("DEFAULT") finds the group named "DEFAULT".
			rg=(RequestGroup)requestGroups.get(id);
		}
		return(rg);
	}


	/**
	 * Get the default request group. If one does not exist, create the
	 * default and return the request group.
	 */
	public static RequestGroup getDefaultRequestGroup()
	{
		/**
		 * Look up the default request group by name.
		 */
		RequestGroup requestGroup=
		RequestGroup.getRequestGroup(RequestGroup.DefaultRequestGroup);

		/**
		 * If the return is null, there was no such group and we must add the default
		 */
		if( requestGroup == null )
		{
			// The constructor registers the new group, so later lookups return this same instance.
			requestGroup = new RequestGroup(RequestGroup.DefaultRequestGroup);
		}

		return(requestGroup);
	}


	/**
	 * Get the ID for this request group
	 */
	public String getName() {
		return name;
	}

	/**
	 * add a request to this group
	 */
	public void addRequest(PBasedRequest request)
	{
		if( request == null)
		{
			throw new NullPointerException();
		}

		/**
		 * Make sure the list is there...
		 */
		if( requests == null )
		{
			// The list is created on first add; size() and elements() treat a missing list as
			// empty.
			requests = new DList();
		}
		requests.add(request);

	}

	/**
	 * remove request from the group. If this causes the group to be empty, the group
	 * is removed from the superset of request groups.
	 */
	public void removeRequest(PBasedRequest request)
	{
		if( request == null )
		{
			throw new NullPointerException();
		}

		if( requests != null )
		{
			requests.remove(request);

			/**
			 * Remove if empty
			 */
			if( this.size() == 0 )
			{
				// Removing the last request unregisters the group, so getRequestGroup by this name
				// then returns null and getDefaultRequestGroup would create a new instance.
				requestGroups.remove(this);
			}
		}
	}

	/**
	 * clear the request group and remove it from the set of request groups
	 */
	public void clear()
	{
		if( requests != null )
		{
			requests.clear();
			// Unregistering happens only if the list exists, so a group that never held a request
			// stays in the master set.
			requestGroups.remove(this);
		}
	}

	/**
	 * Cancel all of the requests in this request group. Returns the number
	 * of requests cancelled successfully.
	 */
	public int cancel()
	{
		/**
		 * Hold onto the count for the return
		 */
		int count=0;

		if( requests != null)
		{
			for( Enumeration enumeration=requests.elements();
			enumeration.hasMoreElements(); )
			{
				PBasedRequest request = (PBasedRequest)enumeration.nextElement();
				// A request whose cancel throws OperationException is not counted, and cancelling
				// continues with the rest.
				try {
					request.cancel();
					count++;
				} catch (OperationException e) {
				}
			}
		}

		return(count);
	}


	public int cancelAndClear()
	{
		// The count is taken before clear, which then empties the group and unregisters it.
		int count = cancel();
		clear();
		return(count);
	}

	/**
	 * Return a count of PBasedRequest objects in the group
	 */
	public int size()
	{
		if( requests != null )
		{
			return(requests.size());

		}
		else
		{
			return(0);
		}

	}

	/**
	 * Return an enumeration of the elements (requests) in the group
	 */
	public Enumeration elements()
	{
		// Returns null rather than an empty enumeration when there are no requests, so callers
		// must check.
		if( requests == null || requests.size() <= 0 )
		{
			return(null);
		}
		else
		{
			return(requests.elements());
		}

	}

	/**
	 * Return the hashCode for this object
	 */
	public int hashCode()
	{
		// This must agree with equals, which compares names and also accepts a String, so a group
		// and its name hash alike.
		return (name.hashCode());
	}

	public String toString()
	{
		return(name);
	}

	private RequestGroup()
	{
	}

	public boolean equals(Object o)
	{
		if ( this == o )
		{				//try fast path first
			return true;			//same objects
		}

		String key=null;

		if( this.getClass() == o.getClass() )
		{
			key=((RequestGroup)o).name;
		}
		else
		{
			// Accepting a String lets the master set find a group directly by its name.
			if ( o instanceof String )
			{
				key=(String)o;
			}
			else
			{
				return false;		//different class or not a string
			}
		}

		if ( name.equals(key) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
