package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog that shows the status of the server connection.
 */
public class ServerStatusDialog extends DialogAdapter
{
   /**
    * The dialog exists at most once at a time: the shared instance is kept in serverstatusdialog,
    * and the constructor stores itself there.
    */
   static Unit unit = null;
   private static Bundle bundle = KfwBundle.getBundle();
   private static final int SERVERSTATUSWIDTH = 400;
   private static final int SERVERSTATUSHEIGHT = 120;

   /**
    * Creates the shared instance of ServerStatusDialog if none exists yet
    */
   public static void makeServerStatusDialog()
   {
      // If creation throws, the instance stays null and _setServerStatus shows nothing for that
      // call.
      if (serverstatusdialog == null)
      {
         try
         {
            // This is null when no workspace frame exists, and it is passed on unchanged as the
            // parent.
            JPanel guiClientPane = ServerStatusDialog.getWorkspaceFrameClientPane();
            boolean isModal = true;
            boolean isOkOnly = false;
            serverstatusdialog = new ServerStatusDialog(guiClientPane,
                                                        bundle.getString("KFWp0004"),
                                                        isModal,
                                                        1,
                                                        isOkOnly);
         }
         catch (Exception exc)
         {
            // the dialog stays unset if it can't be created
         }
      }
   }


   /**
    * Shows the dialog with the server's state as it is now (the View menu's Server Status).
    */
   public static void showServerStatus()
   {
      setServerStatus(SystemStateMgr.getServerState(), SystemStateMgr.getServerStateProperties());
   }


   /**
    * Creates a new instance of ServerStatusDialog
    * @param guiClientPane the GUI workspace frame client pane in which to
    *          display the dialog
    * @param title the dialog title
    * @param modal whether the dialog is modal
    * @param dialogType dialog type
    * @param optionsFlag flag selecting the dialog's buttons
    */
   public ServerStatusDialog(Container guiClientPane,
                             String title,
                             boolean modal,
                             int dialogType,
                             boolean optionsFlag)
   {
      super(guiClientPane, title, modal, dialogType, optionsFlag);

      Dimension screenSize = dialog.getToolkit().getScreenSize();
      // move off screen until we're done creating dialog
      dialog.setLocation(-1000, -1000);

      // If not set already, setup message area icons
      if (serverstatusAreaIconGreen == null)
      {
         // The icons are loaded once and then shared by every later instance.
         serverstatusAreaIconGreen =
                                   new ImageIcon(ResImage.getImage("SVR_CONNECTED_32x32"));
      }
      if (serverstatusAreaIconRed == null)
      {
         serverstatusAreaIconRed =
                                 new ImageIcon(ResImage.getImage("SVR_NOTRESPONDING_32x32"));
      }

      // The label and text area are created only once. Later instances reuse them, so their font
      // and background are set only the first time. Adding them to a new panel takes them out of
      // the previous dialog, because an AWT component has only one parent.
      if (serverStatusIconLabel == null)
      {
         // Get the font to use.
         Font dialogTextFont = new Font(bundle.getString("font0002"),
                                        Font.PLAIN,
                                        12);

         serverStatusIconLabel =
                               new JLabel("  ", serverstatusAreaIconGreen, SwingConstants.RIGHT);

         serverStatusText = new JTextArea();
         serverStatusText.setBackground(Colors.dialogBackground());
         serverStatusText.setFont(dialogTextFont);
      }
      // The label text is two spaces, so this gap separates the icon from those spaces.
      serverStatusIconLabel.setIconTextGap(16);


      // build layout for the dialog
      JPanel clientPane = this.getClientPane();
      JPanel serverStatusPane = new JPanel(new BorderLayout());
      serverStatusPane.add(serverStatusIconLabel, BorderLayout.WEST);
      serverStatusPane.add(serverStatusText, BorderLayout.CENTER);

      clientPane.add(serverStatusPane);
      this.getWindow().pack();

      // The dialog is built hidden; _setServerStatus is what shows it.
      this.setVisible(false);

      // Ensure minimum size is set for message area icon plus text
      Dimension dlgPref = dialog.getPreferredSize();
      if (dlgPref.width < SERVERSTATUSWIDTH)
      {
         dlgPref.width = SERVERSTATUSWIDTH;
      }
      if (dlgPref.height < SERVERSTATUSHEIGHT)
      {
         dlgPref.height = SERVERSTATUSHEIGHT;
      }
      dialog.setSize(dlgPref);
      setResizable(false);
      // This centers the window on the screen, e.g. a 1920x1080 screen and a 400x120 window give
      // (760, 480).
      this.dialog.setLocation((screenSize.width - this.getWindow().getSize().width) / 2,
                              (screenSize.height - this.getWindow().getSize().height) / 2);
      this.getWindow().toFront();
      // The instance registers itself here, which makes the assignment in makeServerStatusDialog
      // redundant but harmless.
      serverstatusdialog = this;
   }

   // close and release the current instance
   public void cleanup()
   {
      // Shutdown current instance.
      if (serverstatusdialog != null)
      {
         // This acts on the shared instance, not necessarily on this object.
         serverstatusdialog.close();
         serverstatusdialog = null;
      }
   }

