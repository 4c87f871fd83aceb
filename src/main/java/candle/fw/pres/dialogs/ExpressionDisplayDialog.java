/*
 * Shows a modal window describing the expression held by a BasicEditTableAdapter. The window has a
 * read-only text area with the formula and extra definition details. When a GraphAdapter can be
 * built, a chart of the expression tree sits below the text, with a detail check box under both.
 * The constructor prepares the graph adapter definition, builds the layout and centers the window.
 * displayFormula fills both text and tree and reruns whenever the check box toggles, while OK
 * releases listeners and disposes the window. Three static helpers format sort, group-by and
 * first/last settings from an expression model.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.GraphAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

//***************************************************************************
public class ExpressionDisplayDialog extends JDialog 
                                     implements ActionListener {

	private static final Bundle bundle = KfwBundle.getBundle();

    /**
     * The large size is used when the chart panel exists, the small one (half the height) when
     * only the text area is shown.
     */
    private static final Dimension LARGE_WINDOW_SIZE = new Dimension(650, 450);
    private static final Dimension SMALL_WINDOW_SIZE = new Dimension(650, 225);
    private static final int FORMULA_ROWS = 5;
    private static final Font  TextFont   = new Font( bundle.getString("font0002") ,Font.PLAIN, 12);
    private static final String FIRST_FUNCTION = "FIRST";
    private static final String LAST_FUNCTION = "LAST";
	static Unit unit = null;
		
	private BasicEditTableAdapter 		ta;
    private JCheckBox            		detail;
    private JTextArea            		msg;
    private MutablePBased             	adapterDef;
    private GraphAdapter         		gAdapter;
    private PBasedTree           		theTree;
    private JButton              		okButt;

    //-----------------------------------------------------------------------
	public ExpressionDisplayDialog( Container parent, BasicEditTableAdapter te, String title )
	{
		// Modal, and owned by the frame that WindowAdapter finds for the parent container.
		super( WindowAdapter.getFrame( parent ), true );
        Object otrace = null;  
		ta = te;
		String theTitle = ResString.getString("EXPFORMULADISPLAY");
		// With a title of "CPU", the window title becomes the EXPFORMULADISPLAY text followed by "
		// - CPU"; a null title leaves that text alone.
		if ( title != null )
			theTitle = theTitle + " - " + title;
		setTitle( theTitle );
		setResizable( true );
		theTree = null;
		// prepState must run before layoutClientPane, which passes adapterDef to ObjectFactory and
		// hands theTree to the graph adapter.
		prepState();
		layoutClientPane();
        Dimension size = this.getToolkit().getScreenSize();
		// Runs after layoutClientPane has called pack, so getSize holds the real window size; on a
		// 1920-wide screen a 650-wide window gets x = (1920 - 650) / 2 = 635.
		setLocation( (size.width - getSize().width)/2, (size.height - getSize().height)/2);
	}

    //-----------------------------------------------------------------------
    /** Initial kfw state.
     */
	private void prepState()
	{
        PropertySet ts;

		adapterDef = new PropertySet();
			ts = new PropertySet();
			ts.putProperty("-4251", 8);
			ts.putProperty("-4262", 2);
			ts.putProperty("-4256", 0);
			ts.putProperty("-4002", 1);
			ts.putProperty("-4252", true);
			ts.putProperty("-4253", true);
			ts.putProperty("-4254", false);
			ts.putProperty("-4257", false);
      		ts.putProperty("-4255", true);
			ts.putProperty("-4203", false);
			ts.putProperty("-4209", false);
    		// The definition names the GraphAdapter class and carries the nested set ts as its
    		// settings; ObjectFactory.make in layoutClientPane builds the adapter from it.
    		adapterDef.putProperty( "-1021", 		"candle.fw.pres.adapters.GraphAdapter");
    		adapterDef.putProperty( "-1021A", 		"kfw.GraphAdapter");
			adapterDef.putProperty( "-1029", 		ts );
		// Starts empty; displayFormula replaces it with the tree returned by the table adapter.
		theTree = new PBasedTree();
	}

    //-----------------------------------------------------------------------
    /**
     * Create panels for submission to dialog
     */
	private void layoutClientPane()
	{
        Object otrace = null;   
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );

        // Formula text message
		msg  = new JTextArea();
		msg.setEditable(false);
		msg.setLineWrap(true);
		msg.setWrapStyleWord(true);
		msg.setRows(FORMULA_ROWS);
		msg.setBackground(UIManager.getColor("control"));
		msg.setFont(TextFont);

	    // Expression tree chart
		JPanel thePanel = null;
		try {
			// Any failure here is swallowed and leaves gAdapter null, so the dialog shows only the
			// text area at the small window size.
			gAdapter = (GraphAdapter)ObjectFactory.make(adapterDef);
		} catch (Exception ex) {}
		if (gAdapter!=null) {
			gAdapter.setModel(theTree);
			gAdapter.updateComponentFromState();
			thePanel = new JPanel(new BorderLayout());
			thePanel.add((JComponent)gAdapter.getLayoutComponent(),BorderLayout.CENTER);
			thePanel.add((JComponent)gAdapter.buildToolBar().getComponent(),BorderLayout.NORTH);
		}

		// Scrolling Text Panel
        JPanel texPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(msg, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		msg.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), 
					   ResString.getString("EXPFORMULATEXT"),
					   TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
					   new Font ( bundle.getString("font0007"), Font.PLAIN, 12),
					   Colors.borderTextForeground()));


		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.gray));
		scrollPane.getVerticalScrollBar().setBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1,Color.gray));
		texPanel.add(scrollPane,BorderLayout.CENTER);

        JPanel sPanel = new JPanel(new GridBagLayout());
		detail = new JCheckBox(ResString.getString("SHOWFRMULADTL"));
		detail.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		// gridx 0 with a relative gridy stacks each added panel in one column, in the order of the
		// add calls.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill   = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		// With a chart present the text gets weight 0.3 against the chart's 1.5, so extra height
		// goes mostly to the chart; alone, the text takes all of it.
		if (thePanel!=null)
			gbc.weighty = 0.3;
		else
			gbc.weighty = 1.0;
		sPanel.add(texPanel,gbc);
		if (thePanel!=null) {
			gbc.weightx = 1.0;
			gbc.weighty = 1.5;
			sPanel.add(thePanel,gbc);
		}
		// The check box keeps its natural size and takes no extra space.
		gbc.fill   = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		sPanel.add(detail,gbc);
		p.add( sPanel, BorderLayout.CENTER );

        // Input fields & Buttons.
		okButt  = new JButton( ResString.getString("OK") );
		okButt.addActionListener( this );
		JPanel bPanel = new JPanel();
		bPanel.setLayout( new BoxLayout( bPanel, BoxLayout.X_AXIS ) );
		bPanel.add( Box.createHorizontalGlue() );
		bPanel.add( okButt );
		bPanel.add( Box.createHorizontalGlue() );

		p.add( bPanel, BorderLayout.SOUTH );
		if (thePanel!=null) 
			p.setPreferredSize(LARGE_WINDOW_SIZE);
		else
			p.setPreferredSize(SMALL_WINDOW_SIZE);
		getContentPane().add(p);
		pack();
		// Fills text and tree for the first time from the still unchecked detail box, so the short
		// form shows first.
		renderComponent();
		return;
	}

    //------------------------------------------------------------------------
	public void renderComponent()
		{
            Object otrace = null;
			// The check box state picks between the short and the detailed formula.
			displayFormula(detail.isSelected());
	}

    //-----------------------------------------------------------------------
	public void refresh()
		{ 
		renderComponent(); 
	 	}

    //-----------------------------------------------------------------------
	public void cleanup()
		{ 
            Object otrace = null; 
			// Hides the window first; any exception while releasing is swallowed, so
			// actionPerformed can still dispose the window.
			setVisible(false);
		    try {
			  detail.removeActionListener(this);
			  okButt.removeActionListener(this);
              if (gAdapter != null)
			    gAdapter.cleanup();
              gAdapter = null;
			  ta = null;
			  detail = null;
              msg = null;
			  okButt = null;
		    } catch (Exception e) {
		    }
	}

    //-----------------------------------------------------------------------
    private void displayFormula(boolean full) {
        Object otrace = null;
		int type;
		int calcType = 0;

		// Thresholds and the default case both use type 0 and filters use 1; calcType stays 0 on
		// every path.
		if ( ta.isThreshold() ) {
			type = 0;
		} else if ( ta.isFilter() ) {
			type = 1;
		} else {
			type = 0;
			calcType = 0;
		}

        // Display expression formula
        String uExp = ta.buildExpressionString(full, type, calcType);

        // Retrieve additional Threshold or Filter definitions
		PBasedModel cTab = ta.getModel(); 
		if(cTab != null ) 
    	{
			// Extra details come from the expression sub-model of the table model; with no table
			// model or no expression model, only the formula text is shown.
			PBasedModel exp = (PBasedModel)cTab.getProperty("-1001");
			if(exp != null ) 
    		{
				StringBuffer buf = new StringBuffer();
				Number ipersist = (Number)exp.getProperty("-17026");
				String isitName = (String)exp.getProperty("-17027");
				String isitType = (String)exp.getProperty("-17028");
				String isit = (String)exp.getProperty("-17020");
                String fitler = (String)exp.getProperty("-17021");
                String enote = (String)exp.getProperty("-17009");
                // Passes root=false, so the first/last text is read from the stored string rather
                // than parsed from the formula.
                String ff = getFirstLastFunctionText(exp, full, false);
                String sortBy = getSortByText(exp, full);
                String groupBy = getGroupByText(exp, full);
                // Each detail goes on its own line after a bundle label; a helper returning null
                // skips its line.
                if ( ff != null)
                    buf.append("\n").append(bundle.getString("KFWc0088c")).append(": ").append(ff.trim());
                if ( sortBy!= null)
                    buf.append("\n").append(bundle.getString("KFWc0088a")).append(": ").append(sortBy.trim());
                if ( groupBy!= null)
                    buf.append("\n").append(bundle.getString("KFWc0088b")).append(": ").append(groupBy.trim());

				// A persistence count of 1 or less adds nothing; a count of 3 appends the
				// PERSIST_COUNT text followed by 3.
				if ( ipersist != null && ipersist.intValue() > 1 )
            		buf.append("\n").append(ResString.getString("PERSIST_COUNT")).append(ipersist);

				boolean isitOk = false;
            	if ( isit != null || fitler != null) 
				{
					// When both the condition and the filter text are non-blank, they share one
					// line joined by a bundle label; a filter alone starts a new line, which
					// isitOk tracks.
					if ( isit != null && isit.trim().length() > 0) 
            		{
                        isitOk = true;
						buf.append("\n").append(bundle.getString("KFWc0085")).append(": ").append(bundle.getString("KFWc0087")).append(" ( ").append(isit.trim()).append(" )");
						if (  fitler != null && fitler.trim().length() > 0) {
                        	buf.append(" ").append(bundle.getString("KFWc0084")).append(" ");
                		}
            		}
					if ( fitler != null && fitler.trim().length() > 0) 
            		{
                        if ( !isitOk )
                            buf.append("\n");
                        buf.append(bundle.getString("KFWc0088")).append(" ( ").append(fitler.trim()).append(" )");
                	}
            	}
            	// isitType is appended as it stands, even when null, joined to the name by a dot.
            	if ( isitName != null && isitName.trim().length() > 0) 
            	{
                    buf.append("\n").append(bundle.getString("KFWc0201")).append(": ").append(isitType).append(".").append(isitName);
            	}
            	if ( enote != null && enote.trim().length() > 0) 
            	{
                    buf.append("\n").append(bundle.getString("KFWc0086")).append(": ").append(enote.trim());
            	}
                // Appended only when at least one detail line was produced.
                if ( buf.length() > 0) 
            	{
                	uExp += buf.toString();
        		}
			}
	    }
		msg.setText( uExp );

        // The adapter receives the previous tree and returns the one to keep; the chart then
        // redraws from its model.
        theTree = ta.buildExpressionTree(theTree, full,type,calcType);
		if ( gAdapter != null )
            gAdapter.refreshFromModel();
		// Relayout and repaint so the new text length and tree take effect.
		invalidate();
		validate();
		repaint();
		return;
	}

	//-----------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
        Object otrace = null;
		if ( e.getSource() == detail ) {
			displayFormula(detail.isSelected());
		}
		else if ( e.getSource() == okButt )
        {
                // cleanup runs first, so listeners and the graph adapter are released before the
                // window is disposed.
                cleanup();
				dispose();
        }
	}
    //-----------------------------------------------------------------------
	public static String getSortByText(PBasedModel exp, boolean detail)
		{
        Object otrace = null;
		// The sort list and the group-by list live in the same nested property set of the
		// expression model; a missing set or list gives null.
		MutablePBased sortProp = (MutablePBased)exp.getProperty("-1039");
		Array sort = null;
		if ( sortProp != null)
			sort = (Array)sortProp.getProperty("-2550");
		Object sortItem = null;
		String ret=null;		
		if ( sort != null) {
			Enumeration e = sort.elements();
			if ( e != null) {
				while ( e.hasMoreElements() ) {
					// Each pass overwrites ret, so the returned text describes only the last sort
					// entry.
					sortItem = e.nextElement();
					PropertySet propSetItem = (PropertySet)sortItem;
					// Falls back to the raw attribute name when no attribute is found
					ret = (String)propSetItem.getProperty("-16003");
					String direction = (String)propSetItem.getProperty("-2551");
					String des;
					// Only the exact string "YES" selects the first direction label; null or any
					// other value selects the second.
					if ( direction != null && direction.equals("YES") )
						des = new String(bundle.getString("KFWc0098o")); 
					else
						des = new String(bundle.getString("KFWc0098p"));
					if ( ret != null) {
		        		Attribute sitAttr = (Attribute)Attribute.getAttribute(ret);
                        // In detail mode the attribute's "-1020" value is quoted as #'value' (
                        // direction ); otherwise its "-16009" value is followed by ( direction ).
                        if ( sitAttr != null)
						    if (detail)
							    ret = new StringBuffer().append("#'").append((String)sitAttr.getProperty("-1020")).append("' ( ").append(des).append(" )").toString();
						    else
						    	ret = new StringBuffer().append((String)sitAttr.getProperty("-16009")).append(" ( ").append(des).append(" )").toString();
		    	    } 
	            }
                }
		}
		return ret;
    }

    //-----------------------------------------------------------------------
	public static String getGroupByText(PBasedModel exp, boolean detail)
		{
		MutablePBased sortProp = (MutablePBased)exp.getProperty("-1039");
		Array groupBy = null;
		if ( sortProp != null)
			groupBy = (Array)sortProp.getProperty("-2552");
		Object groupByItem = null;
		String ret = null;
        if ( groupBy != null ) 
        {
            Enumeration e = groupBy.elements();
            if ( e != null ){
                while ( e.hasMoreElements() ) 
                {
                    // Entries are plain attribute name strings; as with sorting, each pass
                    // overwrites ret, so the last entry wins.
                    groupByItem = e.nextElement();
                    // Falls back to the raw attribute name when no attribute is found
                    ret = (String)groupByItem;
                    if ( ret != null) 
                    {
                	    Attribute sitAttr = (Attribute)Attribute.getAttribute(ret);
                        // Detail mode gives #'value' with no direction; the short form is the
                        // attribute's "-16009" value alone.
                        if ( sitAttr != null)
                            if (detail)
                                ret = new StringBuffer().append("#'").append((String)sitAttr.getProperty("-1020")).append("'").toString();
                            else
                                ret = (String)sitAttr.getProperty("-16009");
	                } 
                }
            } 
        } 
    	return ret;
    }

    //-----------------------------------------------------------------------
	public static String getFirstLastFunctionText(PBasedModel exp, boolean detail, boolean root)
	{
        Object otrace = null;
		String ret = null;
			MutablePBased sortProp = (MutablePBased)exp.getProperty("-1039");
			if ( sortProp != null)
				if ( root ) {	
					Sequence exps = (Sequence)sortProp.getProperty("-17007");
					if(exps != null) {
						ExpressionDefinition ef = ExpressionHelper.decomposeFormula(exps);
						if(ef != null && (ef.toString().indexOf("LAST(") > -1 || ef.toString().indexOf("FIRST(") > -1)) {
							ret = QuerySelectionDialog.extractFirstLastFunction(exps);
						}
					}
				} else {
					// Without root, the string under "-17032" is returned as stored;
					// FirstLastHandler writes text such as FIRST(10) to its data pool under that
					// same key.
					if ( sortProp.containsProperty("-17032") )
						ret = (String)sortProp.getProperty("-17032");
				}
		return ret;
	}
}
