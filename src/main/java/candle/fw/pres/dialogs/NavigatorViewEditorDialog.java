/*
 * Hosts the navigator view editor panel "KFWz0101" with a single Close button. The constructor
 * loads the panel and hands this dialog to the panel's handler as its data, then sizes the window
 * to 600x500, splits the main pane roughly in half and centers the window on the screen. If the
 * panel cannot be loaded, construction fails with FailedOperationException. Any action event ends
 * and closes the dialog, and cleanup releases the panel, its handler and the navigator.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JSplitPane;

public class NavigatorViewEditorDialog extends DialogAdapter
{
   private static Unit unit = null;

   private CPanel       panel;
   private CPanelHandler   panelHandler;
   Navigator             navigator;

   public NavigatorViewEditorDialog(Container parent,
                                    String title,
                                    Navigator navigator)
   {
      super(parent, true, 0, true);
      unit = null;

      setTitle(title);

      Array btnArray = new Array();
      btnArray.add(new Integer(8));

      btnArray.add(new JButton(ResString.getString("CLOSE")));

      getButtonPanel().setButtonPanel(btnArray);
      // The navigator is stored before loadPanel, so the handler that receives this dialog in
      // setData can already reach it.
      this.navigator = navigator;
      setResizable(true);

      panel = loadPanel();

      if (panel != null)
      {
         getClientPane().add(panel, BorderLayout.CENTER);
         // pack lays out the panel first, and the fixed 600x500 size then replaces the packed
         // size.
         getWindow().pack();
         setStatus(" ");
         Window w = getWindow();
         w.setSize(new Dimension(600, 500));
         // need to set default folder/item sizes
         JSplitPane mainPane = (JSplitPane)panel.getComponent(NavigatorViewEditorPanelHandler.RootContainerId);

         if (mainPane != null)
            mainPane.setDividerLocation((w.getSize().width - 19)/2 - 1);

         Dimension screenSize = dialog.getToolkit().getScreenSize();
         // Centers the window. Example: on a 1280x1024 screen a 600x500 window is placed at (340,
         // 262).
         dialog.setLocation((screenSize.width - getWindow().getSize().width)/2,
                      (screenSize.height - getWindow().getSize().height)/2);

      }
      else
      {
         throw new FailedOperationException();
      }
   }

   /**
    * Handler for action events.
    */
   public void editAction(EditEvent event)
   {
      unit = null;
      // Every action event ends and closes the dialog, whatever its source.
      end();
      close();
   }

   public void editHelp(EditEvent event)
   {
     unit = null;

     HelpManager.loadTopic("kfw.dialog.editnavigatorviews", null);
   }

   public void cleanup()
   {
      unit = null;

      super.cleanup();

      // The superclass cleans up first; then the panel is cleaned and all references are dropped.
      if ( panel != null)
       panel.cleanup();

      panel = null;
      panelHandler = null;
      navigator = null;
   }

   /**
    * Internal method for loading the panel of this dialog.
    */
   private CPanel loadPanel()
   {
      unit = null;
      panel = KfwBundle.getBundle().getPanel("KFWz0101", false);

      if (panel != null)
      {
         panelHandler = panel.getClassHandler();
         // The handler receives the dialog itself, not a data pool, as its data.
         panelHandler.setData(this);
      }

      return panel;
   }
}
