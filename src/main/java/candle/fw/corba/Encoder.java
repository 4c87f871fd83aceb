package candle.fw.corba;

import candle.fw.FW_i18n;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyHelper;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;

/**
 * Encoder is a class for converting standard model object properties into
 * CORBA Any values.
 */
public final class Encoder
{
	static Unit unit = null;
	/**
	 * Property name under which makeTypeMarker stores the kind of a PBased; it writes the same
	 * text as a literal, so both must stay equal.
	 */
	private static final String TYPE_MARKER = "TYPE_MARKER";
	private static final String DATA = "$DATA$";

	//***************************************************************************************** objectToAny
	/**
	 * Encodes object typed variables to the appropriate org.omg.CORBA.Any type.
	 *
	 *    	   	   	   	   	   	Java Object Type	Java Primitive Type		Any Built-In Type
	 *
	 *  						String					String					Any.insert_string
	 *  						Boolean					boolean					Any.insert_boolean
	 * 							Double					double					Any.insert_double
	 *  						Float					float					Any.insert_float
	 *   						Integer					int						Any.insert_long
	 *   						Long					long					Any.insert_longlong
	 *  						Character				char					Any.insert_char
	 *  						Byte					byte					Any.insert_octet
	 *  						Short					short					Any.insert_short
	 *
	 * PBased objects, CORBA objects, String[], int[] and Sequence objects are encoded as well.
	 *
	 * @param	o	The object to encode.
	 * @return  the Any value
	 * @throws	NullPointerException	If the object is null.
	 * @throws	BAD_PARAM	If the object type cannot be converted to an Any.
	 */
	public static Any objectToAny(Object o) throws BAD_PARAM
	{
	    Object unused = null;
	    // Null is rejected with NullPointerException, not BAD_PARAM, so callers that skip
	    // properties on BAD_PARAM still fail on a null value.
	    if (o == null)
		throw new NullPointerException();
	    Any any = ORBHolder.orb.create_any();
	    Any rc = any;
	    // PBased is tested first, so a PBased that also implements org.omg.CORBA.Object is encoded
	    // as a property sequence, not as an object reference.
	    if (o instanceof PBased) {
		insert_PBased((PBased) o, rc);
	    } else if (o instanceof String) {
		rc.insert_string(FW_i18n.s2Ascii((String) o));
	    } else if (o instanceof Long) {
		// Long maps to IDL long long because IDL long is 32 bits; Integer below maps to IDL long.
		rc.insert_longlong(((Long) o).longValue());
	    } else if (o instanceof Short) {
		rc.insert_short(((Short) o).shortValue());
	    } else if (o instanceof Integer) {
		rc.insert_long(((Integer) o).intValue());
	    } else if (o instanceof Float) {
		rc.insert_float(((Float) o).floatValue());
	    } else if (o instanceof Double) {
		rc.insert_double(((Double) o).doubleValue());
	    } else if (o instanceof Boolean) {
		rc.insert_boolean(((Boolean) o).booleanValue());
	    } else if (o instanceof Character) {
		rc.insert_char(((Character) o).charValue());
	    } else if (o instanceof Byte) {
		// IDL octet is unsigned: the byte bits pass unchanged, so (byte) -1 is read as 255 by a
		// receiver that treats octets as unsigned.
		rc.insert_octet(((Byte) o).byteValue());
	    } else if (o instanceof org.omg.CORBA.Object) {
		rc.insert_Object((org.omg.CORBA.Object) o);
	    } else if (o instanceof String[]) {
		StringSequenceHelper.insert(rc, (String[]) o);
	    } else if (o instanceof int[]) {
		IntegerSequenceHelper.insert(rc, (int[]) o);
	    } else if (o instanceof Sequence) {
		// Each element is encoded through objectToAny; one unsupported element fails the whole
		// sequence with BAD_PARAM, and a null element throws NullPointerException.
		AnySequenceHelper.insert(rc, (Any[]) mapElementsToSequence((Sequence) o));
	    } else {
		// Any other type, including arrays other than String[] and int[], is rejected here.
		throw new BAD_PARAM("Unable to convert Object argument to CORBA.Any type");
	    }
	    return rc;
	}

