/*
 * Converts points and sizes between screen pixels and a fixed 1000 by 1000 world grid, using
 * per-axis scale factors computed once from the screen size at class load.
 */
package candle.fw.pres;

import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

public class DeviceMap
{
	static Unit unit = null;
	
	public interface WorldDim
	{
		public static final float x = 1000f;
		public static final float y = 1000f;
	}
	public static Dimension deviceDim = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * For example, a 1920 by 1080 screen gives 1000/1920 ≈ 0.52 world units per pixel across, so
	 * pixel (960, 540) maps to world (500, 500).
	 */
	public static float scaleToWorld_x = WorldDim.x/deviceDim.width;
	public static float scaleToWorld_y = WorldDim.y/deviceDim.height;
	public static float scaleToDev_x = deviceDim.width/WorldDim.x;
	public static float scaleToDev_y = deviceDim.height/WorldDim.y;
	
	public static Point deviceToWorld(Point pt)
	{
		// The int casts truncate toward zero, so a round trip can lose a unit: on that screen
		// world x 1 becomes pixel 1, then world 0.
		return new Point((int)(pt.x * scaleToWorld_x), (int)(pt.y * scaleToWorld_y));
	}

	public static Point worldToDevice(Point pt)
	{
		return new Point((int)(pt.x * scaleToDev_x), (int)(pt.y * scaleToDev_y));
	}

	public static Dimension deviceToWorld(Dimension dim)
	{
		return new Dimension((int)(dim.width * scaleToWorld_x), (int)(dim.height * scaleToWorld_y));
	}

	public static Dimension worldToDevice(Dimension dim)
	{
		return new Dimension((int)(dim.width * scaleToDev_x), (int)(dim.height * scaleToDev_y));
	}
	
	public static int scale(int x, float scale)
	{
		return (int)(x * scale);
	}
	
}