   public static void shutdownServerStatusDialog()
   {
      // Shutdown current instance.
      if (serverstatusdialog != null)
      {
         serverstatusdialog.cleanup();
      }
   }

   // edit action for OK button
   public void editOK(EditEvent e)
   {
      // reset the component to null
      if (serverstatusdialog != null)
      {
         // The reference is cleared before closing, so the next status update builds a fresh
         // dialog.
         serverstatusdialog = null;
         close();
      }
   }

   // Set server status; the work is done on the AWT event thread
   public static synchronized void setServerStatus(final int iServerState,
                                                   final PBased fServerProps)
   {
      // Synchronization covers only this dispatch. Off the event thread, the call returns before
      // the update has run.
      if (!SwingUtilities.isEventDispatchThread())
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               ServerStatusDialog._setServerStatus(iServerState, fServerProps);
            }
         });
      }
      else
      {
         ServerStatusDialog._setServerStatus(iServerState, fServerProps);
      }
   }

   // This is the implementation of setServerStatus and may only be called
   // in the AWT event thread
   public static void _setServerStatus(int serverState, PBased props)
   {
      // Create dialog if it doesn't exist
      if (ServerStatusDialog.serverstatusdialog == null)
      {
         makeServerStatusDialog();
      }

      // The instance is still null here if creation failed.
      if (ServerStatusDialog.serverstatusdialog != null)
      {
         // Set the status icon and text
         StringBuffer dialogMessage;
         switch (serverState)
         {
            case 0:
            {
               serverStatusIconLabel.setIcon(serverstatusAreaIconGreen);
               dialogMessage = new StringBuffer(bundle.getString("KFWp0005"));
               break;
            }
            case 1:
            case 3:
            {
               serverStatusIconLabel.setIcon(serverstatusAreaIconRed);
               // For states 1 and 3, the message key comes from property "-2105" when props are
               // given.
               if (props != null)
               {
                  String msgKey = (String) props.getProperty("-2105");

                  // An empty message key means there is nothing to show
                  if ("".equals(msgKey))
                  {
                     // By now the icon has already been switched to red; the text and visibility
                     // are left as they were.
                     return;
                  }
                  else
                  {
                     dialogMessage = new StringBuffer(bundle.getString(msgKey));


                     // If we can't find the message, use a generic
                     // authentication failed message.
                     if (dialogMessage.toString().length() == 0)
                     {
                        // This is used when the bundle returns an empty string for the key.
                        dialogMessage.append(ResString.getString("USERID_AUTH_FAILED"));
                     }

                  }
               }
               else
               {
                  dialogMessage = new StringBuffer(bundle.getString("ERROR_ID_LOST_CMS_SHORT"));
               }
               break;
            }
            case 2:
            {
               serverStatusIconLabel.setIcon(serverstatusAreaIconRed);
               dialogMessage = new StringBuffer(bundle.getString("KFWp0006"));
               break;
            }
            default:
               // keep the current text
               dialogMessage = new StringBuffer(serverStatusText.getText());
               // The icon is left unchanged too.
               break;
         }

         // Set the status message text and resize dialog if needed.
         dialogMessage.insert(0, '\n');
         // The displayed text always starts with the newline inserted just above.
         serverStatusText.setText(dialogMessage.toString());

         ServerStatusDialog.serverstatusdialog.dialog.getToolkit().getScreenSize();
         // Packing sizes the window to its preferred size; the checks below only enlarge it to the
         // minimum. For example, a packed size of 350x90 becomes 400x120, while 500x150 is kept.
         ServerStatusDialog.serverstatusdialog.getWindow().pack();
         Dimension dlgPref = ServerStatusDialog.serverstatusdialog.dialog.getPreferredSize();

         boolean isModified = false;

         // Ensure minimum size is set for message area icon plus text
         if (dlgPref.width < SERVERSTATUSWIDTH)
         {
            dlgPref.width = SERVERSTATUSWIDTH;
            isModified = true;
         }
         if (dlgPref.height < SERVERSTATUSHEIGHT)
         {
            dlgPref.height = SERVERSTATUSHEIGHT;
            isModified = true;
         }

         if (isModified)
         {
            ServerStatusDialog.serverstatusdialog.dialog.setSize(dlgPref);
         }

         ServerStatusDialog.serverstatusdialog.setVisible(true);
      }
   }

   private static JPanel getWorkspaceFrameClientPane()
   {
      JPanel guiClientPane = null;
      WorkspaceFrame wbgui = WorkspaceFrame.getFirstWorkspaceFrame();
      if (wbgui != null)
      {
         guiClientPane = (JPanel) wbgui.getContainerComponent();
      }

      return (guiClientPane);
   }

   private static JLabel serverStatusIconLabel = null;
   private static JTextArea serverStatusText = null;
   private static ImageIcon serverstatusAreaIconGreen = null;
   private static ImageIcon serverstatusAreaIconRed = null;
   private static ServerStatusDialog serverstatusdialog = null;

}