	//****************************************************************************************** insert_PBased
	/**
	 * Maps the PBased properties to a property sequence. Note: properties whose values
	 * cannot be converted to an Any are skipped, and a PBased without a type marker is
	 * inserted as an empty property sequence.
	 *
	 * @param	pBased	The PBased object to be inserted into a Any object.
	 * @param	anyVal	The Any receiving the PBased object.
	 * @see PropertySequenceHelper
	 */
	public static void insert_PBased(PBased pBased, Any anyVal) throws BAD_TYPECODE
	{
		Object unused = null;

		Vector pVector = new Vector();
		// Only PBasedModel, PBasedList and PropertySet get a marker; the marker is always element
		// 0 of the sequence.
		Property pType = makeTypeMarker(pBased);
		if (pType != null)
			pVector.addElement(pType);
		// A PBased of any other kind is sent as an empty property sequence and none of its
		// properties are read.
		if (pVector.size() == 0) {
			PropertySequenceHelper.insert(anyVal, new Property[0]);
			return;
		}
		Enumeration hits = pBased.propertyNames();
		Object value = null;
		boolean hitsEnd = false;
		// A BAD_PARAM ends the inner loop; the outer loop resumes the same enumeration, so only
		// the failing property is dropped and the rest are still encoded.
		while (!hitsEnd) {
			try {
				while (hits.hasMoreElements()) {
					String property = (String) hits.nextElement();
					value = pBased.getProperty(property);
					pVector.addElement(new Property(property, objectToAny(value)));
				}
			}

			//thrown when a property value cannot be converted to an Any; the property is skipped
			catch (BAD_PARAM e) {
			}
			// A NullPointerException from a null property value is not caught here and aborts the
			// whole insert.
			if (!hits.hasMoreElements())
				hitsEnd = true;
		}

		//Containers are encoded as a list of property sequences, one per element
		Object sequenceList = mapElementsToSequence(pBased);
		//Note: A null sequenceList does not necessarily indicate an error.
		if (sequenceList == null) {
			// Used for PBasedModel and PropertySet: the type marker followed by every property
			// that could be encoded.
			Property[] propertyArray = new Property[pVector.size()];
			for (int i = 0; i < propertyArray.length; i++) {
				propertyArray[i] = (Property) pVector.elementAt(i);
			}
			PropertySequenceHelper.insert(anyVal, propertyArray);
		} else {
			ORBHolder.orb.create_any();
			// For containers pVector is not written; the Any holds only the per-element property
			// sequences.
			PropertySequenceListHelper.insert(anyVal, (Property[][]) sequenceList);
		}
	}

	//*************************************************************************************** makeTypeMarker
	private static Property makeTypeMarker(PBased e)
	{
		Object unused = null;
		Property type = null;
		if (e instanceof PBasedModel) {
			Any typeAny = ORBHolder.orb.create_any();
			typeAny.insert_string("PBasedModel");
			type = new Property("TYPE_MARKER", typeAny);
		} else if (e instanceof PBasedList) {
			Any typeAny = ORBHolder.orb.create_any();
			typeAny.insert_string("PBasedList");
			type = new Property("TYPE_MARKER", typeAny);
		} else if (e instanceof PropertySet) {
			Any typeAny = ORBHolder.orb.create_any();
			typeAny.insert_string("PropertySet");
			type = new Property("TYPE_MARKER", typeAny);
		}

		return type;
	}

