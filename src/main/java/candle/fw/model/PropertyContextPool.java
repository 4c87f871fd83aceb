/*
 * Keeps a stack of named property contexts in a singly linked list, pushing new contexts at the
 * front so lookups reach the most recently added ones first. getProperty walks the list front to
 * back and returns the first non-null value, optionally filtering by a "type:" prefix. Named
 * bookmark contexts mark positions so that pushContexts, popContexts and peekContexts can move or
 * copy everything down to a mark, and beginFrame/popFrame use a fixed bookmark name for nested
 * frames. evaluate resolves the symbols of an expression through getProperty.
 */
package candle.fw.model;

import candle.fw.functions.FunctorMgr;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.util.ConditionalEnumerationFix;
import candle.fw.util.EvaluatorSymbolAdapter;
import candle.fw.util.VParseEvaluator;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.BindSecondPredicate;
import com.objectspace.jgl.predicates.EqualTo;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Enumeration;

/**
 *	Class:		PropertyContextPool, a stack of property contexts
 *				searched front to back for property values.
 */
public class PropertyContextPool implements Model {

	static Unit unit = null;

	/**
	 * Character that wraps a property reference such as "$a.b$"; trimBrackets and
	 * isSubstitutableProperty both test for it.
	 */
	public static char DELIMITER = '$';

	public static final String TYPE_BOOKMARK_ID="kfw.PropertyContextPoolBookmark";

	public static final String BEGIN_FRAME="kfw.PropertyContextPool.beginFrame";

	/**
	 *	Inner class:		PropertyContext
	 */
	public static final class PropertyContext implements Serializable {
		/**
		 * Name given by the constructors that take no name, so all such contexts compare equal to
		 * one another.
		 */
		private static final String DEFAULT_NAME="UNNAMED";
		private String name;
		private PBased properties;
		private static final long serialVersionUID = 0x40000L;

		/**
		 * The name-only and no-arg constructors leave properties null; getProperty skips such
		 * contexts.
		 */
		public PropertyContext(String name, PBased properties) {
			super();
			if(name == null || properties == null)
				throw new NullPointerException();
			this.name = name;
			this.properties = properties;
		}		

		public PropertyContext(String name) {
			super();
			if(name == null)
				throw new NullPointerException();
			this.name = name;
		}		

		public PropertyContext(PBased properties) {
			super();
			if(properties == null)
				throw new NullPointerException();
			name = DEFAULT_NAME;
			this.properties = properties;
		}	

		public PropertyContext() {
			super();
			name = DEFAULT_NAME;
		}		

		public String getName() {
			return(this.name);
		}

		public PBased getProperties() {
			return(this.properties);
		}

		public PBased getProperties(PBasedTree dst, Object src, BinaryPredicate checker, UnaryPredicate requestor) {
			PBased properties = null;

			// Delegates to ObjectTypeMgr with this context's properties, which must be Typed or
			// the cast throws ClassCastException.
			properties = (PBased) ObjectTypeMgr.getProperties(dst, src, (Typed) this.properties, checker, requestor);
			return(properties);
		}

		public void setProperties(PBased properties) {
			this.properties = properties;
		}

		/**
		 * Equality and hashCode use only the name, so bookmarks, removeContext and findContext can
		 * match contexts by building a fresh probe with the same name.
		 */
		public boolean equals(Object obj) {
			boolean result = false;
			if(this == obj)
				result = true;
			else if(obj != null && getClass() == obj.getClass()) {
				PropertyContext candidate = (PropertyContext)obj;
				if(candidate.name.equals(name))
					result = true;
			}
			return(result);
		}

		public int hashCode() {
			return(name.hashCode());
		}
	}// end inner class

	private SList contextPool;
	private static final long serialVersionUID = 0x40000L;

	public PropertyContextPool() {
		super();
		contextPool = null;
		contextPool = new SList();
	}

	/**
	 * Non-PBased elements are skipped. Each accepted element is pushed at the front, so the last
	 * one in the sequence ends up first and is searched first.
	 */
	public PropertyContextPool(Sequence contexts) {
		super();
		contextPool = null;
		if(contexts == null) {
			throw new NullPointerException();
		}
		contextPool = new SList();
		for (Enumeration v = contexts.elements(); v.hasMoreElements(); ) {
			Object o;
			o = null;
			o = v.nextElement();
			if(o instanceof PBased) {
				contextPool.pushFront(new PropertyContext((PBased)o));
			}
		}
	}

	public PropertyContextPool(Object[] contexts) {
		this(new Array(contexts));
	}

