package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

////////////////////////////////////
// Class:  FW_Utility 
//
//  This utility class contains static helper functions
////////////////////////////////////

public class FW_Utility implements KfwIds {

	static Unit unit = null;
	private final static Bundle bundle = KfwBundle.getBundle();

	//format used for parsing/writing STCTTime and CTTime
	//millisecond format used for high resolution CTTime
	private final static SimpleDateFormat	ctFormat=		new SimpleDateFormat("MMddyyyyHHmmss");
	private final static SimpleDateFormat	ctFormatMsec = 	new SimpleDateFormat("MMddyyyyHHmmssSSS");
	public final static String InvalidCTTime =				new String("0000000000000000");
	
	//date formats used throughout
	//if a date format is needed in another locale, modify the bundle entry used to build the related SimpleDateFormat
	public final static SimpleDateFormat dFormatDOW = 		new SimpleDateFormat(bundle.getString("KFW009"));
	public final static SimpleDateFormat dFormat = 			new SimpleDateFormat(bundle.getString("KFW0091"));
	public final static SimpleDateFormat dFormatShort = 	new SimpleDateFormat(bundle.getString("KFW0092"));
	public final static SimpleDateFormat dFormatShortMsec = new SimpleDateFormat(bundle.getString("KFW0093"));

	public final static Pair FONT_PLAIN =				new Pair(bundle.getString("FONT_PLAIN"), new Integer(Font.PLAIN));
	public final static Pair FONT_BOLD =				new Pair(bundle.getString("FONT_BOLD"), new Integer(Font.BOLD));
	public final static Pair FONT_ITALIC =				new Pair(bundle.getString("FONT_ITALIC"), new Integer(Font.ITALIC));
	public final static Pair FONT_BOLDITALIC =			new Pair(bundle.getString("FONT_BOLDITALIC"), new Integer(Font.BOLD | Font.ITALIC));
	
	public final static Pair[] FONT_STYLE_LIST = { FONT_PLAIN,FONT_BOLD,FONT_ITALIC,FONT_BOLDITALIC };

	public final static int FontStylePlain = 0;
	public final static int FontStyleBold = 1;
	public final static int FontStyleItalic = 2;
	public final static int FontStyleBoldItalic = 3;

	public final static String[] FONT_STYLE_MAP = { "plain", "bold", "italic", "bolditalic" };

	//used by dateStringFromCTTime to determine how the date string is returned
	public final static int DATE_USE_DAY_OF_WEEK =			0;
	public final static int DATE_NO_DAY_OF_WEEK =			1;
	public final static int DATE_NO_DAY_OF_WEEK_SHORT =		2;
	
	/* Static Constants */
	private static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	private static final String NUMERIC = "0123456789"; 
	private static final String SPECIAL = "_";
	private static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
	private static final String ALPHA_NUMERIC_SPECIAL = ALPHA_NUMERIC + SPECIAL;  

	/**
	* cached so it does not get refetched each call
	*/
	private static int SYSTEM_TRAY_OFFSET = -1;

	/**
	 * Parse attempts run in order: the requested or default short format, the short msec format,
	 * the short format, a CT stamp, and finally the default-locale date format. Only a
	 * ParseException from the last attempt reaches the caller.
	 */
	public static Date toDate(String inStr) throws ParseException {
		return toDate(inStr, null, false);
	}

	public static Date toDate(String inStr, String iformat, boolean highresCTTime) throws ParseException {
		Date date = null;
		try {
			SimpleDateFormat ifmt = null;
			if (iformat != null) {
				ifmt = new SimpleDateFormat(iformat);
			}
			else if(highresCTTime){
				ifmt = dFormatShortMsec;
			}
			else{
				ifmt = dFormatShort;
			}
			try {
				date = ifmt.parse(inStr); //format
			} catch (Exception e1) {
				try {
					ifmt = dFormatShortMsec;
					date = ifmt.parse(inStr);//high resolution ct format
				} catch (Exception e2) {
					try {
						ifmt = dFormatShort;
						date = ifmt.parse(inStr);//ct format
					} catch (Exception e3) {
						// This jumps to the outer handler so the CT stamp and locale fallbacks are
						// tried. An invalid iformat pattern also ends up there.
						throw new IllegalArgumentException();
					}
				}
			}

		} catch (Exception e4) {
			try {
				// A null calendar (wrong length or unparseable stamp) throws here and falls
				// through to the locale parse.
				date = calendarFromCTTimeStamp(inStr, highresCTTime).getTime();
			} catch (Exception cale) {
				date = DateFormat.getDateInstance().parse(inStr);
			}
		}

		return date;
	}
	
