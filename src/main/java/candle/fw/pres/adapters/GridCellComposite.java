package candle.fw.pres.adapters;

import candle.fw.model.ObjectCloneHelper;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.ExpressionDisplayDialog;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**************************************************************************
 * The GridCellComposite class wraps a {@link candle.fw.pres.adapters.BasicEditTableAdapter} 
 * grid. It provides extended cell composite edit capability to the {@link candle.fw.pres.adapters.BasicEditTableAdapter} class.
 * When a cell that supports extended editing is selected, its predicate
 * is copied into an extended edit panel above the grid. 
   **************************************************************************/
public class GridCellComposite extends JComponent implements MouseListener, KeyListener, FocusListener, ActionListener, PredicateCellComposite.ComponentChangeListener {
    static Unit unit = null;

	/**
	 * Shorthand that always builds the composite with its titled border shown.
	 */
	public GridCellComposite(BasicEditTableAdapter doc, String rsString, Font font) {
   	this(doc, rsString, font, true);
    }

    /**
     * Places the grid of doc in a scroll pane under an extended edit panel. The border title comes
     * from the resource key rsString and is drawn only when inEnabledMode is true.
     */
    public GridCellComposite(BasicEditTableAdapter doc, String rsString, Font font, boolean inEnabledMode)
    {
        editGrid= doc;
	    currentColumn = -1;
	    currentRow = -1;
	    restoreText = null;
	    blanker = new JLabel("  ");
	    editingObjectName = null;
	    cellListener = new MyCellListener();
	    cellEditor = null;
	    setLayout(new BorderLayout());

	    if (inEnabledMode) {
	       	setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
		    		  		       ResString.getString(rsString), 
					  		       TitledBorder.LEFT, 
		    	          		       TitledBorder.DEFAULT_POSITION, 
					  		       font, 
					  		       Colors.borderTextForeground()));
	    }
	
	    ((JTable)editGrid.getComponent()).getTableHeader().setUpdateTableInRealTime(false);
	    editScrollPane = new JScrollPane(((JTable)editGrid.getComponent()),
		 		    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
		 		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Avoid unnecessary sizing constraints
  	    editScrollPane.setMinimumSize(new Dimension(0,0));

	    add(editScrollPane,BorderLayout.CENTER);

	    // The extended edit panel holds the column title label on the left, the copy of the edited
	    // cell in the centre and the formula button on the right.
	    expPane= new JPanel(new BorderLayout());

	    expPane.setBorder(BorderFactory.createRaisedBevelBorder());
	    label= new JLabel(" ");
	    label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));

	    showFormula= new JButton();
	    showFormula.setIcon( new ImageIcon(ResImage.getImage("EXPFORMULADISPLAY")) );
	    showFormula.addActionListener(this);
	    showFormula.setToolTipText(ResString.getString("EXPFORMULADISPLAY"));
	    Dimension dim = new Dimension(20, 20);
	    showFormula.setMinimumSize(dim);	
	    showFormula.setMaximumSize(dim);	
	    showFormula.setPreferredSize(dim);
	    showFormula.setOpaque(true);
	    showFormula.setFocusPainted(false);
	    add(expPane, BorderLayout.NORTH);
	    expPane.add(label, BorderLayout.WEST);
	    expPane.add(showFormula,BorderLayout.EAST);
	    ((JTable)editGrid.getComponent()).addMouseListener(this);

        // Any row or column selection empties the extended panel, so the panel never keeps showing
        // a cell that is no longer being edited.
        editGrid.addTableSelectionListener(new TableSelectionListener() {
           public void rowOrColumnSelected(TableSelectionEvent evt) {
                 clearExtendedComponent();

           }
        });        
    }

    public void setShowFormulaEnabled(boolean enableIt) {
        if (showFormula!=null)
            showFormula.setEnabled(enableIt);
    }

    /**
     * Detaches from the cell editor and drops every reference. Most other methods dereference
     * these fields, so the composite must not be used after this call.
     */
    public void cleanup() {
	    if (cellEditor != null)
        {
            cellEditor.removeCellEditorListener(cellListener);
            cellEditor = null;
        }

        if (expPane!=null) {
           expPane.removeAll();
           expPane= null;
        }
	    editGrid = null;
	    sourceComposite = null;
        targetComposite = null;        
	    currentComponent = null;
	    restoreText = null;
	    blanker = null;
	    showFormula = null;
	    lastFocusedComponent = null;
	    editingObjectName = null;
	    cellListener = null;
        if (editScrollPane!=null)
        {
            editScrollPane.removeAll();
            editScrollPane = null;
        }
	    label = null;
	    expText = null;
    }

    public void refresh()
    {
    }

    public void setEditingObjectName(String aname )
    {
      // aname must not be null, because new String(null) throws NullPointerException.
      editingObjectName = new String(aname);
    }

    public String editingObjectName()
    {
      return editingObjectName;
    }

    /***************************************************************************
    * Set row header specified by rowIndex for this table if 
    * on is true, turn off row header if on is false
    ***************************************************************************/
    public void setGridRowHeader(int rowIndex, boolean on) {
        editGrid.setRowHeader(editScrollPane, rowIndex, on);
    }

    /**************************************************************************
    * If the selected cell is supported by extended cell editor, this method will cause 
    * the selected cell entry to be copied to the extended cell editor slot.
    ***************************************************************************/
    public void mousePressed(MouseEvent e) {
	    // Only presses on a JTable that land inside its rows and columns are handled. Any other
	    // press leaves the extended panel as it is.
	    Point pt = null;
        int row = -1;
        int col = -1;
	    pt = e.getPoint();

	    Component comp = e.getComponent();
        JTable grid = null;

        if (comp instanceof JTable)
	       grid = (JTable)comp;
	    else
	       return;

	    row = grid.rowAtPoint(pt);
	    col = grid.columnAtPoint(pt);

	    if (row < 0 || row >= grid.getRowCount() || col < 0
		|| col >= grid.getColumnModel().getColumnCount())
            return;

        // Remove previous cell listener if it existed.
	    if (cellEditor != null)
	       cellEditor.removeCellEditorListener(cellListener);

	    // Find the cell editor for the new selected row
        TableCellEditor tcEditor = grid.getColumnModel().getColumn(col).
                                              getCellEditor();
        // Only predicate editors get the listener, so the panel empties when their editing stops
        // or is cancelled. Columns with any other editor get no listener.
        if (tcEditor instanceof PredicateCellEditor) {
	        cellEditor = (PredicateCellEditor)tcEditor;
	        cellEditor.addCellEditorListener(cellListener);
	    }

	// The panel is emptied on every valid press, before deciding whether the new cell gets an
	// extended copy.
	clearExtendedComponent();

	if (row != -1 && col != -1) {
	    boolean diffRow = (row != currentRow);
	    currentRow = row;
	    currentColumn = col;
	    // Check if the selected cell need to have an extended edit function
	    if ( editGrid.supportsExtendedEdit(grid, row, col)) {
		    // A PredicateCellComposite is found only when that cell's editor component sits at the
		    // press point.
		    Component tcomp = grid.getComponentAt(pt);
		    // Assuming all the predicate cell component are of type PredicateCellComposite	
		    if (tcomp instanceof PredicateCellComposite) {
                // Unhooks the previous pair before the new one is wired, so the old cell stops
                // sending focus, key and change events here.
                if (sourceComposite != null)
                {
                    sourceComposite.removeKeyListener(this);     
                    sourceComposite.removeComponentChangeListener(this);  
                    sourceComposite.setName("");
                    sourceComposite.removeFocusListener(this );
                    targetComposite.removeFocusListener(this );
                    targetComposite.removeComponentChangeListener(this);                    
                }
                // Titles longer than 20 characters are cut to 19 characters plus "...", and the
                // full title moves to the tooltip. A 25-character title shows its first 19
                // characters followed by the dots.
                String title1 = grid.getColumnName(col).replace('\n',' ');
                if (title1.length() > 20)
                {
                    label.setToolTipText(title1);
                    title1 = title1.substring(0,19) + "...";
                }
                else
                    label.setToolTipText(null);
		    label.setText( new StringBuffer().append(
                             " ").append(title1).append(" ").toString());
  		        currentComponent = (PredicateCellComposite)tcomp;

		    // The copy is built from the cell's own context, attribute and predicate, so both edit
		    // the same expression.
		    expText = new PredicateCellComposite(currentComponent.getContext(),
							 currentComponent.getAttribute(),
							 currentComponent.getExpressionPredicate(),
                             editGrid.isSituation(), editGrid.isQuery(),
							 (Component) editGrid.getComponent());

                 expText.copy(currentComponent);

                 // Keep backup for the original state to restore it in case user
                 // press escape in the text component.
                 restoreText = ObjectCloneHelper.cloneShallow(currentComponent.getValue());

                 expText.setValue(currentComponent.getValue());
                 // focusGained and componentChanged compare against these two names to tell which
                 // side an event came from.
                 expText.setName(EXTENDED_EXPRESSION);
                 currentComponent.setName(CURRENTCELL_EXPRESSION);
                 // At first the cell is the source and the extended copy is the target.
                 sourceComposite = currentComponent;
                 targetComposite = expText;

                 // Used by the focusGained to determine if only the focus of the
                 // definition in the current cell is being regained from a move to 
                 // the extended cell. In which case we do nothing.
                 lastFocusedComponent = sourceComposite.getName();
                 // Both sides report focus and changes here, so an edit on either side is mirrored
                 // to the other.
                 sourceComposite.addFocusListener(this);
                 targetComposite.addFocusListener(this);
                 sourceComposite.addComponentChangeListener(this);
                 targetComposite.addComponentChangeListener(this);
                 sourceComposite.addKeyListener(this);
                 sourceComposite.addComponentChangeListener(this);                                                           
		    expPane.add(expText, BorderLayout.CENTER);
	    }

	    // Revalidates so the replaced panel content is laid out and painted.
	    invalidate();
	    validate();
	    repaint();
      }
    }

    }

    /**
     * Resets the panel to label, blank filler and formula button. The blank filler holds the
     * centre slot while no copy is shown.
     */
    private void clearExtendedComponent() {
		expPane.removeAll();
		    label.setText(" ");
		expPane.add(label, BorderLayout.WEST);
		expPane.add(blanker,BorderLayout.CENTER);
		expPane.add(showFormula,BorderLayout.EAST);

		invalidate();
		validate();
		repaint();
    }

	/***************************************************************************
	* Always transfer the selection of focus from
	* the cell's contains to the extended cell and vice versa
	***************************************************************************/
    public void focusGained(FocusEvent e)
    {
	    Component comp = e.getComponent();
	    String lastFocused = null;

	    // There is nothing to coordinate until a cell has been copied into the extended panel.
	    if (expText == null)
          return;

        lastFocused = comp.getName();

        // First we check if this applies to this case. The first check is for initial
        // focus gained for this PredicateComposite and the second check is to determine
        // if the focus gained was triggered by moving focus to the current cell 
        // component whereby we do nothing. 
        if (firstFocusGained && (lastFocused == null || lastFocused.equals(lastFocusedComponent)))
        {
            // Moving the selection start to the end leaves the caret after the text, with nothing
            // selected.
            if (comp instanceof JTextField)
            {
                JTextField tf = (JTextField)comp;
                int len = tf.getText().length();
                tf.setSelectionStart(len);
                tf.setSelectionStart(len);
            }
            return;
        }

        // Focus on the other side swaps source and target, so keys act on the side the user is
        // typing in.
        firstFocusGained = true;
        lastFocusedComponent = comp.getName();

        if (lastFocused != null && lastFocused.equals(EXTENDED_EXPRESSION))
        {
            sourceComposite = expText;
            targetComposite = currentComponent;
        }
        else if (lastFocused != null && lastFocused.equals(CURRENTCELL_EXPRESSION))
        {
            sourceComposite = currentComponent;
            targetComposite = expText;
        }
        // Escape on the focused side puts back this value, which is taken from the other side when
        // focus moves.
        restoreText = targetComposite.getValue();

        // Need to use this block in order for default behaviour to happen in 
        // case key listener has not been added previously to the source composite.
        try
        {
            targetComposite.removeKeyListener(this);
        }
        catch (Exception e1)
        {

        }

        // After this only the focused side reports keys here.
        sourceComposite.addKeyListener(this);
    }

    public void focusLost(FocusEvent e) { }

    public void actionPerformed(ActionEvent e) {
        ExpressionDisplayDialog expressionDisplayDialog = null;

        // The formula button is the only action source registered on this composite.
        if (e.getSource() == showFormula) {
	         expressionDisplayDialog = new ExpressionDisplayDialog( WindowAdapter.getFrame(this),
										    editGrid,
										    editingObjectName);
		    expressionDisplayDialog.setVisible(true);
		    expressionDisplayDialog = null;
	    }
    }

    /**************************************************************************
    * Only thing that is passed to this method is the source of the change. 
    ***************************************************************************/
    public void componentChanged(PredicateCellComposite component)
    {
        // The flag keeps the copy below from re-entering this method while it runs.
        if (ignoreChangeEvent)
            return;
        ignoreChangeEvent = true;
        
        // Our job at this time is to signal the directly related inner components to
        // refresh their state to reflect the state change that happened or must be made
        // to the PredicateCellComposite. 

        PredicateCellComposite target = currentComponent;
        // A change from the cell is copied into the extended copy, and a change from any other
        // composite is copied into the cell. component must have a non-null name.
        if (component.getName().equals(currentComponent.getName()))
            target = expText;

        target.copy(component);
        ignoreChangeEvent = false;
    }

    public void keyTyped(KeyEvent e)
    {
   	    Component comp = null;
        JTextField tField = null;
	    Character keyChar = new Character(e.getKeyChar());

   	    comp= e.getComponent();

	    if (comp instanceof JTextField)
	    {
       	    tField= (JTextField)comp;

        	    // Only escape is handled. Consuming it keeps the field from acting on the key; the
        	    // field then gets the saved value back, or is emptied when no value was saved.
        	    switch(e.getKeyChar())
        	    {
        	    case KeyEvent.VK_ESCAPE:

                    e.consume();

                    if (restoreText != null)
                    {
                        sourceComposite.setValue(restoreText);
                        tField.setText(sourceComposite.getValue().toString());
                    }
                    else
                        tField.setText("");
                    break;
               }
	    }
    }

    public void keyPressed(KeyEvent e)
    {

	    int keyCode= e.getKeyCode();

        // F2 moves focus to the other side of the pair.
        if (keyCode == KeyEvent.VK_F2)
            targetComposite.requestFocus();
    }

    public void keyReleased(KeyEvent e) { }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

    public void mouseClicked(MouseEvent e) { }

    public void mouseReleased (MouseEvent e)
    {
    }

	    /**
     * Returns the scroll pane holding the edit grid.
	 * @return JScrollPane - the edit grid's scroll pane
     */
    public JScrollPane getScrollPane() {
        return editScrollPane;
    }

    /**
     * Any end of editing in the tracked predicate editor empties the extended panel.
     */
    private class MyCellListener implements CellEditorListener
    {
        public void editingStopped(ChangeEvent e)
        {
    	    clearExtendedComponent();
    	}
    	public void editingCanceled(ChangeEvent e)
    	{
    	    clearExtendedComponent();
    	}
    }
    /**
     * Becomes true on the first focus change handled and is never reset.
     */
    private boolean firstFocusGained = false;
    private boolean ignoreChangeEvent = false;
    private PredicateCellComposite currentComponent;
    private PredicateCellComposite expText;
    private PredicateCellComposite sourceComposite;
    private PredicateCellComposite targetComposite;    
    private Object restoreText;
    private JLabel blanker;
    private JButton showFormula;
    private String lastFocusedComponent;
    private String editingObjectName;
    private PredicateCellEditor cellEditor;
   private MyCellListener cellListener;

    private transient JScrollPane editScrollPane;
    private transient JLabel	  label;
    private transient JPanel 	  expPane;
    private BasicEditTableAdapter editGrid;
    private int	               currentRow;
    private int	               currentColumn;
    /**
     * Component names that mark the extended copy and the cell currently being edited.
     */
    private final String EXTENDED_EXPRESSION = "ExtendedExp";
    private final String CURRENTCELL_EXPRESSION = "CurrentCellExp";
}
