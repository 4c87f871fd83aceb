/*
 * Holds a resource id and an application id in its property set and resolves text and icons for
 * that resource by a qualifier suffix such as "_S" or "_ROLL". Each lookup first checks an
 * explicit override that setText or setIcon stored under a "-3008" or "-3007" prefix plus the
 * qualifier. Only when no override exists does it ask ResString or ResImage for the resource id
 * plus the suffix within the application id. The no-argument getters and setters use the empty
 * BASE qualifier.
 */
package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceGroup extends PropertySet implements FactoryBased
{
   static Unit unit = null;

                                             /* Various suffixes attached to the ids to pick up the correct string/image. */
   public static final String BASE             = "";
   public static final String SHORT            = "_S";
   public static final String LONG             = "_L";
   public static final String DISABLED         = "_DSBL";
   public static final String ROLLOVER         = "_ROLL";
   public static final String PRESSED          = "_PRESS";
   public static final String SELECTED         = "_SEL";
   public static final String DISABLED_SELECTED= "_DSBL_SEL";
   public static final String ROLLOVER_SELECTED= "_ROLL_SEL";
   /**
    * Inserted between the resource id and the qualifier for the first image lookup, so getIcon
    * tries "OPEN_ICON_ROLL" before "OPEN_ROLL".
    */
   private static final String ICON            = "_ICON";


   /**
    *  Default Constructor.
    */
   public ResourceGroup()
   {
      super();
   }

   /**
    *   2nd level ctor.
    *   "-1020" holds the resource id, "-1028" the application id.
    */
   public ResourceGroup( String strResId )
   {
      this();
      // Every instance built from a resource id starts with the application id "FW"; the
      // two-argument constructor then overwrites it.
      putProperty( "-1020", strResId );
      putProperty( "-1028", "FW" );
   }

   public ResourceGroup( String strResId, String strApplId )
   {
      this(strResId);
      putProperty( "-1028", strApplId );
   }

   /**
    *   Takes over the properties of the given object, defaulting the application id to "FW".
    */
   public Object initialize( MutablePBased obMutable ) throws InvalidObjException
   {
      // A null argument is rejected with NullPointerException before any property is touched.
      if ( obMutable == null )
      {
         throw new NullPointerException();
      }

      setProperties(obMutable.getProperties());

      // After the properties are taken over, a missing application id falls back to "FW", matching
      // the resource-id constructor.
      if ( getApplID() == null )
      {
         putProperty( "-1028", "FW" );
      }

      return(this);
   }

   public Object cloneDeep() throws CloneNotSupportedException
   {
      Object obCopy = null;

      try
      {
         // The deep property copy is rebuilt through ObjectFactory; any failure, including one
         // from the super copy, makes this return null instead of throwing.
         obCopy = ObjectFactory.make((MutablePBased)super.cloneDeep());
      }
      catch (Exception ex)
      {
         obCopy = null;
      }

      return(obCopy);
   }


   /**
    *    Gets resource application id
    */
   public String getApplID()
   {

      return( (String)getProperty( "-1028" ));
   }

   /**
    *    Gets resource id
    */
   public String getResID()
   {

      return( (String)getProperty( "-1020" ));
   }

   /**
    *   Gets associated text
    *   (localized version)
    */
   public String getText()
   {

      return(getText(BASE));
   }

   /**
    *   Sets associated text
    *   (localized version)
    */
   public void setText(String strText)
   {
      setText( BASE, strText );
   }

   /**
    *   Gets associated text
    *   (indexed versions)
    */
   public String getText(String strQualifier)
   {
      String strText = null;

      StringBuffer sbIndex;

      try
      {
         // Example: resource id "OPEN" and qualifier "_S" read the override "-3008_S" first; if it
         // is absent, ResString is asked for "OPEN_S" in this group's application id.
         sbIndex = new StringBuffer("-3008"+strQualifier);
         strText = (String)getProperty(sbIndex.toString());

         if (strText == null)
         {
            sbIndex.setLength(0);
            sbIndex.append(getResID()+strQualifier);
            strText = ResString.getString(sbIndex.toString(), getApplID());
            // A found string is also put into the property set under that looked-up id.
            if (strText != null)
               putProperty(sbIndex.toString(), strText);
         }

         sbIndex.setLength(0);
         sbIndex = null;
      }
      catch (Exception ex)
      {
      }

      // Any exception during lookup is swallowed, so the result is null or whatever was read
      // before the failure.
      return( strText );
   }

   /**
    *   Sets associated text
    *   (indexed versions)
    */
   public void setText(String strQualifier, String strText)
   {

      // A null qualifier is ignored; a null text removes the override, so getText goes back to the
      // resource lookup.
      if (strQualifier != null)
      {
         if (strText != null)
            putProperty( new String("-3008"+strQualifier), strText );
         else
            removeProperty( new String("-3008"+strQualifier) );
      }
   }

   /**
    *   Gets associated image
    */
   public Icon getIcon()
   {

      return(getIcon(BASE));
   }

   /**
    *   Sets associated image
    */
   public void setIcon(Icon icoRes)
   {
      setIcon( BASE, icoRes );
   }

   /**
    *   Gets associated image
    *   (indexed versions)
    */
   public Icon getIcon(String strQualifier)
   {
      Icon icoRes = null;
      StringBuffer sbIndex = null;

      try
      {
         // Example with resource id "OPEN" and qualifier "_ROLL": the override "-3007_ROLL" wins;
         // otherwise the image "OPEN_ICON_ROLL" is loaded. A loaded icon is not stored back.
         sbIndex = new StringBuffer("-3007"+strQualifier);
         icoRes = (Icon)getProperty(sbIndex.toString());

         if (icoRes == null)
         {
            // Without a resource id and without an override, the result stays null.
            if (getResID() != null)
            {
               sbIndex.setLength(0);
               sbIndex.append(getResID()+ICON+strQualifier);
               icoRes = new ImageIcon(ResImage.getImage(sbIndex.toString(), getApplID()));
           }
      }
   }
      catch (Exception ex)
      {
         // If the first lookup throws, a second attempt drops the "_ICON" part, e.g. "OPEN_ROLL";
         // if that also fails, the result is null.
         try
         {
            sbIndex.setLength(0);
            sbIndex.append(getResID()+strQualifier);
            icoRes = new ImageIcon(ResImage.getImage(sbIndex.toString(), getApplID()));
         }
         catch (Exception ex2)
         {
            icoRes = null;
         }
         sbIndex.setLength(0);
         sbIndex = null;
      }

      return( icoRes );
   }

   /**
    *   Sets associated image
    *   (indexed versions)
    */
   public void setIcon(String strQualifier, Icon icoRes)
   {

      if (strQualifier != null)
      {
         // Same rules as setText: a null qualifier does nothing, and a null icon removes the
         // override, leaving getIcon to load from ResImage.
         if (icoRes != null)
            putProperty(new StringBuffer("-3007"+strQualifier).toString(), icoRes);
         else
            removeProperty(new StringBuffer("-3007"+strQualifier).toString());
      }
   }
}
