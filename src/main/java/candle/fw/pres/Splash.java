/*
 * Shows an image in a borderless window centered on the screen, with version and build text drawn
 * over it. The window closes when a delay in seconds runs out, on a key press or on a mouse click.
 * Each of these paths calls terminate, which stops the timer, hides the window, notifies the
 * optional callback and then disposes the window. Drawing always happens on the event dispatch
 * thread.
 */
package candle.fw.pres;

import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Splash extends Window implements KeyListener, MouseListener
{
   static Unit unit = null;

   private static final int DEFAULT_DELAY = 3;

   private Container _frame = null;

   private Image _image = null;

   private Timer _timer = null;

   private ActionListener _callbackListener = null;

   private ActionListener _timerListener = null;

   private String _licenseId = null;

   public Splash(Container parent, Image image, int delay, ActionListener l, String licenseId)
   {
      super(WindowAdapter.getFrame(parent));

      // A zero or negative delay is rejected before any timer or listener is set up.
      if (delay <= 0)
      {
         throw new IllegalArgumentException();
      }

      _callbackListener = l;
      _timerListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            terminate();
         }
      };
      // The delay is in seconds, so 3 gives a 3000 ms timer.
      _timer = new Timer(delay * 1000, _timerListener);

      Dimension screen = getToolkit().getScreenSize();

      Dimension size = new Dimension(image.getWidth(this), image.getHeight(this));

      _frame = parent;
      _image = image;
      _licenseId = licenseId;

      // The window is clipped to the screen and centered. Example: a 1200 x 400 image on a 1024 x
      // 768 screen gives a 1024 x 400 window at (0, 184).
      if (size.height > screen.height)
      {
         size.height = screen.height;
      }

      if (size.width > screen.width)
      {
         size.width = screen.width;
      }

      setSize(size);
      setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);

      addKeyListener(this);
      addMouseListener(this);
      setVisible(true);
      // Focus is requested so that keyPressed can close the window.
      requestFocus();

      _timer.start();
   }

   public Splash(Container parent, Image image, int delay, ActionListener l)
   {
      this(parent, image, delay, l, null);
   }

   public Splash(JFrame parent, Image image)
   {
      this(parent, image, DEFAULT_DELAY, null, null);
   }

   public void keyTyped(KeyEvent e)
   {
   }

   public void keyPressed(KeyEvent e)
   {
      terminate();
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
   }

   public void mouseReleased(MouseEvent e)
   {
   }

   public void mouseClicked(MouseEvent e)
   {
      terminate();
   }

   public void paint(final Graphics g)
   {
      // Calls made off the event dispatch thread are queued with invokeLater, so drawing always
      // runs there.
      if (SwingUtilities.isEventDispatchThread() == true)
      {
         _paint(g);
      }
      else
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _paint(g);
            }
         });
      }
   }

   private void _paint(Graphics g)
   {
      Dimension d = getSize();
      // The font family name comes from the bundle key "font0001".
      String msg = KfwBundle.getBundle().getString("font0001");
      Font f1 = new Font(msg, Font.BOLD, 14);
      Font f2 = new Font(msg, Font.PLAIN, 12);
      int vStart = 0;
      int hStart = 0;
      int vOff = 0;
      int hOff = 0;

      g.drawImage(_image, 0, 0, this);
      g.setColor(Color.black);

      g.setFont(f1);

      if(_licenseId != null && _licenseId.length() > 0)
      {
         vOff = g.getFontMetrics().stringWidth(_licenseId + " " + System.getProperty("client.version"));
         msg = _licenseId + " Version:" + System.getProperty("client.version");
         // The version line is right-aligned with a 75-pixel margin at baseline 70, and vOff holds
         // the measured width. Example: a 500-pixel window and a measured width of 120 give x =
         // 305.
         hStart = d.width - vOff - 75;
         vStart = 70;
         g.drawString(msg, hStart, vStart);
      }
      else
      {
         vOff = g.getFontMetrics().stringWidth(System.getProperty("client.version"));
         msg = "Version:" + System.getProperty("client.version");
         hStart = d.width - vOff - 75;
         vStart = 70;

         g.drawString(msg, hStart, vStart);

      }

      g.setFont(f2);
      int buildWidth = g.getFontMetrics().stringWidth(System.getProperty("client.build"));
      // The build line sits 20 pixels lower and is shifted by half the width difference between
      // the version text and the build text. Example: width 500, vOff 120 and build width 40 give
      // hOff 40 and x = 355.
      hOff = (vOff - buildWidth) / 2;
      msg = "Build( " + System.getProperty("client.build") + " )";
      g.drawString(msg, d.width - buildWidth - hOff - 65, vStart + 20);

   }

   private void terminate()
   {
      // The timer is stopped first so it cannot call terminate again, and the listeners are
      // removed so further input does nothing.
      stopTimer();

      setVisible(false);
      removeMouseListener(this);
      removeKeyListener(this);
      _image = null;
      _frame = null;

      if (_callbackListener != null)
      {
         // The callback receives an ActionEvent with this window as source, id 0 and no command.
         _callbackListener.actionPerformed(new ActionEvent(this, 0, null));
      }

      Component[] c = getComponents();
      for (int i = 0; i < c.length; i++)
      {
         if (c[i] != null)
         {
            getInputContext().removeNotify(c[i]);
         }
      }

      getInputContext().removeNotify(this);
      removeNotify();
      dispose();
   }

   private void stopTimer()
   {
      // The null check makes repeated calls do nothing.
      if (_timer != null)
      {
         _timer.stop();

         if (_timerListener != null)
         {
            _timer.removeActionListener(_timerListener);
         }

         _timer = null;
         _timerListener = null;
      }
   }
}
