package candle.fw.pres.adapters;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A date field with a calendar pop-up: an editable combo box whose editor shows the date in the
 * field's format and whose arrow opens a month calendar instead of a list. Picking a day sets
 * the date (the time of day is kept) and closes the calendar.
 */
public class JCCalendarPopupAdapter extends JComboBox {

    private SimpleDateFormat format = new SimpleDateFormat();
    private final Calendar value = Calendar.getInstance();
    private final Calendar shown = Calendar.getInstance();

    /**
     * A date field showing the current date and time.
     */
    public JCCalendarPopupAdapter() {
        setEditable(true);
        showValue();
    }

    public void updateUI() {
        setUI(new BasicComboBoxUI() {
            protected ComboPopup createPopup() {
                return new CalendarPopup(comboBox);
            }
        });
    }

    /**
     * @param pattern the SimpleDateFormat pattern of the editor's text
     */
    public void setFormat(String pattern) {
        format = new SimpleDateFormat(pattern);
        showValue();
    }

    /**
     * @param date the date shown, a Date or a Calendar
     */
    public void setValue(Object date) {
        value.setTime(date instanceof Calendar ? ((Calendar) date).getTime() : (Date) date);
        showValue();
    }

    /**
     * @return the date entered, as a Calendar; text the format cannot read leaves the last date
     */
    public Object getValue() {
        try {
            value.setTime(format.parse(String.valueOf(getEditor().getItem())));
        } catch (ParseException e) {
            // the last valid date stays
        }
        return value.clone();
    }

    private void showValue() {
        getEditor().setItem(format.format(value.getTime()));
    }

    /** The month calendar shown in place of the combo box's list. */
    private class CalendarPopup extends BasicComboPopup {

        // made by configurePopup, which the superclass constructor calls
        private JLabel month;
        private JPanel days;

        CalendarPopup(JComboBox box) {
            super(box);
        }

        protected void configurePopup() {
            month = new JLabel("", SwingConstants.CENTER);
            days = new JPanel(new GridLayout(0, 7));
            setLayout(new BorderLayout());
            JPanel top = new JPanel(new BorderLayout());
            top.add(step("<", -1), BorderLayout.WEST);
            top.add(month, BorderLayout.CENTER);
            top.add(step(">", 1), BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            add(days, BorderLayout.CENTER);
        }

        private JButton step(String text, final int months) {
            JButton b = new JButton(text);
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    shown.add(Calendar.MONTH, months);
                    fill();
                }
            });
            return b;
        }

        public void show() {
            shown.setTime(((Calendar) getValue()).getTime());
            fill();
            super.show();
        }

        /** Lays out the days of the month shown, under the names of the week days. */
        private void fill() {
            days.removeAll();
            month.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
            String[] names = new DateFormatSymbols().getShortWeekdays();
            for (int d = 0; d < 7; d++) {
                days.add(new JLabel(names[(shown.getFirstDayOfWeek() - 1 + d) % 7 + 1], SwingConstants.CENTER));
            }
            Calendar c = (Calendar) shown.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7; i > 0; i--) {
                days.add(new JLabel());
            }
            int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= last; d++) {
                final int day = d;
                JButton b = new JButton(String.valueOf(d));
                b.setMargin(new Insets(1, 1, 1, 1));
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        value.setTime(shown.getTime());
                        value.set(Calendar.DAY_OF_MONTH, day);
                        showValue();
                        hide();
                    }
                });
                days.add(b);
            }
            pack();
        }
    }
}
