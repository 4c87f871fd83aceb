package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * This utility class is used to simplify manipulation of sound record property sets.
 */
public class SoundRecordHelper
{
    static Unit unit = null;

    /**
     * Using BEAT criteria, selects appropriate soundRecord from seqSoundRecords.
     * A record matching beat, affinity and sound format is returned at once;
     * otherwise the first record with a non-wildcard beat matching sBeat and a
     * matching sound format is returned.
     * 
     * @param seqSoundRecords
     * @param sBeat
     * @param sAffinity
     * @param sSoundFormat
     * @return the matching sound record, or null if none matches
     */
    public static PropertySet getSoundRecordMatchingCriteria(
        Sequence seqSoundRecords, String sBeat, String sAffinity,
        String sSoundFormat)
    {
        // Records are checked in sequence order, and the first record that passes either test
        // below is returned. Order therefore decides between a record that matches on affinity and
        // an earlier one that matches only beat and format.
        PropertySet pSet = null;
        PropertySet pSetFinal = null;
        Enumeration enumeration = null;

        if (seqSoundRecords != null)
        {
            enumeration = seqSoundRecords.elements();
            if (enumeration != null)
            {
                while (enumeration.hasMoreElements())
                {
                    pSet = (PropertySet)enumeration.nextElement();
                    // The -1022 value must be a non-null String on every record. The other values
                    // are read only after it equals sBeat. An affinity string on such a record
                    // that cannot be parsed makes this method throw IllegalArgumentException.
                    if (((String)pSet
                        .getProperty("-1022"))
                        .equals(sBeat) &&
                        (compareAffinities(sAffinity, ((String)pSet
                            .getProperty("-1032"))))
                        &&
                        ((String)pSet
                            .getProperty("-17003"))
                            .equals(sSoundFormat))
                    {
                        pSetFinal = pSet;
                        break;
                    }
                    // This test ignores affinity, so a record whose -1022 value equals sBeat and
                    // whose format matches is accepted whatever its affinity. When sBeat is "*",
                    // this test never passes, and only the full match above can return a record.
                    if (!((String)pSet
                        .getProperty("-1022"))
                        .equals("*") &&
                        (((String)pSet
                            .getProperty("-1022"))
                            .equals(sBeat)))
                    {
                        if (((String)pSet
                            .getProperty("-17003"))
                            .equals(sSoundFormat))
                        {
                            pSetFinal = pSet;
                            break;
                        }
                    }
                } //end while
            } //end if
        } //end if
        // Null when the sequence is null, has no elements, or no record matches.
        return pSetFinal;

    }

    /**
     * Validates the filename extension
     * 
     * @param str the filename
     * @return boolean True if filename ends in .wav or .au, false otherwise
     */
    public static boolean validateFileName(String str)
    {
        boolean fBoolean = false;

        // A null str throws NullPointerException. Trimming and lowercasing let " Clip.WAV " pass,
        // while "clip.wave" and "clip.mp3" do not.
        String convertStr = str.trim().toLowerCase();

        if (convertStr.endsWith(".wav")
            || convertStr.endsWith(".au"))
        {
            fBoolean = true;
        }
        return fBoolean;
    }

    /**
     * Compares two affinities; returns true if their systems are equal, false otherwise.
     * 
     * @param str1 Affinity string
     * @param str2 Affinity string
     * @return True if affinities are equal; false otherwise
     */
    private static boolean compareAffinities(String str1, String str2)
    {
    	boolean matched = false;
    	Affinity a1 = null;
    	Affinity a2 = null;
    	
    	try
    	{
    		// Any exception from either constructor reaches callers as IllegalArgumentException,
    		// not as a false result.
    		a1 = new Affinity(str1);
    		a2 = new Affinity(str2);
    	}
    	catch(Exception e)
    	{
    		throw new IllegalArgumentException("Unable to construct affinity object from specified argument");
    	}
    	
    	// Only systems() is compared, so affinities that differ in anything else still match.
    	if(a1 != null && a2 != null && a1.systems().equals(a2.systems()))
    	{
    		matched = true;
    	}
    	
    	return matched;
    }