	public PropertyContextPool(PropertyContextPool src) {
		super();
		contextPool = null;
		copy(src, true);
	}

	public PropertyContextPool(PropertyContextPool src, boolean deep) {
		super();
		contextPool = null;
		copy(src, deep);
	}

	public Object evaluate(String expression) throws ParseException {
		EvaluatorSymbolAdapter symbols = null;
		VParseEvaluator parser = null;
		Object resultValue = null;

		if(expression != null) {
			symbols = new EvaluatorSymbolAdapter() {

				public Object getValue(String name) {
					Object value = null;

					// A quoted symbol such as 'a.b' has its first and last characters removed
					// before lookup.
					if( name.charAt(0) == '\'' )
						name = name.substring(1, name.length() - 1);
					try {
						value = PropertyContextPool.this.getProperty(name);
						// A missing property evaluates as an empty string, while a lookup that
						// throws yields null.
						if(value == null)
							value = "";
					} catch(Exception e) {
						value = null;
					}
					return(value);
				}

				public void setValue(String name, Object value) {
				}

				public Class getType(String name) {
					Class typeClass = null;
					Object value = getValue(name);

					if(value != null)
						typeClass = value.getClass();
					return(typeClass);
				}

			};
			parser = new VParseEvaluator(symbols, FunctorMgr.getManager());
			parser.setExpression(expression);
			try {
				resultValue = null;
				parser.parse();
				resultValue = parser.getResult();
			} catch(Exception e) {
				// Every parser failure is reported as the same ParseException at offset 0. The
				// original cause is dropped.
				throw(new ParseException("Syntax Error", 0));
			}
		}
		return(resultValue);
	}

	/**
	 * Strips one surrounding DELIMITER pair only when no delimiter is left inside. "$a.b$" gives
	 * "a.b", but "$a$b$" and "x" come back unchanged, including any whitespace that was not
	 * trimmed.
	 */
	public String trimBrackets(String pattern) {
		String value = null;

		value = pattern;
		if(pattern != null && pattern instanceof String) {
			pattern = pattern.trim();
			if(pattern.length() > 1 &&
				pattern.charAt(0) == DELIMITER && pattern.charAt(
						pattern.length() - 1) == DELIMITER) {
				pattern = pattern.substring(1, pattern.
				length() - 1);
				if(pattern.indexOf(DELIMITER) == -1)
					value = pattern;
			}
		}
		return(value);
	}

	/**
	 * True when the string holds at least two delimiters anywhere. For example, "a$b$c" is true
	 * and "$a" is false.
	 */
	public static boolean isSubstitutableProperty(Object value) {
		boolean result = false;
		int i = -1;

		if(value != null && value instanceof String) {
			String property = (String) value;
			if((i = property.indexOf(DELIMITER)) != -1)
				if(property.indexOf(DELIMITER, i + 1) != -1)
					result = true;
		}
		return(result);
	}

	public PropertyContext getRootContext() {
		PropertyContext context = null;

		// Returns the front element, which is the most recently pushed context, or null when the
		// pool is empty.
		if(contextPool.size() > 0)
			context = (PropertyContext) contextPool.front();
		return(context);
	}

	public PropertyContext getParentContext(String type) {
		PropertyContext context = null;

		if(type == null)
			throw(new NullPointerException());
		return(context);
	}

	public Object getProperty(String path, Object defaultValue) {
		Object value = null;

		value = getProperty(path);
		if(value == null)
			value = defaultValue;
		return (value);
	}

	public Object getProperty(String path) {
		PropertyContext context = null;
		Typed properties = null;
		Enumeration contexts = null;
		Object value = null;
		String type = null;
		int i = -1;
		String t = null;

		if(path == null)
			throw(new NullPointerException());
		// For example, "$Page:title$" becomes "Page:title", and the first ':' then splits it into
		// type "kfw.Page" and path "title". A type that already contains a dot is used as given.
		path = trimBrackets(path);
		// an optional "type:" prefix restricts the search to contexts of that type
		if((i = path.indexOf(':')) != -1) {
			type = path.substring(0, i);
			path = path.substring(i + 1);
			if(type.indexOf('.') == -1)
				type = "kfw." + type;
		}
		if(contextPool.size() > 0) {
			context = null;
			for (contexts = contextPool.elements(); contexts.hasMoreElements(); ) {
				context = (PropertyContext) contexts.nextElement();
				properties = null; 
				if(context != null && (properties = (Typed)context.getProperties()) != null) {
					t = null;
					if(type != null) {
						// Context types are normalised the same way. A context with no type
						// becomes "kfw.TypeNotFound", so it does not match an ordinary prefix.
						t = properties.getType();
						if(t == null)
							t = "kfw.TypeNotFound";
						else if(t.indexOf('.') == -1)
							t = "kfw." + t;
					}
					// Without a prefix, t stays null and every context with properties is
					// searched. The first non-null value ends the walk.
					if(t == null || (t != null && t.equals(type))) {
						if((value = ObjectTypeMgr.getProperty(properties, path)) != null) {
							return(value);
						} 
					}
				}
			}
		}
		return(value);
	}

