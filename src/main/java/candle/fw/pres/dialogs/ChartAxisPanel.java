package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The style page of a chart axis: whether its title shows, the title text, and the font of the
 * axis labels. Every change goes into the chart state (the edit definition's "-1029") at once.
 * The category axis (XAXIS_STR) keeps them under "-4222" shown, "-4224" text, "-4229" font name,
 * "-4230" size, "-4231" style (0 plain, 1 bold, 2 italic, 3 both); the value axis (YAXIS_STR)
 * under "-4232", "-4234", "-4239", "-4240", "-4241". A page titled CATEGORY_LABEL_STR has only
 * the label font, under the category axis keys. Given the charted table, the category axis and
 * category pages also choose the column that labels the points ("-4221", a column name).
 */
public class ChartAxisPanel extends TabbedSettingsPanel
    implements ChartConstants, ActionListener, DocumentListener, TextStyleChangeListener
{
    static Unit unit = null;

    /** Keys of the category axis: shown, text, font name, size, style. */
    private static final String[] XAXIS_KEYS = { "-4222", "-4224", "-4229", "-4230", "-4231" };

    /** Keys of the value axis. */
    private static final String[] YAXIS_KEYS = { "-4232", "-4234", "-4239", "-4240", "-4241" };

    /**
     * Constructs an empty page; init builds it.
     */
    public ChartAxisPanel()
    {
    }

    /**
     * Builds the page's tab.
     *
     * @param dEdit     the edit definition, holding the chart state under "-1029"
     * @param title     XAXIS_STR, YAXIS_STR or CATEGORY_LABEL_STR
     * @param editModel the data being charted, or null
     */
    public void init(MutablePBased dEdit, String title, PBasedModel editModel)
    {
        if (dEdit == null || title == null)
        {
            throw new NullPointerException();
        }
        editDef = dEdit;
        state = (PBasedModel) editDef.getProperty("-1029");
        this.title = title;
        keys = title.equals(YAXIS_STR) ? YAXIS_KEYS : XAXIS_KEYS;

        setTabPlacement(SwingConstants.BOTTOM);
        JPanel basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JPanel vBox = new JPanel();
        vBox.setLayout(new BoxLayout(vBox, BoxLayout.Y_AXIS));
        basePane.add(vBox, BorderLayout.NORTH);

        if (!title.equals(CATEGORY_LABEL_STR))
        {
            JPanel titlePane = titledPane(bundle.getString("KFWcp0100"));
            titlePane.setLayout(new BoxLayout(titlePane, BoxLayout.Y_AXIS));
            chkShowTitle = new JCheckBox(MessageFormat.format(bundle.getString("KFWcp0143"), title));
            chkShowTitle.addActionListener(this);
            txtText = new JTextField(21);
            txtText.setToolTipText(MessageFormat.format(bundle.getString("KFWcp0233"), title));
            txtText.getDocument().addDocumentListener(this);
            titlePane.add(chkShowTitle);
            titlePane.add(Box.createVerticalStrut(4));
            titlePane.add(txtText);
            vBox.add(titlePane);
            vBox.add(Box.createVerticalStrut(4));
        }

        if (editModel instanceof PBasedTable)
        {
            JPanel categoryPane = titledPane(bundle.getString("KFWc0092.CATEGORY"));
            categoryPane.setLayout(new BorderLayout());
            cbbCategory = new JComboBox();
            cbbCategory.addItem("");
            PBasedTable table = (PBasedTable) editModel;
            for (int i = 0; i < table.getColumnCount(); i++)
                cbbCategory.addItem(((PBased) table.getColumn(i)).getProperty("-1022"));
            cbbCategory.addActionListener(this);
            categoryPane.add(cbbCategory, BorderLayout.CENTER);
            vBox.add(categoryPane);
            vBox.add(Box.createVerticalStrut(4));
        }

        JPanel labelPane = titledPane(bundle.getString("KFWz0014.LABEL"));
        labelPane.setLayout(new BorderLayout());
        labelStylePane = new TextStylePane(new Font(DEF_FOOTER_FONT, Font.PLAIN, 10), null, null,
                                           false, true, true);
        labelStylePane.setFontNameList(fontNameList);
        labelStylePane.addTextStyleChangeListener(this);
        labelPane.add(labelStylePane, BorderLayout.CENTER);
        vBox.add(labelPane);
        vBox.add(Box.createVerticalGlue());

        addTab(this.title, basePane);
    }

    private JPanel titledPane(String text)
    {
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), text,
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont,
                Colors.borderTextForeground()));
        return pane;
    }

    /**
     * Shows the state's settings.
     */
    public void updateComponentFromState()
    {
        if (editDef == null)
        {
            return;
        }
        state = (PBasedModel) editDef.getProperty("-1029");
        loading = true;
        try
        {
            if (chkShowTitle != null)
            {
                chkShowTitle.setSelected(((Boolean) state.getProperty(keys[0], Boolean.TRUE)).booleanValue());
                txtText.setText((String) state.getProperty(keys[1], ""));
            }
            if (cbbCategory != null)
                cbbCategory.setSelectedItem(state.getProperty("-4221", ""));
            labelStylePane.setFont(new Font((String) state.getProperty(keys[2], DEF_FOOTER_FONT),
                                            ((Integer) state.getProperty(keys[4], Font.PLAIN)).intValue(),
                                            ((Integer) state.getProperty(keys[3], 10)).intValue()));
        }
        finally
        {
            loading = false;
        }
    }

    /**
     * Does nothing: each change is stored as it is made.
     */
    public void updateStateFromComponent()
    {
    }

    /**
     * Stores whether the title shows, or the category column chosen.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() != cbbCategory)
            state.putProperty(keys[0], chkShowTitle.isSelected());
        else if (!loading)
            state.putProperty("-4221", cbbCategory.getSelectedItem());
    }

    /**
     * Stores the label font.
     */
    public void fontChanged(TextStyleChangeEvent event)
    {
        Font font = event.font();
        state.putProperty(keys[2], font.getName());
        state.putProperty(keys[3], font.getSize());
        state.putProperty(keys[4], font.getStyle());
    }

    public void fgColorChanged(TextStyleChangeEvent event)
    {
    }

    public void bgColorChanged(TextStyleChangeEvent event)
    {
    }

    public void insertUpdate(DocumentEvent e)
    {
        titleTextChanged();
    }

    public void removeUpdate(DocumentEvent e)
    {
        titleTextChanged();
    }

    public void changedUpdate(DocumentEvent e)
    {
    }

    private void titleTextChanged()
    {
        if (!loading)
        {
            state.putProperty(keys[1], txtText.getText());
        }
    }

    /**
     * Drops the components.
     */
    public void cleanup()
    {
        if (labelStylePane != null)
        {
            labelStylePane.removeTextStyleChangeListener(this);
        }
        chkShowTitle = null;
        cbbCategory = null;
        txtText = null;
        labelStylePane = null;
        super.cleanup();
    }

    private static final Bundle bundle = KfwBundle.getBundle();
    private static final Font borderTitleFont = new Font(bundle.getString("font0007"), Font.PLAIN, 12);

    private String[] keys;
    private boolean loading;
    private JCheckBox chkShowTitle;
    private JComboBox cbbCategory;
    private JTextField txtText;
    private TextStylePane labelStylePane;
}
