/*
 * Presents a word-wrapped, vertically scrolling text area bound to a property-based state object.
 * initialize builds the scroll pane and the AdapterExtender panel that layouts receive.
 * registerComponentListeners then attaches a document listener and a state listener, and
 * deregisterComponentListeners detaches both. State flows in through updateComponentFromState,
 * which sets the text, editability, font and colors from state properties. User edits flow out
 * through the document listener into property -1023 and mark the workspace changed.
 * updateComponentFromModel instead rebuilds the text from the model properties whose ids the state
 * lists.
 */
package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TextAreaAdapter extends PresentationAdapter implements ChartConstants {
	
	static Unit unit = null;

	/**
	 * Foreground used when the state has no -3003 color; a mid grey with red, green and blue all
	 * 102.
	 */
	public static Color defaultFColor = new Color(102,102,102);
	/**
	 * Background used when the state has no -3002 color.
	 */
	public static Color defaultBColor = Colors.tableBackground();
	private JTextArea textBox = new JTextArea();
	private StateListener stateListener;	
	private JScrollPane scrollPane;
	/**
	 * Panel returned by getLayoutComponent; it stays null until initialize runs, and cleanup drops
	 * it.
	 */
	private AdapterExtender basePane;
	/**
	 * Set when the listener is attached and cleared when it is removed, so
	 * registerComponentListeners never adds a second copy while one is attached.
	 */
	private DocumentListener documentListener;
	
	public TextAreaAdapter(){
		super();
		// Word wrapping pairs with HORIZONTAL_SCROLLBAR_NEVER in initialize, so long lines fold
		// instead of needing sideways scrolling.
		textBox.setLineWrap(true);
		textBox.setWrapStyleWord(true);
	}
	
	public Object initialize(MutablePBased state) throws InvalidObjException{
		Object result = null;
		// A null state skips the superclass setup, but the scroll pane and base panel are still
		// built and the adapter itself is returned.
		if(state != null)
			super.initialize(state);
		// create a scrollpane here and add to the base panel
		scrollPane=new JScrollPane(textBox, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// A zero minimum size lets the enclosing layout shrink the area completely instead of
		// being held open by its text.
		scrollPane.setMinimumSize(new Dimension(0, 0));
		scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		basePane=new AdapterExtender(this);
		basePane.add(scrollPane);
		result = this;
		return result;
	}
    
	public Object getComponent(){
		return textBox;
	}
	
	public Object getLayoutComponent(){
		return basePane;
	}
		
	public void registerComponentListeners() {
		Object result = null;
		super.registerComponentListeners();
		if(basePane != null)
			basePane.registerComponentListeners();
		if(textBox!=null && documentListener==null) {
			documentListener=new TextAreaDocumentListener();
			textBox.getDocument().addDocumentListener(documentListener);
		}
		
		MutablePBased state = getState();
		// addPropertyListener returns early when a state listener already exists, so repeated
		// registration leaves one listener on the state.
		if(	state != null)
			addPropertyListener((PBasedModel)state);						
	}

	public void deregisterComponentListeners() {		
		Object result = null;
		// remove the document listener from the text area
		if(textBox!=null && documentListener!=null) {
			textBox.getDocument().removeDocumentListener(documentListener);
			documentListener=null;
		}
		
		MutablePBased state = getState();
		if(	state != null)
			removePropertyListener((PBasedModel)state);
		super.deregisterComponentListeners();
		if(basePane != null)
			basePane.deregisterComponentListeners();
	}
	
	public void updateComponentFromState() {
		Object result = null;
		super.updateComponentFromState();
		MutablePBased state = getState();
		if( state != null && basePane != null)
			basePane.updateComponentFromState();
		
		// A missing -1023 leaves the current text untouched. setText replaces the document, so
		// while the document listener is registered it fires, puts the resolved text (not the
		// expression) back into -1023 and marks the workspace changed.
		String text=(String) getProperty("-1023");
		if(text!=null) {
			try{
				// If resolveExpression throws, the unresolved text is shown; a null result becomes
				// an empty string.
				text=resolveExpression(text);
			}catch(Exception e){}	
			if(text==null)
				text="";
			textBox.setText(text);
		}
		
		// The area is editable unless -1036 holds false; an absent value means editable.
		Boolean enableTextbox = (Boolean)getProperty("-1036", new Boolean(true));
		textBox.setEditable(enableTextbox.booleanValue());

		
		if(state!=null) {
			// Font name, size and style default to a bundled name, size 12 and style 0
			// (Font.PLAIN).
			String fontName=(String)state.getProperty("-5400", new String(ChartConstants.bundle.getString("font0002")));	
			int fontSize=((Integer)state.getProperty("-5401", new Integer(12))).intValue();
			int style=((Integer)state.getProperty("-5402", new Integer(0))).intValue();
			Font tempFont=new Font(fontName, style, fontSize);
			
			
			Color tmpFColor = defaultFColor;
			Color tmpBColor = defaultBColor;
			
			Integer tmp;
			// Colors are packed RGB integers; for example 0xFF0000 gives opaque red, because the
			// one-argument Color constructor ignores the top byte.
			tmp=(Integer)state.getProperty("-3003");
			if( tmp != null )
				tmpFColor=new Color(tmp.intValue());
					
			tmp=(Integer)state.getProperty("-3002");
			if( tmp!=null)
				tmpBColor=new Color(tmp.intValue());

			// now set the font and colors
			textBox.setFont(tempFont);
			textBox.setForeground(tmpFColor);
			textBox.setBackground(tmpBColor);
		}	
	} 
	
	private void addPropertyListener(PBasedModel state){
		Object result = null;
		if(stateListener != null)
			return;
		stateListener = new StateListener();
		state.addPBasedListener(stateListener);
	}

	private void removePropertyListener(PBasedModel state){
		Object result = null;
		if(stateListener != null){
			state.removePBasedListener(stateListener);
			stateListener = null;
		}
	}

	/**
	 * Any add, remove or change of a state property reapplies the whole state and then refreshes
	 * from the model; no per-property filtering happens here.
	 */
	private class StateListener implements PBasedModel.Listener {
			public void propertyAdded(PBasedEvent event) {
				Object result = null;
				update(event);
			}
	
			public void propertyRemoved(PBasedEvent event) {
				Object result = null;
				update(event);
			}
	
			public void propertyChanged(PBasedEvent event) {
				Object result = null;
				update(event);
			}

			private void update(PBasedEvent event){
				Object result = null;
				updateComponentFromState();
				updateComponentFromModel();
			}
		};
		
		/**
		 * Mirrors every insertion and removal back to the state; attribute-only changes are
		 * ignored.
		 */
		class TextAreaDocumentListener implements DocumentListener {
	
		    /* (non-Javadoc)
		     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		     */
		    public void insertUpdate( DocumentEvent de ) {
		        try{
			        Document doc=de.getDocument();
					// The whole document text, not just the changed span, is written to -1023 and
					// the workspace is flagged changed; any exception from either step is
					// swallowed.
					if(doc!=null)
						putProperty("-1023", doc.getText(0, doc.getLength()));		
					
					Workspace workspace = getWorkspace();
					if(workspace != null)
						workspace.setWorkspaceChanged(true);
				}catch(Exception ex){}
		    }
		    
	
		    /* (non-Javadoc)
		     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		     */
		    public void removeUpdate( DocumentEvent de ) {
		        try{
					Document doc=de.getDocument();
					if(doc!=null)
						putProperty("-1023", doc.getText(0, doc.getLength()));						
					
					Workspace workspace = getWorkspace();
					if(workspace != null)
						workspace.setWorkspaceChanged(true);
		        }catch(Exception ex){}
		    }
	
		    /* (non-Javadoc)
		     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		     */
		    public void changedUpdate( DocumentEvent de ) {
		    }
		}
	
	/**
	*Fills the text area with the model properties whose ids are listed in the state
	*/
	public void updateComponentFromModel(PBasedModel model) {
		Object result = null;
		//first get all prop ids of TXTAREA::PROPS
		MutablePBased state = getState();
		if(	state != null && textBox != null) {
			// -4009 lists the model property ids whose texts are concatenated; when it is missing
			// or empty the current text is kept.
			String[] texts= (String[])state.getProperty("-4009");
	        if(texts!=null && texts.length>0) {
	        	//get the doc and remove existing text
	        	Document doc = textBox.getDocument();
	        	try{ 
	        		// While the document listener is registered, this removal fires removeUpdate,
	        		// so -1023 and the workspace flag change before any new text is appended.
	        		doc.remove(0, doc.getLength());
	        	}catch(Exception exp) {}
	        
		        // A null model still leaves the area cleared.
		        if(model!=null) { 
		        	//now go thro all ids and get those props and fill them in the textbox
			        for(int i=0;i<texts.length;i++){
			        	String text=(String)model.getProperty(texts[i]);
			        	if(text!=null) {
			        		try{
			        			text=resolveExpression(text);
			        		}catch(Exception e){}
				        	if(text==null)
				        		text="";
				        	textBox.append(text);
				        	// Each text is followed by a blank line; for ids holding x and y the
				        	// area ends as "x\n\ny\n\n".
				        	textBox.append("\n\n");
			        	}
			        }
		        }
	        }
		}
	}
	
	/**
	 * Model requests are not supported by this adapter.
	 */
	public boolean isModelRequestSupported(){
		return false;
	}
	
	public void cleanup(){
		Object result = null;
		super.cleanup();
		if(basePane != null){
			basePane.cleanup();
			basePane = null;
		}	
		// Nulling the listener fields does not detach them; deregisterComponentListeners removes
		// them from the document and the state, so it has to run first for them to be unhooked.
		textBox=null;
		scrollPane=null;
		documentListener=null;
		stateListener=null;
	}	

}