	public PBased getProperties(PBasedTree dst, Object src, BinaryPredicate checker, UnaryPredicate requestor) {
		Enumeration contexts = null;

		// Each context's result is discarded; the caller gets src back, cast to PBased.
		for (contexts = elements(); contexts.hasMoreElements(); ) {
			PropertyContext context = (PropertyContext)contexts.nextElement();
			context.getProperties(dst, src, checker, requestor);
		}
		return((PBased)src);
	}

	public void addChildContext(String type, PBased properties) {
		if(type == null || properties == null)
			throw(new NullPointerException());
		contextPool.pushFront(new PropertyContext(type, properties));
	}

	public void pushContext(PropertyContext context) {
		if(context == null)
			throw(new NullPointerException("Required argument 'context' is null"));
		contextPool.pushFront(context);
	}

	/**
	 * popFront is called without a size check, unlike removeChildContext, which returns null on an
	 * empty pool.
	 */
	public PropertyContext popContext() {
		return((PropertyContext)contextPool.popFront());
	}

	public PropertyContext peekContext() {
		return((PropertyContext)contextPool.front());
	}

	public Sequence pushContexts(Sequence storage, String name) {
		return(pushContexts(storage, name, true));
	}

	/**
	 * Moves or copies contexts from the front of storage onto the pool until an element equal to
	 * the bookmark named name is found. When removing, the bookmark is put back into storage. Each
	 * element is pushed at the pool's front, so storage order is reversed. A null name gives a
	 * null mark, so all of storage is transferred.
	 */
	public Sequence pushContexts(Sequence storage, String name, boolean remove) {
		PropertyContext mark;
		Object obj;

		if(storage == null)
			throw(new NullPointerException("Required argument 'contexts' is null"));
		obj = null;
		mark = makeBookmark(name);
		if(remove) {
			while(!storage.isEmpty()) {
				obj = storage.popFront();
				if( obj.equals(mark) ) {
					storage.pushFront(obj);
					break;
				}
				contextPool.pushFront(obj);
			}
		} else for(int i=0; i < storage.size(); i++) {
			obj = storage.at( i );
			if( obj.equals(mark) )
				break;
			contextPool.pushFront(obj);
		}
		return(storage);
	}

	public void popContexts(String name) {
		PropertyContext mark;

		mark = makeBookmark(name);
		// The contains check keeps a missing bookmark from emptying the pool. A null name pops
		// every context, and otherwise popping stops after the first context whose name equals
		// name.
		if( mark == null || (mark != null && contextPool.contains(mark)) )
			while( !contextPool.isEmpty() && !contextPool.popFront().equals(mark) );
	}

	public Sequence popContexts(Sequence storage, String name) {
		PropertyContext mark;
		Object obj;

		if(storage == null)
			storage = new SList();
		obj = null;
		mark = makeBookmark(name);
		// Popped contexts, including the bookmark, are pushed at the front of storage. The
		// bookmark ends up first and the former top of the pool ends up last.
		if( mark == null || (mark != null && contextPool.contains(mark)) )
			while( !contextPool.isEmpty() ) {
				obj = contextPool.popFront();
				storage.pushFront(obj);
				if( obj.equals(mark) ) {
					break;
				}
			}
		return(storage);
	}

	/**
	 * Same walk as popContexts but leaves the pool unchanged. A null storage gets a new SList.
	 */
	public Sequence peekContexts(Sequence storage, String name) {
		PropertyContext mark;
		Object obj;

		if(storage == null)
			storage = new SList();
		mark = makeBookmark(name);
		if( mark == null || (mark != null && contextPool.contains(mark)) )
			for (Enumeration contexts = contextPool.elements(); contexts.hasMoreElements(); ) {
				obj = contexts.nextElement();
				storage.pushFront(obj);
				if( obj.equals(mark) )
					break;
			}
		return(storage);
	}