	/**
	 * sets up the defaults for the Swing ToolTipManager
	 */
	public static void initializeToolTipDefaults(){
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.setInitialDelay(500);
		ttm.setReshowDelay(500);
		ttm.setDismissDelay(Integer.MAX_VALUE);
		ttm.setLightWeightPopupEnabled(false);
		
		FlyoverTipManager ftm = FlyoverTipManager.sharedInstance();
		ftm.setInitialDelay(500);
		ftm.setReshowDelay(500);
		ftm.setDismissDelay(Integer.MAX_VALUE);
	}

	/**
	 * returns a URL based on the current servers port and host. it will replace
	 * the documentbase of the current applet with the value specified in page
	 * and will convert the props to a searchable get string.
	 * @param page - the name of the page to be used
	 * @param props - the props to be searchable within the page
	 */
	public static URL buildSearchableURL(String page, PropertySet props) {
		URL url = null;
		String docBase = CNPAppContextMgr.getSafeApplet().getDocumentBase().toString();
		StringBuffer sb = new StringBuffer(docBase);
		sb.reverse();
		docBase = sb.toString();
		docBase = docBase.substring(docBase.indexOf("/"));
		sb.setLength(0);
		sb.append(docBase);
		sb.reverse();
		// The result always carries a "?", and each property adds "name=value&", leaving a
		// trailing '&'. Property values must be Strings.
		sb.append(page);
		sb.append("?");
		if (props != null && !props.isEmpty()) {
			Enumeration en = props.propertyElements();
			while (en.hasMoreElements()) {
				PropertyElement e = (PropertyElement) en.nextElement();
				sb.append(e.getName());
				sb.append("=");
				sb.append(((String) e.getValue()));
				sb.append("&");
			}
		}
		try {
			String urlstr = sb.toString();
			// Spaces anywhere in the URL, including values, become underscores rather than being
			// encoded. A malformed URL returns null.
			urlstr = urlstr.replace(' ', '_');
			url = new URL(urlstr);
		} catch (Exception mfu) {
		}
		return url;
	}

