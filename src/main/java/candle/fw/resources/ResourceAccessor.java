package candle.fw.resources;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.Interpreter;
import candle.kjr.util.SingletonManager;

/**
 * A generic accessor that returns information from a resource bundle
 */
public class ResourceAccessor extends AccessorAdapter
{
	static Unit unit = null;

	/**
	 * This single eager instance registers itself with SingletonManager, and make always returns
	 * it.
	 */
	private static ResourceAccessor self = new ResourceAccessor();

	/**
	 * Instances of this class must be obtained by using the
	 * <code>make</code> method
	 */
	private ResourceAccessor()
	{
		Object marker = null;
		SingletonManager.add(this);
	}

	/**
	 * Returns an instance of this class
	 */
	public static Accessor make()
	{
		Object marker = null;
		return self;
	}

	/**
	 * Returns a value for a target
	 * @param targetEntity the target entity being operated on
	 * @param context the context in which the event is invoked
	 */
	public Object getValue(PBased targetEntity, String targetProperty, Object context)
	{
		Object classType = null;
		Object className = null;

		String bundleId = (String)(targetEntity.getProperty("bundleId"));
		String methodName = (String)(targetEntity.getProperty("method"));
		String resourceId = (String)(targetEntity.getProperty("resourceId"));

		Bundle bundle = BundleManager.getBundle(bundleId);

		// The bundle id, method name and resource id all come from the target entity; the named
		// Bundle method is called with resourceId as its only argument, for example getString.
		return Interpreter.invokeMethod("candle.kjr.resource.Bundle", methodName,
			new Object[] { resourceId }, bundle);
	}
}
