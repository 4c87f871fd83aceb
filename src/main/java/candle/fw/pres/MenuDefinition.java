package candle.fw.pres;

import candle.kjr.trace.Unit;

import java.util.Enumeration;

/**
 * This class implements a model to represent the menu structure in an application.
 */
public class MenuDefinition
   extends ActionListDefinition
{
			static Unit unit = null;

   /**
    * Constructor requiring a bundle key that will be used, along with the default bundle, to i18nize the menu name.
    *
    * @param menuLabel  The bundle key for the menu name.
    */
   public MenuDefinition(String menuLabel)
   {
      // -14000 is the type code that MenuBarAdapter.updateSubMenu treats as a submenu and builds
      // recursively.
      super(menuLabel, "-14000", ResString.getString(menuLabel));
   }

   /**
    * Constructor.
    */
   public MenuDefinition()
   {
      super();
   }

   /**
    * Add a new submenu to this menu definition.
    *
    * @param mDef The menu definition that is to be added to this menu definition
    */
   public void addMenu(MenuDefinition mDef)
   {
      this.add(mDef);
   }

   /**
    * Add a new submenu to this menu definition.
    *
    * @param menuLabel  The bundle key for the menu name of the sub menu to be added.
    *
    * @return The menu definition that is added as the new submenu.
    */
   public MenuDefinition addMenu(String menuLabel)
   {
      // The new definition is returned so the caller can fill it.
      MenuDefinition nm = new MenuDefinition(menuLabel);
      this.add(nm);

      return nm;
   }

   /**
    * Insert a existing menu NEW into this menu at position. It will be place before the an existing element position.
    *
    * @param position The index of the position in this menu to place a.
    * @param mDef     A menu that was already defined.
    */
   public void insertMenu(int position, MenuDefinition mDef)
   {
      this.insert(position, mDef);
   }

   /**
    * Insert a new menu with given name into the menu at position. It will be placed before the an existing element at
    * position.
    *
    * @param position The index of the position in this menu to place a.
    * @param menuLabel  The bundle key for the menu name of the sub menu to be added.
    *
    * @return The menu definition that is added as the new submenu.
    */
   public MenuDefinition insertMenu(int position, String menuLabel)
   {
      MenuDefinition nm = new MenuDefinition(menuLabel);
      this.insert(position, nm);

      return nm;
   }

   /**
    * Get the menu definition with the matching name.  In this case id represents language independent label.
     *
    * @param target  The name of the menu definition to get.
    *
    * @return The menu definition that matches the given name.
    */
   public MenuDefinition getMenu(String target)
   {
      // Search is depth-first in element order, so a match inside an earlier submenu wins over a
      // direct child listed later. Only MenuDefinition children are searched; returns null when
      // nothing matches.
      Enumeration objects = null;
      Object      elem    = null;
      String      name    = null;
      MenuDefinition   ret     = null;
      objects             = this.elements();

      if (objects != null)
      {
         while ( (objects.hasMoreElements() == true) && (ret == null))
         {
            elem = objects.nextElement();

            if (elem instanceof MenuDefinition)
            {
               // This element is a submenu, so check it out

               MenuDefinition tMDef = (MenuDefinition) elem;

               // The match uses the -1020 id, not the displayed text; a null id never matches, but
               // its children are still searched.
               name = (String) tMDef.getProperty("-1020");

               if ( (name != null) && (name.equals(target) == true))
               {
                  // This is the one.

                  ret = tMDef;
               }
               else
               {
                  // This isn't the one; check recursively.

                  ret = tMDef.getMenu(target);
               }
            }
         }
      }

      return ret;
   }
}
