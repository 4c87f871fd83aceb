package candle.fw.util;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

/**
 * This class is a helper class for the Affinity class that issues the
 * request for the installed applications.
 */
public class AffinityHelper
{
	static Unit unit = null;

	/**
	 * Gets a snapshot of the map of installed applications
	 */
	public static Array getInstalledApplicationMap()
	{
		Object marker = null;
		Array odiNameArray = null;

		// Issue the request
		try
		{
			// Any failure is ignored, and whatever was collected is passed on: null if the array
			// was never created, or a partial list otherwise.
			PBasedRequest request = RequestFactory.makeRequest("REPORT", 0,
				"REPORT", "kcj.foundodifiles");
			request.execute();
			PBasedTable odiTable = (PBasedTable)(request.getResult());
			odiNameArray = new Array();

			int rows = odiTable.getRowCount();

			for (int i = 0; i < rows; i++)
			{
				String odiName = (String)(odiTable.getCell(i, 0));

				// normalize the ODI name
				odiName = ((String)(odiTable.getCell(i, 1))).toUpperCase();
				String odiAttribute1 = (String)(odiTable.getCell(i, 2));
				String odiAttribute2 = (String)(odiTable.getCell(i, 3));

				odiNameArray.pushBack(odiName);
			}
		}
		catch (Exception e)
		{
		}

		return Affinity.getInstalledApplicationMap(odiNameArray);
	}
}
