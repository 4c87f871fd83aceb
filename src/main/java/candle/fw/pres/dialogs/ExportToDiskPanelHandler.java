package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Handler of the export panel (EXPORT_TO_DISK_PANEL): the user names a file and picks a format,
 * and {@link #export} writes the rows of the view to it, with a header line of the column
 * captions: comma separated values (quoted where needed), or text in aligned columns.
 */
public class ExportToDiskPanelHandler extends CPanelBaseHandler implements ActionListener
{
    static Unit unit = null;

    /** The properties of a column that caption it, the first one present wins: caption, name, id. */
    private static final String[] CAPTION_KEYS = { "-16009", "-1022", "-1020" };

    /**
     * Creates the handler; the panel builder calls it.
     */
    public ExportToDiskPanelHandler()
    {
    }

    /**
     * Looks the components up.
     */
    public void afterPanelBuilt()
    {
        super.afterPanelBuilt();
        CPanel cPanel = tPanel();
        fileName = (JTextField) cPanel.getComponent("FILE_NAME");
        browseButton = (JButton) cPanel.getComponent("BROWSE_BUTTON");
        csvFormat = (JRadioButton) cPanel.getComponent("CSV_FORMAT");
        csvFormat.setSelected(true);
        browseButton.addActionListener(this);
    }

    /**
     * Names the data to export: the result of the view's model request, or else the view's model.
     *
     * @param request the view's model request
     * @param adapter the view
     */
    public void setModelRequest(PBasedRequest request, PresentationAdapter adapter)
    {
        modelRequest = request;
        this.adapter = adapter;
    }

    /**
     * Lets the user choose the file.
     */
    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        if (fileName.getText().trim().length() > 0)
        {
            chooser.setSelectedFile(new File(fileName.getText().trim()));
        }
        if (chooser.showSaveDialog(tPanel()) == JFileChooser.APPROVE_OPTION)
        {
            fileName.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Writes the view's rows to the file named in the panel.
     *
     * @return false when no file is named, there is no table to write or the file cannot be
     *         written
     */
    public boolean export()
    {
        String name = fileName.getText().trim();
        Object data = modelRequest == null ? null : modelRequest.getResult();
        if (!(data instanceof PBasedTable) && adapter != null)
        {
            data = adapter.getModel();
        }
        if (name.length() == 0 || !(data instanceof PBasedTable))
        {
            return false;
        }
        PBasedTable table = (PBasedTable) data;
        int columns = table.getColumnCount();
        int rows = table.getRowCount();
        String[][] cells = new String[rows + 1][columns];
        for (int c = 0; c < columns; c++)
        {
            Object column = table.getColumn(c);
            Object caption = column;
            for (int k = 0; k < CAPTION_KEYS.length && column instanceof PBased && caption == column; k++)
            {
                Object text = ((PBased) column).getProperty(CAPTION_KEYS[k]);
                caption = text != null ? text : column;
            }
            cells[0][c] = String.valueOf(caption);
            for (int r = 0; r < rows; r++)
            {
                Object value = table.getCell(r, c);
                String text = column instanceof Attribute ? ((Attribute) column).format(value, false) : null;
                cells[r + 1][c] = text != null ? text : value == null ? "" : value.toString();
            }
        }
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(name),
                                                                      StandardCharsets.UTF_8)))
        {
            if (csvFormat.isSelected())
            {
                writeCsv(out, cells);
            }
            else
            {
                writeText(out, cells);
            }
            return !out.checkError();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Writes comma separated values, quoting a cell that holds a comma, a quote or a line end. */
    private static void writeCsv(PrintWriter out, String[][] cells)
    {
        for (int r = 0; r < cells.length; r++)
        {
            StringBuffer line = new StringBuffer();
            for (int c = 0; c < cells[r].length; c++)
            {
                String cell = cells[r][c];
                if (c > 0)
                {
                    line.append(',');
                }
                if (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0)
                {
                    cell = '"' + cell.replace("\"", "\"\"") + '"';
                }
                line.append(cell);
            }
            out.println(line);
        }
    }

    /** Writes the cells in columns as wide as their widest cell. */
    private static void writeText(PrintWriter out, String[][] cells)
    {
        int[] widths = new int[cells[0].length];
        for (int r = 0; r < cells.length; r++)
        {
            for (int c = 0; c < widths.length; c++)
            {
                widths[c] = Math.max(widths[c], cells[r][c].length());
            }
        }
        for (int r = 0; r < cells.length; r++)
        {
            StringBuffer line = new StringBuffer();
            for (int c = 0; c < widths.length; c++)
            {
                line.append(cells[r][c]);
                for (int i = cells[r][c].length(); c < widths.length - 1 && i <= widths[c]; i++)
                {
                    line.append(' ');
                }
            }
            out.println(line);
        }
    }

    /**
     * Stops listening and drops the references.
     */
    public void cleanup()
    {
        if (browseButton != null)
        {
            browseButton.removeActionListener(this);
        }
        browseButton = null;
        fileName = null;
        csvFormat = null;
        modelRequest = null;
        adapter = null;
        super.cleanup();
    }

    private JTextField fileName;
    private JButton browseButton;
    private JRadioButton csvFormat;
    private PBasedRequest modelRequest;
    private PresentationAdapter adapter;
}
