/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): the terminal view,
 * a Swing component drawing a session's presentation space and status line, and sending the
 * keys typed on it (characters, Enter, F1-F12 (with Shift F13-F24), Tab, Shift+Tab, arrows,
 * Backspace, Delete, Home, End = erase to end of field, Escape = clear) to the session; it can
 * show a keypad of the host keys, a block or underline cursor and a ruler through the cursor.
 */
package com.ibm.eNetwork.beans.HOD;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLField;
import com.ibm.eNetwork.ECL.ECLFieldList;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;
import com.ibm.eNetwork.beans.HOD.event.SendKeyEvent;
import com.ibm.eNetwork.beans.HOD.event.SendKeyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows the screen of a session: host text in cyan, input fields in green and underlined,
 * hidden fields as underlines only, the cursor as a block or an underline, and a status line.
 */
public class Terminal extends JComponent implements ECLPSListener {
    private final Session session;
    private final ECLPS ps;
    private final Vector sendKeyListeners = new Vector();
    private int fontSize = 14;
    private JPanel keypad;
    private boolean blockCursor = true;
    private boolean ruler = false;

    /**
     * Creates the view of the session.
     */
    public Terminal(Session session) {
        this.session = session;
        ps = session.getECLSession().GetPS();
        ps.RegisterPSEvent(this, 1);
        session.getECLSession().GetOIA().addOIAListener(e -> repaint());
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, fontSize));
        setBackground(Color.black);
        setOpaque(true);
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                String key = keyName(e);
                if (key != null) {
                    e.consume();
                    send(key);
                }
            }

            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c >= ' ' && c != 127 && !e.isControlDown()) {
                    send(String.valueOf(c));
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                FontMetrics fm = getFontMetrics(getFont());
                int row = e.getY() / fm.getHeight() + 1;
                int col = e.getX() / fm.charWidth('W') + 1;
                if (row <= ps.GetSizeRows() && col <= ps.GetSizeCols()) {
                    ps.SetCursorPos(row, col);
                }
            }
        });
    }

    /** Returns the session's ECL session. */
    public ECLSession getECLSession() {
        return session.getECLSession();
    }

    /** Connects the session. */
    public void startCommunication() {
        session.startCommunication();
    }

    /** Disconnects the session. */
    public void stopCommunication() {
        session.stopCommunication();
    }

    /** Returns the font size in points. */
    public int getFontSize() {
        return fontSize;
    }

    /** Sets the font size in points. */
    public void setFontSize(int points) {
        fontSize = points;
        setFont(getFont().deriveFont((float) points));
        revalidate();
        repaint();
    }

    /** Shows or hides a keypad below the screen whose buttons send the host keys. */
    public void setKeypadVisible(boolean visible) {
        if (visible && keypad == null) {
            keypad = new JPanel(new GridLayout(2, 0));
            String[] keys = { "enter", "clear", "pa1", "pa2", "pf1", "pf2", "pf3", "pf4", "pf5", "pf6", "pf7", "pf8",
                "pf9", "pf10", "pf11", "pf12" };
            for (int i = 0; i < keys.length; i++) {
                final String key = keys[i];
                JButton b = new JButton(key.toUpperCase());
                b.setFocusable(false);
                b.addActionListener(e -> send("[" + key + "]"));
                keypad.add(b);
            }
            setLayout(new BorderLayout());
            add(keypad, BorderLayout.SOUTH);
        }
        if (keypad != null) {
            keypad.setVisible(visible);
        }
        revalidate();
        repaint();
    }

    /** Draws the cursor as a block (true) or as an underline. */
    public void setBlockCursor(boolean block) {
        blockCursor = block;
        repaint();
    }

    /** Shows or hides the ruler: a line across the cursor's row and one down its column. */
    public void setRulerVisible(boolean visible) {
        ruler = visible;
        repaint();
    }

    /** Adds a listener of the keys typed on the terminal. */
    public void addSendKeyListener(SendKeyListener l) {
        sendKeyListeners.addElement(l);
    }

    /** Removes a listener of typed keys. */
    public void removeSendKeyListener(SendKeyListener l) {
        sendKeyListeners.removeElement(l);
    }

    /** Adds a listener of the OIA status. */
    public void addOIAListener(OIAListener l) {
        session.getECLSession().GetOIA().addOIAListener(l);
    }

    /** Removes a listener of the OIA status. */
    public void removeOIAListener(OIAListener l) {
        session.getECLSession().GetOIA().removeOIAListener(l);
    }

    /** Repaints on screen changes. */
    public void PSNotifyEvent(ECLPSEvent event) {
        repaint();
    }

    /** Repaints when the session stops. */
    public void PSNotifyStop(ECLPS p, int reason) {
        repaint();
    }

    /** Errors leave the view as it is. */
    public void PSNotifyError(ECLPS p, ECLErr err) {
    }

    /** Returns the size of the screen and status line in the current font, and of the keypad shown. */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int pad = keypad != null && keypad.isVisible() ? keypad.getPreferredSize().height : 0;
        return new Dimension(ps.GetSizeCols() * fm.charWidth('W') + 4, (ps.GetSizeRows() + 1) * fm.getHeight() + 6 + pad);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int w = fm.charWidth('W');
        int h = fm.getHeight();
        int rows = ps.GetSizeRows();
        int cols = ps.GetSizeCols();
        char[] screen = new char[rows * cols];
        ps.GetString(screen, screen.length, 1, screen.length);
        ECLFieldList fields = ps.GetFieldList();
        for (ECLField f = fields.GetFirstField(0); f != null; f = fields.GetNextField(f, 0)) {
            int x = (f.GetStartCol() - 1) * w;
            int y = (f.GetStartRow() - 1) * h;
            int start = (f.GetStartRow() - 1) * cols + f.GetStartCol() - 1;
            g.setColor(f.isProtected() ? Color.cyan : Color.green);
            if (!f.isHidden()) {
                g.drawChars(screen, start, f.GetLength(), x, y + fm.getAscent());
            }
            if (!f.isProtected()) {
                g.drawLine(x, y + h - 1, x + f.GetLength() * w - 1, y + h - 1);
            }
        }
        int cursor = ps.GetCursorPos() - 1;
        if (ruler) {
            g.setColor(Color.darkGray);
            g.drawLine(0, cursor / cols * h + h - 1, cols * w, cursor / cols * h + h - 1);
            g.drawLine(cursor % cols * w, 0, cursor % cols * w, rows * h);
        }
        g.setXORMode(getBackground());
        g.setColor(Color.white);
        g.fillRect(cursor % cols * w, cursor / cols * h + (blockCursor ? 0 : h - 2), w, blockCursor ? h : 2);
        g.setPaintMode();
        long flags = session.getECLSession().GetOIA().GetStatusFlags();
        String status = !session.getECLSession().IsCommStarted() ? "NOT CONNECTED"
                : (flags & ~15) != 0 ? "X SYSTEM" : "READY";
        int y = rows * h + 2;
        g.setColor(Color.gray);
        g.drawLine(0, y, cols * w, y);
        g.setColor(Color.white);
        g.drawString(status, 0, y + fm.getAscent() + 2);
        String pos = String.format("%03d/%03d", ps.GetCursorRow(), ps.GetCursorCol());
        g.drawString(pos, (cols - pos.length()) * w, y + fm.getAscent() + 2);
    }

    /** Tells the listeners of the keys, then sends them to the session. */
    private void send(String keys) {
        SendKeyEvent e = new SendKeyEvent(this, keys);
        Object[] copy = sendKeyListeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((SendKeyListener) copy[i]).sendKeys(e);
        }
        ps.SendKeys(keys);
    }

    /** Returns the key name in brackets for a special key, or null. */
    private static String keyName(KeyEvent e) {
        int code = e.getKeyCode();
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
            return "[pf" + (code - KeyEvent.VK_F1 + 1 + (e.isShiftDown() ? 12 : 0)) + "]";
        }
        switch (code) {
            case KeyEvent.VK_ENTER:
                return "[enter]";
            case KeyEvent.VK_TAB:
                return e.isShiftDown() ? "[backtab]" : "[tab]";
            case KeyEvent.VK_LEFT:
                return "[left]";
            case KeyEvent.VK_RIGHT:
                return "[right]";
            case KeyEvent.VK_UP:
                return "[up]";
            case KeyEvent.VK_DOWN:
                return "[down]";
            case KeyEvent.VK_BACK_SPACE:
                return "[backspace]";
            case KeyEvent.VK_DELETE:
                return "[delete]";
            case KeyEvent.VK_HOME:
                return "[home]";
            case KeyEvent.VK_END:
                return "[eraseeof]";
            case KeyEvent.VK_ESCAPE:
                return "[clear]";
            default:
                return null;
        }
    }
}