	//***************************************************************************** mapPBasedToAnySequence
	/**
	 * Maps the Single Sequence Properties of a PBased to an Any sequence.
	 *
	 * @param	pBased	The PBased object to be inserted into a Property sequence.
	 * @return propertiesAny	The PBased object in Any form.
	 */
	public static Any[] mapPBasedToAnySequence(PBased pBased) throws BAD_TYPECODE
	{
		Object unused = null;
		if (pBased == null)
			throw new IllegalArgumentException();

		Any[] propertiesAny = null;
		Object value = null;
		if (pBased.propertyCount() == 0)
			propertiesAny = new Any[0];
		else {

			//allocate Any sequence for PBased properties
			int j = 0;
			// The array is sized by propertyCount(), so propertyNames() must yield exactly that
			// many names or the loop runs past the end or leaves null slots.
			propertiesAny = new Any[pBased.propertyCount()];
			PBased object = null;
			Object property = null;
			for (Enumeration propertyNames = pBased.propertyNames(); propertyNames.hasMoreElements(); j++) {
				property = propertyNames.nextElement();
				value = pBased.getProperty((String) property);
				Any anyTemp = ORBHolder.orb.create_any();
				// Each property is wrapped in its own Any; unlike insert_PBased, no type marker is
				// added and a BAD_PARAM from any value propagates.
				PropertyHelper.insert(anyTemp, new Property((String) property, //name
						objectToAny(value) //value
				));
				propertiesAny[j] = anyTemp;
			}
		}
		return propertiesAny;
	}

	//************************************************************************** mapPBasedToPropertySequence
	/**
	 * Maps the Single Sequence Properties of a PBased to a Property sequence.
	 *
	 * @param	pBased	The PBased object to be inserted into a Property sequence.
	 * @return propertySpec	The PBased object in Property[] form.
	 */
	public static Property[] mapPBasedToPropertySequence(PBased pBased) throws BAD_TYPECODE
	{
		Object unused = null;
		if (pBased == null)
			throw new IllegalArgumentException();

		Property[] propertySpec = null;
		Object value = null;
		if (pBased.propertyCount() == 0)
			propertySpec = new Property[0];
		else {

			//allocate Property sequence for PBased properties
			int j = 0;
			// Same sizing rule as mapPBasedToAnySequence: one slot per counted property, filled in
			// enumeration order.
			propertySpec = new Property[pBased.propertyCount()];
			PBased object = null;
			Object property = null;
			for (Enumeration propertyNames = pBased.propertyNames(); propertyNames.hasMoreElements(); j++) {
				property = propertyNames.nextElement();
				value = pBased.getProperty((String) property);
				propertySpec[j] = new Property((String) property, objectToAny(value));
			}
		}
		return propertySpec;
	}

	//***************************************************************************************** mapElementsToSequence()
	/**
	 * Maps the elements of a PBased container to a list of property sequences.
	 *
	 * @param	pBased	The PBased object whose elements are mapped.
	 * @return sequence	A Property[][] for containers, otherwise null.
	 */
	private static Object mapElementsToSequence(PBased pBased) throws BAD_TYPECODE
	{
		Object unused = null;
		Object sequence = null;

		// PropertySet is tested before PBasedContainer, so a PropertySet is never treated as a
		// container; only containers produce a non-null result.
		if (pBased instanceof PropertySet)
			sequence = null;
		else if (pBased instanceof PBasedContainer)
			sequence = mapElementsToSequence((PBasedContainer) pBased);
		else if (pBased instanceof PBasedModel)
			sequence = null;
		return sequence;
	}

	//******************************************************************************* mapElementsToSequence()
	private static Object mapElementsToSequence(PBasedContainer pBased) throws BAD_TYPECODE
	{
		Object unused = null;
		// One row per element, sized by size(); the enumeration must not yield more elements than
		// that.
		Property[][] properties = new Property[pBased.size()][];
		Enumeration elements = pBased.elements();
		int i = 0;
		while (elements.hasMoreElements()) {
			Object o = elements.nextElement();
			// A non-PBased element leaves a null row, but i still advances so rows stay aligned
			// with element positions.
			if (o instanceof PBased)
				properties[i] = mapPBasedToPropertySequence((PBased) o);
			i++;
		}
		return properties;
	}

	//******************************************************************************** mapElementsToSequence()
	private static Object mapElementsToSequence(Sequence s) throws BAD_TYPECODE
	{
		Object unused = null;
		//create the Any sequence of correct length
		Any[] sequence = new Any[s.size()];
		// An empty Sequence yields a zero-length array, not null.
		if (s.size() > 0) {
			sequence = new Any[s.size()];
			Object o = null;
			int i = 0;
			for (Enumeration e = s.elements(); e.hasMoreElements(); i++) {
				o = e.nextElement();
				sequence[i] = objectToAny(o);
			}
		}
		return sequence;
	}
}
