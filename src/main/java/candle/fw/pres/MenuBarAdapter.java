package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.pres.adapters.JCheckBoxMenuItemAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.swing.JMenuPlus;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * This class is the adapter for a JMenuBar. It operates on a MenuDefinition Model. The code in this class illustrates
 * how a JMenuBar is recreated from the MenuDefinition PBased, given a non-PBased source of action-dispatching.
 */
public class MenuBarAdapter
   extends PresentationAdapter
{
			static Unit unit = null;

   // Constants

   // The font used for popup menu items.

   private static Font popupFont = new Font(KfwBundle.getBundle().getString("font0005"), Font.PLAIN, 12);

   // The image for the blank icon for popup menu items.

   private static ImageIcon blankIcon = new ImageIcon(ResImage.getImage("BLANK"));

   /**
    * Factory method for creating a MenuBarAdapter.
    *
    * @param actionDispatcher A reference to an ActionDispatcher that will control the actions that occur from menus
    * @param menuDefinition   A MenuDefinition that models the contents and structure of the desired JMenuBar
    *
    * @return A MenuBarAdapter that models the given MenuDefinition.
    */
   public static MenuBarAdapter make(ActionDispatcher actionDispatcher, MenuDefinition menuDefinition)
   {
      // actionDispatcher is assigned before the model is set and refreshed;
      // updateComponentFromModel passes it to updateSubMenu, which adds nothing while it is null.
      MenuBarAdapter mba = new MenuBarAdapter();

      // Connect myself (the new MenuBarAdapter) to it's ActionDispatcher.

      mba.actionDispatcher = actionDispatcher;

      // Connect myself to the given MenuDefinition.

      mba.setModel(menuDefinition);

      // Perform the initial refresh of the JMenuBar.

      mba.refreshFromModel();

      // We are done, return the MenuBarAdapter.

      return mba;
   }

   /** This member is the JMenuBar */
 JMenuBar menuBar;

   /** This member is a reference to my ActionDispatcher which is used to dispatch the actions of the JMenu items. */
 private ActionDispatcher actionDispatcher;

   /** Constructor - create self and do default menu initialization. */
   public MenuBarAdapter()
   {
      // Create the JMenuBar (no contents yet, will go in when refreshFromModel() is called).

      menuBar = new JMenuBar();

      // Add a notification listener for RolloverTips

      menuBar.addMouseListener(new MouseAdapter()
      {
         // Any press on the bar turns JMenuPlus rollover off.
         public void mousePressed(MouseEvent e)
         {
            // Disable RolloverListener
            JMenuPlus.disableRollover();
         }
      });
   }

   /**
    * Returns null after cleanup.
    */
   public Object getComponent()
   {
      Object component = null;

      if (menuBar != null)
      {
         component = menuBar;
      }

      return component;
   }

   /**
    * Items are appended to menuBar; anything already on the bar stays.
    */
   public void updateComponentFromModel(PBasedModel menuBarDef)
   {
      if (menuBarDef != null)
      {
         updateSubMenu(menuBar, (MenuDefinition) menuBarDef, actionDispatcher);
      }
   }

   /**
    * Function to add menu items to the menu bar from the given menu definition.
    *
    * @param parent   The component above this menu level.
    * @param menuDef  The menu definition describing this submenu.
    * @param ad       The action dispatcher which will handle actions for this menu.
    */
   public static void updateSubMenu(Container parent, MenuDefinition menuDef, ActionDispatcher ad)
   {
      PBased        pbc;
      PropertyElement typeElement;
      String        type;
      JMenuItem     mMenu = null;
      JMenuPlus     jMenu = null;
      String        label = null;
      ActionAdapter aa;
      Icon          buttonIcon;
      int           index       = -1;
      Enumeration   children    = null;
      int           numChildren = 0;

      // Returns without adding anything if any argument is null.
      if (parent == null)
      {
         return;
      }

      if (menuDef == null)
      {
         return;
      }

      if (ad == null)
      {
         return;
      }

      children    = menuDef.elements();
      numChildren = menuDef.size();

      if (children != null)
      {
         // Add to this level menu each child in the menu definition.

         while (children.hasMoreElements() == true)
         {
            // Get this child in the definition.

            pbc = (PBased) children.nextElement();
            // index counts every child, including skipped ones, so it is the child's position in
            // menuDef for the separator check below.
            index++;

            // Get the type of this child - a Menu, Action, or separator.

            typeElement = pbc.getPropertyElement("-1021");

            if (typeElement == null)
            {
               continue;
            }

            type = (String) typeElement.getValue();

            // Process each type.

            if (type != null)
            {
               // Children whose type is not -14000, -11000 or -14010 are ignored.
               if (type.equals("-14000") == true)
               {
                  // This is a submenu, so recurse.

                  JPopupMenu jpm = null;
                  label = null;

                  // Get the label for this menu.
                  //-1020 is the value attribute holding the name of the menu
                  // Check to see if a path is added to the property ( ie. MENU_FRIENDLYNAME.POPUP_FRIENDLYNAME)
                  // if so strip off the path, create ResString base on the bundle name and key
                  String path = (String)pbc.getProperty("-1020");
                  // -1020 must hold a non-null String here. A dotted value is split at its last
                  // dot: a.b.C gives key C and bundle name a.b.
                  int  pos = path.lastIndexOf('.');

                  if (pos != -1)
                  {
                     label = ResString.getString(path.substring(pos + 1, path.length()),
                                                 path.substring(0, pos));
                  }
                  else
                  {
                     label = ResString.getString( (String) pbc.getProperty("-1020"));
                  }

                  // A null label drops the submenu together with its whole subtree.
                  if (label != null)
                  {
                     // Create the submenu.

                     jMenu = new JMenuPlus(label);
                     // Get the icon representing the menu
                     buttonIcon = (Icon) pbc.getProperty("-3000");
                     if(buttonIcon == null)
                     buttonIcon = blankIcon;

                     // Use a heavyweight popup for the submenu
                     jpm = jMenu.getPopupMenu();
                     if(jpm != null)
                        jpm.setLightWeightPopupEnabled(false);

                     // Add submenu to my parent level.

                     mMenu = null;

                     // Submenus placed directly on the bar get neither icon nor popupFont. For a
                     // JPopupMenu parent mMenu stays null here; the submenu is added further down.
                     if (parent instanceof JMenuBar)
                     {
                        // If on top JMenuBar level don't use icons.
                        mMenu = ((JMenuBar) parent).add(jMenu);
                     }
                     else if(parent instanceof JMenu)
                     {
                        // We are adding a submenu to a menu.
                        mMenu = ((JMenu) parent).add(jMenu);
                        mMenu.setIcon(buttonIcon);
                        mMenu.setFont(popupFont);
                     }

                     // Get the mnemonic and set in the menu if defined.

                     int mnemonic = 0;

                     // A missing or non-Integer -11030 value throws here and leaves mnemonic at 0.
                     try
                     {
                        mnemonic =
                           ((Integer) pbc.getProperty("-11030")).intValue();
                     }
                     catch (Exception e)
                     {
                        // There is no mnemonic defined.
                     }

                     // Add a mnemonic if it is not used under PDA.
                     if ((mnemonic != 0) && (CNPGlobalAppContext.isDesktopClient()) && (mMenu != null))
                     {
                        mMenu.setMnemonic(mnemonic);
                     }
                     else
                     {
                        // Note: Menu definition was designed to force implicit
                        //       popum menu sections if needed
                        if ((parent instanceof JPopupMenu))
                        {
                             // Popup parents always land here, since mMenu is still null for them,
                             // so this is where their submenus are added and they never get a
                             // mnemonic.
                             mMenu = ((JPopupMenu) parent).add(jMenu);
                             mMenu.setIcon(buttonIcon);
                             mMenu.setFont(popupFont);
                        }
                     }

                     // Recurse to the next level.

                     updateSubMenu(jMenu, (MenuDefinition) pbc, ad);
                  }
               }
               else if (type.equals("-11000") == true)
               {
                   // This is a action item.

                   // Get the action to put in the menu.

                   aa = ad.getAction( (Integer) pbc.getProperty("-1020"));
                   // An action item's -1020 holds an Integer id, not the String key that submenus
                   // use; items for which the dispatcher returns no action are skipped.
                   JMenuItem newJMenuItem = null;

                   if (aa != null)
                   {

                      // This is a valid action, so get the label and attach to JMenu

                      if (parent instanceof JMenu)
                      {
                         // With attribute 16 on the type element the item is a
                         // JCheckBoxMenuItemAdapter whose selected state follows the action
                         // through a property-change listener; otherwise the action builds the
                         // item itself.
                         if(typeElement.hasAttribute(16))
                         {
                            // add checkbox state
                            newJMenuItem = ((JMenu) parent).add(new JCheckBoxMenuItemAdapter());
                            newJMenuItem.addActionListener(aa);
                            aa.addPropertyChangeListener( ((JCheckBoxMenuItemAdapter)newJMenuItem).createActionChangeListener(newJMenuItem));
                            newJMenuItem.setSelected(aa.isSelected());
                         }
                         else
                            newJMenuItem = ((JMenu) parent).add(aa);

                         // Get the mnemonic and set in the menu if defined.

                         int mnemonic = 0;
                         try
                         {
                            mnemonic = ((Integer) pbc.getProperty("-11030")).intValue();
                         }
                         catch (Exception e)
                         {
                            // There is no mnemonic defined.
                        	 
                         }

                         // Add a mnemonic if it is not used under PDA.
                         if ((mnemonic != 0) && (CNPGlobalAppContext.isDesktopClient()))
                        	 newJMenuItem.setMnemonic(mnemonic);

                         // Get the accelerator if it has been defined.

                         String accelerator = null;
                         // Accelerators are set only for items in a JMenu, not in popups.
                         accelerator = (String) pbc.getProperty("-11040");

                         if (accelerator != null)
                         {
                        	 // KeyStroke.getKeyStroke returns null for a string it cannot parse,
                        	 // which leaves the item without an accelerator.
                        	 newJMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
                         }
                      }
                      else if (parent instanceof JPopupMenu)
                      {
                        // add action to popup menu.
                        if(typeElement.hasAttribute(16))
                        {
                           // add checkbox state
                           newJMenuItem = ((JPopupMenu) parent).add(new JCheckBoxMenuItemAdapter());
                           newJMenuItem.addActionListener(aa);
                           aa.addPropertyChangeListener( ((JCheckBoxMenuItemAdapter)newJMenuItem).createActionChangeListener(newJMenuItem));
                           newJMenuItem.setSelected(aa.isSelected());
                        }
                        else
                           newJMenuItem = ((JPopupMenu) parent).add(aa);
                     }

                     // A JMenuBar parent leaves newJMenuItem null, so an action placed directly on
                     // the bar gets no item.
                     if (newJMenuItem != null)
                     {
                        newJMenuItem.setFont(popupFont);
                        ResourceGroup rg = null;

                        // Get the icon for this item.

                        rg = aa.getResourceGroup();
                        Icon buttIcon = null;

                        // set text and get the icon
                        if (rg != null)
                        {
                           // The resource group's text replaces any text the action supplied.
                           newJMenuItem.setText(rg.getText());
                           buttIcon = rg.getIcon();
                        }

                        if (buttIcon !=null)
                        {
                           newJMenuItem.setIcon(buttIcon);
                        }
                        else
                        {
                           // Items without an icon get blankIcon, as submenus do.
                           newJMenuItem.setIcon(blankIcon);
                        }

                       }
                   }
               }
               else if (type.equals("-14010") == true)
               {
                  // A separator in the last position of menuDef is not added, so a menu does not
                  // end with one.
                  if (index != (numChildren -1))
                  {
                     // This is a separator item.
                     if ((parent instanceof JPopupMenu))
                     {
                       ((JPopupMenu) parent).addSeparator();
                     }
                     else
                     {
                       ((JMenu) parent).addSeparator();
                     }
                  }
               }
            }
         }
      }

      return;
   }

   /**
    * Update the menu at the top of the bar with the specified MenuDefinition.
    *
    * @param topParentDef  The MenuDefinition representing the top menu which is to be refreshed.
    */
   public void updateMenu(MenuDefinition topParentDef)
   {
      String topParentLabel = null;
      Container topParent = null;

      // Get the label for the parent menu.

      topParentLabel = (String) topParentDef.getProperty("-1022");

      // Remove any contents of the parent menu already at JMenu.

      topParent = locateMenuComponent(menuBar, topParentLabel);

      // The menu is found by comparing menu text with the -1022 value; if none matches, nothing
      // changes.
      if (topParent != null)
      {
         int n = ((JMenu) topParent).getItemCount();

         // Items are removed from the end so the remaining indices stay valid while the loop runs.
         while (n > 0)
         {
            ((JMenu) topParent).remove(--n);
         }

         if (topParentDef != null)
         {
            // An empty definition leaves the menu with no items.
            if (topParentDef.size() > 0)
            {
               updateSubMenu(topParent, topParentDef, actionDispatcher);
            }
         }
      }

      return;
   }

   /**
    * Locate the JMenu with the specified label from the given Component.
    *
    * @param component Component
    * @param label  The text label of the menu to find.
    *
    * @return Container The menu or submenu having the given label or null, if it is not found.
    */
   public static Container locateMenuComponent(Component component, String label)
   {
      Container parent = null;
      Component[] children = null;

      // Check to see if the given component is a container.

      if (component instanceof Container)
      {
         // Check if this component is the menu that is being looked for.

         if (component instanceof JMenu)
         {
            // The first menu in depth-first order whose text equals label wins, and a matching
            // JMenu is returned without searching below it. A JMenu's items live in its popup
            // menu, so they are reached through getMenuComponents rather than getComponents.
            if (((JMenu) component).getText().equals(label) == true)
            {
               parent = (Container) component;

               return parent;
            }
            else
            {
               // Get the contents of this JMenu.

               children = ((JMenu) component).getMenuComponents();
            }
         }
         else
         {
            // Get the contents of this component.

            children = ((Container) component).getComponents();
         }
      }

      // Loop through the child components looking for the named menu.

      if ((children != null) && (children.length > 0))
      {
         for (int i = 0; ( (parent == null) && (i < children.length)); i++)
         {
            // Locate the component under this child.

            parent = locateMenuComponent(children[i], label);

            if (parent != null)
            {
               return parent;
            }
         }
      }

      return parent;
   }

   public void cleanup()
   {
      super.cleanup();

      // After cleanup getComponent returns null and updateComponentFromModel adds nothing, because
      // the menu bar is null.
      menuBar    = null;
      actionDispatcher = null;
   }
}
