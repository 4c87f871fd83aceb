/*
 * Stand-in for a 3270 host application (a host: a plain stand-in), served in memory to an
 * ECLSession. A logon screen (user ID and hidden password, both required) leads to a menu
 * (1 = status, X = log off); the status screen shows the user, host, port, screen size and the
 * host's time. ENTER submits, PF3 goes back, CLEAR redraws the screen.
 */
package com.ibm.eNetwork.ECL;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The in-memory host application of one session.
 */
class Host {
    private static final int LOGON = 0;
    private static final int MENU = 1;
    private static final int STATUS = 2;

    private final ECLPS ps;
    private final String name;
    private final int port;
    private int screen;
    private String user = "";
    private ECLField first;
    private ECLField second;
    private ECLField message;

    Host(ECLPS ps, String name, int port) {
        this.ps = ps;
        this.name = name;
        this.port = port;
    }

    /** Shows the logon screen. */
    void start() {
        show(LOGON, "");
    }

    /** Answers an AID key with the screen's field contents. */
    void aid(String key) {
        if (key.equals("clear")) {
            show(screen, "");
        } else if (screen == LOGON) {
            if (!key.equals("enter")) {
                error(first, "PRESS ENTER TO LOG ON");
            } else if (first.text().trim().length() == 0) {
                error(first, "USER ID REQUIRED");
            } else if (second.text().trim().length() == 0) {
                error(second, "PASSWORD REQUIRED");
            } else {
                user = first.text().trim().toUpperCase();
                show(MENU, "LOGON OK");
            }
        } else if (screen == MENU) {
            String option = first.text().trim().toUpperCase();
            if (key.equals("pf3") || key.equals("enter") && option.equals("X")) {
                user = "";
                show(LOGON, "LOGGED OFF");
            } else if (key.equals("enter") && option.equals("1")) {
                show(STATUS, "");
            } else {
                error(first, key.equals("enter") ? "INVALID OPTION" : "KEY NOT ALLOWED");
            }
        } else if (key.equals("pf3")) {
            show(MENU, "");
        } else if (key.equals("enter")) {
            show(STATUS, "");
        } else {
            error(null, "KEY NOT ALLOWED");
        }
    }

    /** Draws a screen, with the message on its last row and the cursor on its first input. */
    private void show(int s, String text) {
        screen = s;
        ps.clear();
        if (s == LOGON) {
            ps.addField(1, 2, 40, true, false, "LOGON");
            ps.addField(2, 2, 70, true, false, "HOST " + name + "  PORT " + port);
            ps.addField(4, 2, 70, true, false, "ENTER YOUR USER ID AND PASSWORD, THEN PRESS ENTER");
            ps.addField(6, 2, 13, true, false, "USERID   ===>");
            first = ps.addField(6, 16, 8, false, false, "");
            ps.addField(7, 2, 13, true, false, "PASSWORD ===>");
            second = ps.addField(7, 16, 8, false, true, "");
        } else if (s == MENU) {
            ps.addField(1, 2, 40, true, false, "MAIN MENU");
            ps.addField(2, 2, 40, true, false, "USER " + user);
            ps.addField(4, 4, 40, true, false, "1  SYSTEM STATUS");
            ps.addField(5, 4, 40, true, false, "X  LOG OFF");
            ps.addField(7, 2, 11, true, false, "OPTION ===>");
            first = ps.addField(7, 14, 2, false, false, "");
            ps.addField(ps.rows - 1, 2, 40, true, false, "PF3=LOG OFF");
        } else {
            ps.addField(1, 2, 40, true, false, "SYSTEM STATUS");
            ps.addField(3, 2, 70, true, false, "USER     " + user);
            ps.addField(4, 2, 70, true, false, "HOST     " + name + "  PORT " + port);
            ps.addField(5, 2, 70, true, false, "SCREEN   " + ps.rows + "x" + ps.cols);
            ps.addField(6, 2, 70, true, false, "TIME     " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ps.addField(ps.rows - 1, 2, 40, true, false, "ENTER=REFRESH  PF3=MENU");
        }
        message = ps.addField(ps.rows, 2, ps.cols - 1, true, false, text);
        ps.home();
    }

    /** Shows the message and puts the cursor on the field (if any). */
    private void error(ECLField field, String text) {
        ps.setField(message, text);
        if (field != null) {
            ps.SetCursorPos(field.start);
        }
    }
}