	/**
	 * The mark's identity is its name, because PropertyContext equality compares only names. The
	 * property set just records the name, its own class name and TYPE_BOOKMARK_ID.
	 */
	private PropertyContext makeBookmark(String name) {
		PropertyContext mark = null;
		PropertySet p;

		if( name != null ) {
			p = new PropertySet(3);
			p.putProperty("-1022", name);
			p.putProperty("-1021", p.getClass().getName());
			p.putProperty("-1021A", TYPE_BOOKMARK_ID);
			mark = new PropertyContext(name, p);
		}
		return(mark);
	}

	public void pushBookmark(String name) {
		if(name == null)
			throw(new NullPointerException("Required argument 'name' is null"));
		contextPool.pushFront(makeBookmark(name));
	}

	/**
	 * Frames nest. popFrame stops at the front-most BEGIN_FRAME bookmark, so it closes the
	 * innermost open frame.
	 */
	public void beginFrame() {
		pushBookmark( BEGIN_FRAME );
	}

	public void popFrame() {
		popContexts( BEGIN_FRAME );
	}

	public Sequence popFrame(Sequence contexts) {
		return(popContexts(contexts, BEGIN_FRAME));
	}

	public Sequence peekFrame(Sequence contexts) {
		return(peekContexts(contexts, BEGIN_FRAME));
	}

	public PropertyContext removeChildContext() {
		PropertyContext context = null;

		if(contextPool.size() > 0) {
			context = (PropertyContext)contextPool.popFront();
		}
		return(context);
	}

	/**
	 * Passing the pool size as the count removes every context with that name.
	 */
	public int removeContext(String name) {
		return( removeContext(name, contextPool.size()) );
	}

	public int removeContext(String name, int count) {

		if(name == null)
			throw(new NullPointerException());
		if(count <= 0)
			throw(new IllegalArgumentException("count argument not > zero"));
		// The probe matches by name only. The method returns what SList.remove reports for the
		// removal.
		return contextPool.remove(new PropertyContext(name), count);
	}

	public Enumeration findContext(String name) {
		UnaryPredicate p = null;

		if(name == null)
			throw(new NullPointerException());
		// Wraps the elements enumeration in a filter that keeps only contexts equal to a name-only
		// probe.
		p = new BindSecondPredicate(new EqualTo(), new PropertyContext(name));
		return(new ConditionalEnumerationFix(elements(), p));
	}

	public PropertyContext findFirstContext(String name) {
		PropertyContext selected = null;
		Enumeration found = null;

		if(name == null)
			throw(new NullPointerException());
		found = findContext(name);
		if(found != null) {
			// The loop keeps the last match yielded, which is the matching context nearest the
			// back of the pool.
			while(found.hasMoreElements())
				selected = (PropertyContext)found.nextElement();
		}
		return(selected);
	}

	public Enumeration elements() {
		return(contextPool.begin());
	}

	public void copy(PropertyContextPool src, boolean deep) {
		if(src == null)
			throw new NullPointerException();
		if(deep) {
			// A null clone result is replaced by an empty list, so contextPool is never null after
			// copy.
			contextPool = (SList)ObjectCloneHelper.cloneDeep(src.contextPool);
		} else {
			contextPool = (SList)ObjectCloneHelper.cloneShallow(src.contextPool);
		}
		if(contextPool == null)
			contextPool = new SList();
	}

	/**
	 * Shallow copy. Any failure yields null instead of an exception.
	 */
	public Object clone() {
		PropertyContextPool clone = null;
		try {
			clone = (PropertyContextPool) cloneShallow();
		} catch(Exception e) {
		}
		return(clone);
	}

	public Object cloneShallow() throws CloneNotSupportedException {
		PropertyContextPool cloneObj = null;
		try {
			cloneObj = new PropertyContextPool(this, false);
		} catch(Exception e) {
		}
		return(cloneObj);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		PropertyContextPool cloneObj = null;
		try {
			cloneObj = new PropertyContextPool(this, true);
		} catch(Exception e) {
		}
		return(cloneObj);
	}


	public String toString() {
		return(contextPool.toString());
	}

	public boolean equals(Object obj) {
		boolean result=false;
		PropertyContextPool candidate;

		if( this == obj )
			result=true;
		else if( obj == null || getClass() != obj.getClass() )
			result=false;
		else {
			candidate = (PropertyContextPool)obj;
			// Pools are equal when their context lists are equal element by element, and contexts
			// compare by name.
			result = candidate.contextPool.equals(contextPool);
		}
		return(result);
	}

	public int hashCode() {
		return(contextPool.hashCode());
	}

} // end class