    /**
     * Searches for the best fit sound record from the sequence of choices based on the search criteria.
     * Weighting uses the following criteria order: 1) specific beat and matching sound format
     * 2) wildcard beat, specific affinity and matching sound format 3) wildcard beat, specific
     * affinity and wildcard sound format 4) wildcard beat and affinity, matching sound format
     * 5) wildcard beat, affinity and sound format.
     * 
     * @param seqSoundRecords Sequence of candidate sound records
     * @param sSoundFormat Sound format string
     * @return The best fit sound record or null if no candidate fits.
     */
    public static PropertySet getBestFitSoundRecord(Sequence seqSoundRecords,
        String sSoundFormat)
    {
        PropertySet pSet = null;
        PropertySet pSetFinal = null;
        Enumeration enumeration = null;
        // Starts at -1 so the first record gets index 0, the same index that at() uses when the
        // result is fetched.
        int sequenceCount = -1;
        int finalIndex = 0;
        int finalCount = 0;
        // 100 means nothing has matched yet; real tiers run from 1 (best) to 5. The strict > keeps
        // the earliest record among records of equal tier.
        int bestFitCount = 100;

        if (seqSoundRecords != null)
        {
            enumeration = seqSoundRecords.elements();
            if (enumeration != null)
            {
                while (enumeration.hasMoreElements())
                {
                    pSet = (PropertySet)enumeration.nextElement();

                    sequenceCount++;

                    if (!((String)pSet
                        .getProperty("-1022"))
                        .equals("*"))
                    //beat not wildcard
                    {
                        // A record with a non-wildcard -1022 value counts only with an exact
                        // format match; a "*" format does not qualify it.
                        if (((String)pSet
                            .getProperty("-17003"))
                            .equals(sSoundFormat))
                        {
                            finalCount = 1;
                            if (bestFitCount > finalCount)
                            {
                                bestFitCount = finalCount;
                                finalIndex = sequenceCount;
                            }
                            // Tier 1 cannot be beaten, so the scan stops here.
                            break;
                        }
                    }
                    else
                    {
                        if (!((String)pSet
                            .getProperty("-1032"))
                            .equals("*"))
                        //affinity is not wildcard
                        {
                            if (((String)pSet
                                .getProperty("-17003"))
                                .equals(sSoundFormat))
                            {
                                finalCount = 2;
                                if (bestFitCount > finalCount)
                                {
                                    bestFitCount = finalCount;
                                    finalIndex = sequenceCount;
                                }
                            }
                            else if (((String)pSet
                                .getProperty("-17003"))
                                .equals("*"))
                            {
                                finalCount = 3;
                                if (bestFitCount > finalCount)
                                {
                                    bestFitCount = finalCount;
                                    finalIndex = sequenceCount;
                                }
                            }
                        }
                        else
                        {
                            if (((String)pSet
                                .getProperty("-17003"))
                                .equals(sSoundFormat))
                            {
                                finalCount = 4;
                                if (bestFitCount > finalCount)
                                {
                                    bestFitCount = finalCount;
                                    finalIndex = sequenceCount;
                                }
                            }
                            else if (((String)pSet
                                .getProperty("-17003"))
                                .equals("*"))
                            {
                                finalCount = 5;
                                if (bestFitCount > finalCount)
                                {
                                    bestFitCount = finalCount;
                                    finalIndex = sequenceCount;
                                }
                            }
                        }
                    }
                } //end while
            } //end if
        } //end if
        // Records that fit no tier are ignored. Example: tier 4 at index 0, tier 5 at index 1 and
        // tier 3 at index 2 leave bestFitCount at 3, so the record at index 2 is returned.
        if (bestFitCount != 100)
        {
            pSetFinal = (PropertySet)seqSoundRecords.at(finalIndex);
        }
        return pSetFinal;

    }

}