	/**	
	* parses a ct timestamp and returns a calendar
	* @param ctTimeStamp	: String in CT Time format
	* @return Calendar object whose time equals the timeStamp
	*/
	public static Calendar calendarFromCTTimeStamp(String ctTimeStamp, boolean highresCTTime) {
		//format of STCTTime is:   cyyMMddHHmmssSSS NOTE:  Century is offset by 19
		//							 0  : century minus 19
		//						  	1-2: year
		//							3-4: month
		//							5-6: day
		//							7-8: hour
		//							9-10: min
		//							11-12: sec
		//							13-15: msec

		//start with current calendar
		Calendar cal = Calendar.getInstance();
		String sTimeStamp = null;

		// A null or blank stamp is treated the same as InvalidCTTime.
		if(ctTimeStamp == null || ctTimeStamp.trim().length() == 0)
			ctTimeStamp = new String(InvalidCTTime);
		
		if (ctTimeStamp.equals(InvalidCTTime)){
			try {
				//user shouldnt attempt to make a  01/01/9999 01:01am date so just use that as invalid
				cal.setTime(dFormat.parse("01/01/9999 01:01 AM"));
			} catch (Exception e2) {
			}
			return cal;
		}

		// Any length other than 16 returns null, so callers must handle a null calendar.
		if (ctTimeStamp.length() == 16) {
			String sCentury = null;
			String sYear = null;
			String sMonth = null;
			String sDay = null;
			String sHour = null;
			String sMin = null;
			String sSec = null;
			//Calculate Century
			sCentury = ctTimeStamp.substring(0, 1);
			int centoffset = 0;
			try {
				centoffset = Integer.valueOf(sCentury).intValue();
			} catch (Exception nf) {
			}
			sCentury = String.valueOf(centoffset + 19);
			//Assemble date string for parse
			sYear = ctTimeStamp.substring(1, 3);
			sYear = sCentury + sYear;
			sMonth = ctTimeStamp.substring(3, 5);
			sDay = ctTimeStamp.substring(5, 7);
			sHour = ctTimeStamp.substring(7, 9);
			sMin = ctTimeStamp.substring(9, 11);
			sSec = ctTimeStamp.substring(11, 13);
			sTimeStamp = sMonth + sDay + sYear + sHour + sMin + sSec;

			// When highresCTTime is false, the last three digits are ignored.
			if(highresCTTime){
				sTimeStamp += ctTimeStamp.substring(13, 16);
			}
			try {
				//try with msec, if parse fails, this timestamp is not a highres timestamp
				if(highresCTTime)
					cal.setTime(ctFormatMsec.parse(sTimeStamp));
				else
					cal.setTime(ctFormat.parse(sTimeStamp));
			} catch (Exception e) {
				// This retry only succeeds when the msec digits were not appended. A high-res
				// parse that fails is then reported as null.
				try {
					//if created with highres=true then try non-highres
					cal.setTime(ctFormat.parse(sTimeStamp));
				} catch (Exception e2) {
					cal = null;
				}
			}
		} else {
			cal = null;
		}

		return cal;
	}

	public static String dateStringFromCTTime(String ctTimeStamp, int dateFormatHint) {
		String dateStr = new String("");

		Calendar date = FW_Utility.calendarFromCTTimeStamp(ctTimeStamp, false);

		SimpleDateFormat df = null;
		switch (dateFormatHint) {
			case (DATE_NO_DAY_OF_WEEK_SHORT) :
				df = dFormatShort;
				break;
			case (DATE_USE_DAY_OF_WEEK) :
				df = dFormatDOW;
				break;
			default :
				df = dFormat;
		}

		try {
			dateStr = df.format(date.getTime());
		} catch (Exception e) {
		}

		return dateStr;
	}

	public static String dateStringFromCTTime(String ctTimeStamp, String format, boolean highres) {
		String dateStr = "";

		Calendar date = FW_Utility.calendarFromCTTimeStamp(ctTimeStamp, highres);

		SimpleDateFormat df = new SimpleDateFormat(format);

		try {
			dateStr = df.format(date.getTime());
		} catch (Exception e) {
		}

		return dateStr;
	}

	public static String ctTimeStampFromCalendar(Calendar cal) {
		return ctTimeStampFromDate(cal.getTime(), false);
	}

	public static String ctTimeStampFromCalendar(Calendar cal, boolean highres) {
		return ctTimeStampFromDate(cal.getTime(), highres);
	}

	public static String ctTimeStampFromDate(Date date) {
		return ctTimeStampFromDate(date, false);
	}

	public static String ctTimeStampFromDate(Date date, boolean highresCTTime) {
		//format of date is: MMddyyyyHHmmss
		// where the century digits are offset by 19
		String ctTimeStamp = InvalidCTTime;
		String sTemp = null;

		if(highresCTTime)
			sTemp = ctFormatMsec.format(date);
		else
			sTemp = ctFormat.format(date);

		// Characters 4-5 of MMddyyyy are the century digits, not the year within the century. For
		// example, 07/04/2023 13:05:09 formats as "07042023130509", giving century 20, offset 1
		// and stamp "1230704130509000".
		String sYear = sTemp.substring(4, 6);
		int year = Integer.valueOf(sYear).intValue();
		// Century 99 (years 9900-9999) yields InvalidCTTime. This matches the 01/01/9999 value
		// that calendarFromCTTimeStamp returns for that marker. Only centuries 19 through 28 give
		// a one-digit offset and so a 16-character stamp.
		if (year != 99) {
			StringBuffer sb = new StringBuffer();
			sb.append(String.valueOf(year - 19)).append(sTemp.substring(6, 8)).append(sTemp.substring(0, 2)).append(
				sTemp.substring(2, 4)).append(sTemp.substring(8, 10)).append(
				sTemp.substring(10, 12)).append(sTemp.substring(12, 14));
			if(highresCTTime)
				sb.append(sTemp.substring(14, 17));
			else
				sb.append("000");
			ctTimeStamp = sb.toString();
		}

		return ctTimeStamp;
	}
	
