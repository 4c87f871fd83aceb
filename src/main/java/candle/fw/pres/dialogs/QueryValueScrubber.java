package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.kjr.trace.Unit;

import java.text.DecimalFormat;

/**
 * This parm scrubber will scale specified attribute values based on the
 * attribute scale value.
 *
 */
public class QueryValueScrubber
implements ExpressionHelper.ExpressionScrubber
{

static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat() ;
/**
 * The separator comes from the default locale and is read once, when the class loads. A value
 * written with any other separator is handled as if it had no separator.
 */
static final char decimalSep = DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();

static        Unit         unit = null ;

    /**
     * At most one of these is true, because doScale and doUnscale clear the other flag when they
     * set their own.
     */
    boolean scale, unscale;

    // removes single quotes surrounding a character or string value
    boolean stripQuotes = false;


public    QueryValueScrubber() {
	super() ;

        unscale = scale = false;
        }

    /**
     * Shall we preform scaling if possible?
     */
public void doScale( boolean scale ) {
        this.scale = scale;
        if( scale ) unscale = false;
        }

    /**
     * Shall we preform unscaling if possible?
     */
public void doUnscale( boolean unscale ) {
        this.unscale = unscale;
        if( unscale ) scale = false;
        }

    /**
     * Don't do either scaling or unscaling.
     */
public void setNoScale() {
        unscale = scale = false;
        }

    /**
     * Should quotes be stripped out of values?
     */
public void doQuoteStrip( boolean stripQuotes ) {
        this.stripQuotes = stripQuotes;
        }


    /**
     * If the attribute scale is greater than 0 and scaling or unscaling is
     * requested, return the rescaled attribute value. Dynamic values
     * ($...$) are returned as they are, and quotes may be stripped from
     * character values.
     *
     * Otherwise null is returned.
     */
public Object scrubValue( Attribute attr, Object value ) {
        Object result = null;
	String val;



        if( attr != null && value != null ) {

            // Only two capability kinds are handled, the rest are left as null
            //
            int    iCaps  = (( Number) attr.getProperty( "-16005" )).intValue();
            // Only capability kinds 2 and 4 go on. Any other kind returns null at once.
            switch( iCaps ) {
        	case 2:
                    break;
        	case 4:
                    // Possibly strip quotes
                    //
                    if ( stripQuotes )
                    {
                        // The value must be a String here, or the cast throws.
                        val = ( ( String )value ).trim() ;
                        if ( val.startsWith("'") && val.endsWith("'") )
                            result = val.substring(1, val.length()-1);
                        }
                    break;
        	default:
                    // Leave the result as null
                    //
                    return result;
                    } // ( iCaps )

                // Check for dynamic value, if so return as is .
		//
                val = ( ( String ) value ).trim();
		// Dollar-delimited values are returned trimmed and are never rescaled, even when a scale
		// exists.
		if ( val.startsWith("$") && val.endsWith("$") )
		{
                    result = val;
                    }

		// Rescale only if scaling or unscaling is requested and we
		// have a scale
		//
		else if ( scale || unscale ) {
                    int    iScale = attr.getScale();
                    if( iScale > 0 ) {
                        // This rescales the original value rather than the trimmed or
                        // quote-stripped one. It replaces any quote-stripped result.
                        result = rescaleValue( (String)value, iScale );
                        }
                    }
            }

        // Null means there is nothing to change. That happens with a null attribute or value,
        // another capability kind, or when no rescaling applies.
        return result;
        }

    // Does the scaling, directly by manipulating a decimal value
    // represented as a string.
    //
private String rescaleValue( String val, int iScale ) {
        // Start with the original value
        //
        String result = val;
        StringBuffer sbuf = null;

        // Unscaling removes the separator and pads the digits to iScale fraction digits. With
        // scale 3, "12.5" becomes "12500" and "7" becomes "7000".
        if( unscale ) { // scaled value to integer value

            int decimal = val.indexOf( decimalSep );

            // With an integer value, add trailing zeroes
            //
            if( decimal < 0 ) {
                sbuf = new StringBuffer( val );

                for( int z=0 ; z<iScale ; z++ ) sbuf.append( "0" );
                result = sbuf.toString();
                return result;
                }

            // Start with stuff before the *decimal* point, then append stuff
            // after the point, then append trailing zeroes if necessary.
            //
            sbuf = new StringBuffer( val.substring(0,decimal) );
            sbuf.append( val.substring(decimal+1) );

            // Example: "12.5" with scale 3 has 1 fraction digit, so 2 zeroes are added. With more
            // fraction digits than the scale, this count goes negative and the extra digits are
            // cut, so "1.2345" with scale 2 gives "123".
            int trailingZeroes = iScale - ( (val.length() -decimal) -1 );
            if( trailingZeroes < 0 ) sbuf.setLength( sbuf.length() + trailingZeroes );
            for( int zeroes=0 ; zeroes<trailingZeroes ; zeroes++ ) {
                sbuf.append( "0" );
                }

            result = sbuf.toString();
            } // if( unscale )

        else {
            // Unscaled value to real value .
            //


            int decimal = val.indexOf( decimalSep );

            // Add a decimal point *iScale* chars from the end
            // If we are shorter than scale, pad with leading zeroes
            // before placing the point
            //
            if( decimal < 0 )
            {
                int trailingZeroes = 0;

                // Scaling inserts the separator iScale characters from the end. With a '.'
                // separator and scale 2, "12345" becomes "123.45", and "45" becomes ".45".
                decimal = val.length() - iScale;
                // When the value is shorter than the scale, leading zeroes are added first.
                // For example, "12" with scale 3 becomes ".012".
                for( ; decimal < 0 ; decimal++ ) val = "0" + val;

                // Assemble the pre decimal number
                //
                sbuf = new StringBuffer( val.substring(0,decimal) );

                sbuf.append( decimalSep );

                // Assemble the post decimal number
                //
                sbuf.append( val.substring(decimal) );

                // Add any trailing zeros that we need
                //
                for( int zeroes=0 ; zeroes<trailingZeroes ; zeroes++ )
                    {
                    sbuf.append( "0" );
                    }

                result = sbuf.toString();
                } // if ( decimal < 0 )
            } // if else ( unscale )

            // When scaling a value that already holds a separator, the value is returned
            // unchanged.
            return result;
        }




}