	//Indicates where the given window should be placed (as top-left coordinates)
	public static Point getSuitableLocation(Point initLoc, Dimension dialogSize, Component csrc) {
		/*
		adjusts the user's initial requested location so the dlg fits in the screen size
		(with a bump for the perceived system tray)
		*/
		Point newLocationOrigin = initLoc;

		// With no source component, initLoc is screen coordinates and is shifted in place by the
		// overflow. The bottom edge keeps clear of the system tray offset. For example, with a
		// 768-high screen, offset 50, y 600 and height 200, y becomes 518. The result is not
		// clamped at 0.
		if (csrc == null) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			int right = initLoc.x + dialogSize.width;
			int bottom = initLoc.y + dialogSize.height;
			int sysTrayOffset = getSystemTrayOffset();
			if (right > screenSize.width) {
				int newx = right - screenSize.width;
				initLoc.x -= newx;
			}
			if (bottom > (screenSize.height - sysTrayOffset)) {
				int newy = bottom - (screenSize.height - sysTrayOffset);
				initLoc.y -= newy;
			}
			newLocationOrigin = initLoc;
		} else {

			//traverse upwards to root component and see if size bigger than current component
			//if so, reposition component to fit in parent
			Component parent = SwingUtilities.getRoot(csrc);

			if (parent != null) {
				int newx = -1;
				int newy = -1;

				Rectangle b = parent.getBounds();// preferred size not right after browser is started

				Point pInParent = SwingUtilities.convertPoint(csrc, initLoc, parent);
				// If the dialog plus a 10-pixel margin would pass the root's edge, it flips to the
				// other side of the point. A flip that would go negative keeps the original
				// coordinate.
				if ((pInParent.x + dialogSize.width + 10) > b.width) {
					newx = pInParent.x - dialogSize.width;
				} else {
					newx = pInParent.x;
				}
				if ((pInParent.y + dialogSize.height + 10) > b.height) {
					newy = pInParent.y - dialogSize.height;
				}
				if (newx >= 0)//modify original incremental offset
					pInParent.x = newx;
				if (newy >= 0)
					pInParent.y = newy;
				newLocationOrigin = pInParent;

				// Coordinates go from root to csrc to screen so the screen-fit pass can run, then
				// back to csrc coordinates, which is what the caller receives.
				newLocationOrigin = SwingUtilities.convertPoint(parent, newLocationOrigin, csrc);
				//got pt in csrc, convert to screen coords
				SwingUtilities.convertPointToScreen(newLocationOrigin, csrc);
				//now update location with dlg w/h to ensure its fully displayed
				newLocationOrigin = getSuitableLocation(newLocationOrigin, dialogSize, null);

				//get back into parent coords to layout comps
				SwingUtilities.convertPointFromScreen(newLocationOrigin, csrc);
			}

		}
		return newLocationOrigin;
	}

	private static int getSystemTrayOffset(){
		// -1 means not yet read. The property is read once per class load. A negative or
		// non-numeric value gives 0, and an absent property gives 50.
		if (SYSTEM_TRAY_OFFSET == -1 ){
			String systemTrayOffsetStr;
			if ((systemTrayOffsetStr = CNPGlobalAppContext.getProperty("cnp.systemtray.offset")) != null){
				try {
					int offset = new Integer(systemTrayOffsetStr).intValue();
					if (offset >= 0)
						SYSTEM_TRAY_OFFSET = offset;
					else 
						SYSTEM_TRAY_OFFSET = 0;
				} catch (NumberFormatException nfe) {
					SYSTEM_TRAY_OFFSET = 0;
				}
			}
			else 
				SYSTEM_TRAY_OFFSET = 50;// default value
		}
		return SYSTEM_TRAY_OFFSET;
	}
	
	public static Point getCenteredDialogOrigin(Dimension target, Dimension newDialog){
		Point orig = new Point();
		int newx;
		int newy;
		
		// The origin stays (0,0) unless the target is strictly larger in both dimensions. For
		// example, an 800x600 target and a 300x200 dialog give (250,200).
		if ( (target.height > newDialog.height) && (target.width > newDialog.width) ){
			newx = (target.width - newDialog.width) / 2 ;
			newy = (target.height - newDialog.height) / 2;
			orig.x = newx;
			orig.y = newy;
		}

		return orig;
	}
	
	public static boolean pointOverLabelImage(JLabel label, Rectangle rend, Point p){
		boolean result = false;
		
		Icon icon = label.getIcon();
		if (icon != null){
			// This assumes the icon is drawn at the top-left of rend. Right and bottom bounds are
			// exclusive.
			if (p.x >= rend.x && p.x < (rend.x + icon.getIconWidth())
				&& p.y >= rend.y && p.y < (rend.y + icon.getIconHeight())) 
				result = true;
		}
		
		return result;
	}
	
	public static Point getLabelImagePoint(JLabel label, Rectangle rend){
		Point result = null;
		
		Icon icon = label.getIcon();
		if (icon != null){
			result = new Point(rend.getLocation());
			// This is the left edge at the icon's vertical middle, or null when the label has no
			// icon.
			result.y += icon.getIconHeight() / 2;
		}
		
		return result;
	}
	
	/**
	 * In these check methods, true means a difference was found. Sequences of different sizes
	 * always differ.
	 */
	public static boolean checkSequence(Sequence s1, Sequence s2){
		boolean exceptionThrown = true;
		
		if (s1.size() == s2.size()){
			exceptionThrown = false;
			Object obj1;
			Object obj2;
			Enumeration e1 = s1.elements();
			Enumeration e2 = s2.elements();
			
			while (e1.hasMoreElements()){
				obj1 = e1.nextElement();
				obj2 = e2.nextElement();
				exceptionThrown = checkObjectType(obj1,obj2);
				if (exceptionThrown)
					break;
			}
		}
		
		return exceptionThrown;
	}
	
	public static boolean checkPBased(PBased obj1, PBased obj2){
		boolean exceptionThrown = false;
		PBased src;
		PBased tar;

		// Iteration is over the set with more properties, so a name missing from the other set
		// counts as a difference.
		if (obj1.propertyCount() >= obj2.propertyCount()){
			src = obj1;
			tar = obj2;
		}
		else {
			src = obj2;
			tar = obj1;
		}

		Enumeration e = src.propertyElements();

		while (e.hasMoreElements()){
			PropertyElement pe = (PropertyElement) e.nextElement();
			if (tar.containsProperty(pe.getName())){
				PropertyElement peTar = tar.getPropertyElement(pe.getName());
				exceptionThrown = checkObjectType(pe.getValue(), peTar.getValue());
			}
			else exceptionThrown = true;
			
			//stop looking if a difference has already been found
			if (exceptionThrown) break;
		}
		
		return exceptionThrown;
	}
	
	public static boolean checkObjectType(Object obj1, Object obj2){
		boolean exceptionThrown = false;
		int type = 0;
		
		if ((obj1 instanceof Sequence) && (obj2 instanceof Sequence)){//if both are sequences
			exceptionThrown = checkSequence((Sequence) obj1, (Sequence)obj2);
		}
		else if ((obj1 instanceof PBased) && (obj2 instanceof PBased)){
			exceptionThrown = checkPBased((PBased) obj1, (PBased)obj2);
		}
		else
			exceptionThrown = checkObject(obj1,obj2);
		
		return exceptionThrown;
	}
	
	public static boolean checkObject(Object obj1, Object obj2){
		boolean exceptionThrown = false;
		
		if (obj1.getClass().equals(obj2.getClass())){
			// here is where we check objects for differences
			
			//if string
			if (obj1 instanceof String){
				String str1 = (String)obj1;
				String str2 = (String)obj2;
				// Strings are compared with surrounding whitespace ignored.
				exceptionThrown = !(str1.trim().equals(str2.trim()));
			}	
			else if (obj1 instanceof Object[]){
				Object[] obj1Arr = (Object[]) obj1;
				Object[] obj2Arr = (Object[]) obj2;
				if (obj1Arr.length == obj2Arr.length){
					for (int i = 0; i < obj1Arr.length; i++){
						exceptionThrown = checkObjectType(obj1Arr[i], obj2Arr[i]);
						if (exceptionThrown) break;
					}
				}
				else exceptionThrown = true;
			}
			else if (obj1 instanceof Vector){
				Vector v1 = (Vector) obj1;
				Vector v2 = (Vector) obj2;
				if (v1.size() == v2.size()){
					for (int i = 0; i < v1.size(); i++){
						exceptionThrown = checkObjectType(v1.elementAt(i), v2.elementAt(i));
						if (exceptionThrown) break;
					}
				}
				else exceptionThrown = true;
			}
			else if (obj1 instanceof Array){
				Array a1 = (Array) obj1;
				Array a2 = (Array) obj2;
				if (a1.size() == a2.size()){
					for (int i = 0; i < a1.size(); i++){
						exceptionThrown = checkObjectType(a1.at(i), a2.at(i));
						if (exceptionThrown) break;
					}
				}
				else exceptionThrown = true;
			}
			else {
				exceptionThrown = !obj1.equals(obj2);
			}
		}
		else exceptionThrown = true;

		
		return exceptionThrown;
	}
	
	/**
	 *   validate object name according to following requirements
	 *   1-31 ALPHANUMERIC characters in length with special character _ can be used in intermediate characters.
	 */
	public static boolean validateObjectName(String objectName) {
		boolean validObj = false;
		// Check for null or empty value
		if (objectName != null && objectName.length() > 0 && objectName.length() < 32) {
			objectName = objectName.toUpperCase();
			int len = objectName.length();
			if (ALPHA.indexOf(objectName.charAt(0)) >= 0) {
				//make sure all but the first and last character are alphanumeric or _
				validObj = true;
				for (int i = 1; i < len - 1; i++) {
					if (ALPHA_NUMERIC_SPECIAL.indexOf(objectName.charAt(i)) < 0) {
						validObj = false;
						break;
					}
				}
				//if last char is alphanumeric, then valid OKname, return true, else return false
				if (ALPHA_NUMERIC.indexOf(objectName.charAt(len - 1)) >= 0) {}
				else
					validObj = false;
			}
		}

		return validObj;
	}

	/**
	 *   Method to create a text collator based on the default locale.
	 *   The purpose is to create a collator that will ignore case.
	 */
	public static Collator makeIgnoreCaseCollator() {
		Collator texColl = null;
		texColl = Collator.getInstance();
		// PRIMARY strength ignores case and also accent differences.
		texColl.setStrength(Collator.PRIMARY);
		return texColl;
	}

	public static String[] getFontNames() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getAvailableFontFamilyNames();
	}

	public static Pair[] getFontStyles() {
		// The shared static arrays are returned, so changes by a caller are seen everywhere. Entry
		// order matches FontStylePlain through FontStyleBoldItalic and FONT_STYLE_MAP.
		return FONT_STYLE_LIST;
	}

	public static String[] getFontStyleMap() {
		return FONT_STYLE_MAP;
	}

	public static void resizeTableColumns(JTable table, int minColumnLength) {
		TableCellRenderer cellRenderer = null;
		TableCellRenderer headerRenderer = null;
		JLabel l = null;
		Component c = null;
		int rows = table.getRowCount();

		TableColumnModel tcm = table.getColumnModel();
		int columns = tcm.getColumnCount();
		ImageIcon icon;
		int colWidth = 0;
		int preferredWidth = 0;
		int hdrWidth = 0;
		Font f = table.getFont();
		FontMetrics fm;

		boolean doResize = false;

		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < columns; i++) {
			//get column and header rendererer
			TableColumn tc = tcm.getColumn(i);
			cellRenderer = tc.getCellRenderer();
			headerRenderer = tc.getHeaderRenderer();

			// initialize column width and preferredWidth with header width
			colWidth = 0;
			if (headerRenderer != null)
				c =
					headerRenderer.getTableCellRendererComponent(
						table,
						tc.getHeaderValue(),
						false,
						false,
						0,
						i);
			else {
				// Without a header renderer, the header value must be non-null.
				l = new JLabel(tc.getHeaderValue().toString().trim());
				l.setFont(f);
				c = l;
			}

			fm = c.getFontMetrics(c.getFont());

			sb.setLength(0);
			if (c instanceof JLabel) {
				sb.append(((JLabel) c).getText().trim());
				preferredWidth = ((JLabel) c).getPreferredSize().width;
			} else {
				sb.append(c.toString().trim());
				preferredWidth = c.getWidth();
			}
			// A minColumnLength of 0 or less disables truncation. Otherwise the text is cut to
			// that many characters plus "...".
			if (minColumnLength > 0 && sb.length() > minColumnLength) {
				sb.setLength(minColumnLength);
				sb.append("...");
			}
			hdrWidth = fm.stringWidth(sb.toString());
			if (preferredWidth > colWidth)
				colWidth = preferredWidth;

			//check each row for preferred column widths
			for (int j = 0; j < rows; j++) {

				Object cell = table.getValueAt(j, i);
				if (cell != null) {
					//if no renderer, make new label and setfont to table font since we will using this for font metrics
					if (cellRenderer != null)
						c =
							cellRenderer.getTableCellRendererComponent(
								table,
								cell,
								false,
								false,
								j,
								i);
					else {
						c = new JLabel(cell.toString());
						((JLabel) c).setFont(f);
					}

					fm = c.getFontMetrics(c.getFont());

					sb.setLength(0);
					sb.append((c instanceof JLabel) ? ((JLabel) c).getText().trim() : c.toString().trim());
					//can only limit in terms of characters
					if (minColumnLength > 0 && sb.length() > minColumnLength) {
						sb.setLength(minColumnLength);
						sb.append("...");
					}
					//set header width to this len in chars
					hdrWidth = Math.max(hdrWidth, fm.stringWidth(sb.toString()));

					if (c instanceof JLabel) {
						JLabel pl = (JLabel) c;
						String s = pl.getText().trim();
						// Cells whose label or button text is empty do not enable resizing.
						if (s.length() > 0) {
							doResize = true;
							preferredWidth = pl.getPreferredSize().width;
							// Icons on label or button renderers must be ImageIcons, or this cast
							// fails.
							icon = (ImageIcon) pl.getIcon();
							if (icon != null)
								preferredWidth += icon.getIconWidth();
						}
					} else if (c instanceof JButton) {
						JButton btn = (JButton) c;
						String s = btn.getText().trim();
						if (s.length() > 0) {
							doResize = true;
							preferredWidth = btn.getPreferredSize().width;
							icon = (ImageIcon) btn.getIcon();
							if (icon != null)
								preferredWidth += icon.getIconWidth();
						}
					} else if (c != null) {
						preferredWidth = c.getPreferredSize().width;
						doResize = true;
					}
					if (preferredWidth > colWidth)
						colWidth = preferredWidth;
				}
			}

			//widen column, limited to the measured text width plus padding
			if (doResize && (colWidth > tc.getWidth())) {
				if (colWidth > hdrWidth)
					colWidth = hdrWidth;
				colWidth += 10;//add pad
				tc.setPreferredWidth(colWidth);
				tc.setWidth(colWidth);
			}
		}
	}
}
