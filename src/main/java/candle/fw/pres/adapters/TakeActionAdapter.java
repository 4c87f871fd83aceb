/*
 * Swing adapter for choosing a command and the managed systems to run it on, then sending it.
 * Initialization builds the message list with a placeholder entry, registers the adapter as
 * message listener and issues two requests with observers: one loads the command table into
 * messages and pushes it to the panel, and one stores the managed-system list in nodeResult.
 * Choosing a message rebuilds targets from nodeResult by affinity. Pressing send issues a command
 * request and shows one dialog per result row. The observers and the panel handlers share
 * messages, targets and nodeResult, and each load turns the busy indicator on until its observer
 * clears it.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.model.Named;
import candle.kjr.model.ParameterizedMessage;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DefaultParameterizedMessage;
import candle.kjr.swing.MessageListener;
import candle.kjr.swing.MessageSenderPanel;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TakeActionAdapter extends PresentationAdapter implements Typed,MessageListener {
  static Unit unit = null;

  /**
   * Table name used by loadActions for the command request.
   */
  public static final String CCT = "CCT-COMMAND_TABLE";

  public String getType (){
    return "kfw.TakeActionAdapter";
  }

  /**
   * Panel and scroll pane are created here, so getComponent and getLayoutComponent return them
   * before initialize runs.
   */
  public TakeActionAdapter () {
    MessageSenderPanel p = null;
    JScrollPane s = null;

    if ((p = sender = new MessageSenderPanel()) != null) {
      p.setMinimumSize(new Dimension(250, 150));
      if ((s = scrollPane = new JScrollPane(p)) != null)
        s.setMinimumSize(new Dimension(250, 150));
    }
  }

  /**
   * The superclass is initialized only for a non-null pBased, but initializeComponent always runs
   * and restarts both loads.
   */
  @Override
  public Object initialize (MutablePBased pBased) throws InvalidObjException {
    if (pBased != null) 
      super.initialize(pBased);
    this.initializeComponent();
    return this;
  }
  
  public Object getComponent () {
    return (Object)sender;
  }

  public Object getLayoutComponent () {
    return (Object)scrollPane;
  }
  
  /**
   * The listener is kept in a field so deregistration and the permission check can remove this
   * same instance.
   */
  public void registerComponentListeners () {
    super.registerComponentListeners();
    if (sender != null) {
      actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sender_actionPerformed(e);
        }
      };
      sender.addActionListener(actionListener);
    }
  }

  public void deregisterComponentListeners () {
    super.deregisterComponentListeners();
    if (sender != null) {
      sender.removeActionListener(actionListener);
    }
  }

  private void initializeComponent () {
      // A fresh list on every initialization; the command-table observer appends to whichever list
      // is current.
      messages = new Vector();
      String selectedAffinity = null;
      Workspace workspace = null;
      Navigator nav  = this.getNavigator();
      if(nav != null){
		workspace = nav.getCurrentWorkspace();
      }
      if( workspace != null ){
        // Affinity of the current workspace, or null when there is no navigator or workspace.
        selectedAffinity = (String)workspace.getModelContext().getProperty( "-1032" );
      }
	  // removing MessageListener before re-initializing
      sender.removeMessageListener( (MessageListener)this );

      if (sendButton != null) {
        sender.setSendButton(sendButton);
      }

       // empty recipients, will be set up later
       sender.initialize(header, ResString.getString("TA_ACTION"), ResString.getString("TA_DESCRIPT"),messages,new Vector()); 

      // adding MessageListener
      sender.addMessageListener( (MessageListener)this );
      // Placeholder first entry with an empty command pattern and null affinity, ahead of the
      // loaded commands.
      String instName = ResString.getString("TA_SELACT_NAME");
      messages.addElement( this.makeActionMessage(  instName, "", null));

      // set up messages and destinations
      this.loadActions(selectedAffinity);
      // Both loads set the busy indicator; each observer clears it when its request ends.
      this.loadTargets(selectedAffinity);
  }

  /**
   * Requests the command table, limited to the systems of the affinity when one is given.
   */
  private void loadActions(String selectedAffinity){
	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),true,true);
    try{
        PBasedRequest request = RequestFactory.makeRequest("COMMAND", 0, "COMMAND", CCT );
        if (selectedAffinity != null && selectedAffinity.length() > 0 ) {
            try {
                // A parse failure is swallowed and the request goes out without the system
                // constraint.
                request.putConstraint("-1032", new Affinity(selectedAffinity).systems().toString() );
            } catch (Exception ex ) { }
        }
        OperationObserver nodeObserver = new CommandTableLoadObserver();
        request.execute( nodeObserver, 1 );
    }catch(Exception e){
	 // Clears the busy state set above when building or starting the request throws.
	 UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),false,true);
    }
  }
 
  /**
   * Requests managed systems; a null affinity sends an empty filter and no constraint.
   */
  private void loadTargets(String selectedAffinity){
    OperationObserver nodeListLoadObserver = null;

	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),true,true);
    try{
       PBasedRequest request;
       if( selectedAffinity == null )
         request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", "" );
       else {
         // Unlike loadActions, an empty affinity still takes this branch, and an Affinity failure
         // here skips the request entirely through the outer catch.
         request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", selectedAffinity );
         request.putConstraint("-1032", new Affinity( selectedAffinity ).systems().toString() );
       }
       nodeListLoadObserver = new NodeListLoadObserver();
       request.execute( nodeListLoadObserver, 1 );
    }catch(Exception e1){
	 // Clears the busy state when building or starting the request throws.
	 UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),false,true);
    } 
  }

   // Create a message object; each "&symbol" in the command becomes a "{n}" parameter
  protected ActionMessage makeActionMessage(String name, String selectedAffinity, String affinity) {
     if (name == null || selectedAffinity == null) {
        throw new NullPointerException("Required argument is null");
     }
     StringTokenizer st = null;
     StringBuffer buffer = new StringBuffer();
     Array parms = new Array();
     // Example: "ping &HOST -c &N &HOST" yields pattern "ping {0} -c {1} {0}" with pairs (HOST, v)
     // and (N, w). The text is split on "&", and after each "&" the symbol ends at the first space
     // or punctuation. A trailing "&" makes nextToken throw NoSuchElementException.
     st = new StringTokenizer(selectedAffinity,"&",true);
     while (st.hasMoreTokens()) {
         String token = st.nextToken("&");
         if (token.equals("&")) {
            // Switching delimiters only for this call; the next nextToken("&") restores "&" as the
            // sole delimiter.
            String symbol = st.nextToken(" &,:;(){}[]*+<>\"'\\\t\n");
            int index = 0;
            for (index = 0; index < parms.size(); index++) {
                 Pair p = (Pair)parms.at(index);
                 if (p.first.equals(symbol)) {
                     break;
                 }
            }
            // A symbol not seen before is appended, so its index is the new last position.
            if (index == parms.size()) {
                // Value is looked up once per distinct symbol, when the message is built, not when
                // it is sent.
                Object obj = this.getValueForSymbol(symbol);
                parms.add(new Pair(symbol, obj));
            }
            buffer.append("{");
            buffer.append(new Integer(index).toString());
            buffer.append("}");
         }
         else {
            buffer.append(token);
         }
     }

     return(new ActionMessage(name,buffer.toString(), parms,affinity));
  }

  // Parameter class for action messages
   private class ActionMessage implements ParameterizedMessage {
      String name;
      String pattern;
      /**
       * Symbol/value pairs whose positions match the {n} numbers in pattern.
       */
      Array parms;
      /**
       * Compared by messageChosen against each managed system's affinity to pick destinations.
       */
      String affinity;

      public ActionMessage(String aName, String aPattern, Array parms, String anAffinity) {
          name = aName;
          pattern = aPattern;
          this.parms = parms;
          affinity = anAffinity;
      }

      public String getName (){
        return name;
      }
      public String getPattern (){
        return pattern;
      }
      public String getAffinity (){
        return affinity;
      }
      public Array getParameters () {
        return parms;
      }
   }

  /**
   * Returns null unless the workspace model context holds a value for the symbol. A value whose
   * symbol names an Attribute is formatted by it; otherwise toString is used.
   */
  protected Object getValueForSymbol(String aSymbol) {
    if (aSymbol == null) {
      throw new NullPointerException("Required argument is null");
    }

    String obj = null;
    Workspace workspace = this.getWorkspace();
    if (workspace != null) {
      PropertyContextPool propertyPool = workspace.getModelContext();
      if (propertyPool != null) {
        Object value = propertyPool.getProperty(aSymbol);
        if (value != null) {
          Attribute attr = null;
          try {
            // A lookup failure is treated the same as having no attribute.
            attr = Attribute.getAttribute(aSymbol);
          }
          catch (Exception e) {
          }
          if (attr != null) {
            obj = attr.format(value, false, null, false, false, true);
		  } else {
			obj = value.toString();
		  }
        }
      }
    }
    return(obj);
  }

   /**
    * A destination named by managed-system name; equality compares names only.
    */
   private class ActionDestination implements Named {
       String name;

       public ActionDestination(String aName) {
           name = aName;
       }

       public String getName() {
           return(name);
       }

       public boolean equals(Object other) {
           if (other == this) {
               return(true);
           }
           else if (other instanceof ActionDestination) {
               return(((ActionDestination) other).name.equals(name));
           }
           else {
               return(false);
           }
       }
   }
  
  /**
   * Takes effect at the next initializeComponent, which passes it to the panel.
   */
  public void setHeader( String value ) {
    header = value;
  }

  /**
   * Installed on the panel at the next initializeComponent.
   */
  public void setSendButton( JButton value ) {
    sendButton = value;
  }

  /**
   * Sends the typed command synchronously to the selected destinations and reports each result
   * row.
   */
  protected void sender_actionPerformed( ActionEvent e ) {
     PBasedRequest request = null;
     UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),true,true);
     try {
         Object[]   target;
         // Newlines become spaces and ends are trimmed, so multi-line text goes out as one
         // command.
         request = RequestFactory.makeRequest("COMMAND", 3, "", sender.getMessage().replace('\n',' ').trim());
		 Array array = new Array();

         target = sender.getSelectedDestinations();
         for (int i = 0; i < target.length; i++) {
             // Destinations are the ActionDestination objects messageChosen placed in targets.
             array.add(((ActionDestination)target[i]).getName());
         }
         request.putConstraint("-17005", array);
		 // Runs without an observer; the result is read right after.
		 request.execute();
         Object obj = request.getResult();
         if( obj instanceof PBasedTable )
           this.processResult( (PBasedTable)obj );
     } catch (Exception ex1) {
       // Any failure, including a non-table result cast elsewhere, becomes
       // FailedOperationException, while finally still clears the busy state.
       throw new FailedOperationException();
     } finally {
         UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),false,true);
     }
  }
  
  /**
   * One modal dialog per row; columns are matched by their "-16003" property, and a missing column
   * leaves that field empty.
   */
  protected void processResult( PBasedTable table ) {
    if( table != null ) {
        int count = table.getColumnCount();
        int rows = table.getRowCount();

        for( int i=0; i < rows; i++) {
            String origin  = new String("");
            String result  = new String("");
            String text    = new String("");

           for( int j=0; j<count; j++) {
                 Attribute attr = (Attribute)table.getColumn( j );
                 String    attrname = (String)attr.getProperty( "-16003" );
                 String    data = (String)table.getCell( i, j );
                    if( attrname.equals("ORIGINNODE") ) {
                       origin = new String( data );
                    }
                    if( attrname.equals("RESULT") ) {
                       result = new String( data );
                    }
                    if( attrname.equals("MESSAGE") ) {
                       text = new String( data );
                    }
            }

            // Dialog title comes from the bundle key.
            Bundle bundle = KfwBundle.getBundle( );
            JTextArea textArea = new JTextArea();
            textArea.setLineWrap(false);
            textArea.setAutoscrolls(true);
            textArea.setWrapStyleWord(true);
            textArea.append( "Destination: " + origin + "\n" );
            textArea.append( "Return Code: " + result + "\n" );
            textArea.append( "Message:     " + text + "\n" );
            JOptionPane.showMessageDialog( SwingUtilities.getRoot( (Component)this.getComponent() ),
                                           textArea, bundle.getString( "KFWp00003" ),
                                           JOptionPane.DEFAULT_OPTION );
        } // for( rows )
    }
  }

  /**
   * Turns command-table rows into action messages and then updates the panel on the Swing event
   * thread.
   */
  private class CommandTableLoadObserver implements OperationObserver
  {
    public void operationCompleted (Operation operation) {
        try {
			// Detached first so later notifications for this operation do not reach the observer.
			operation.removeOperationObserver();
          cctTable = (PBasedTable)((PBasedRequest)operation).getResult();
          if (cctTable != null) {
            int count = cctTable.getColumnCount();
			int rows  = cctTable.getRowCount();
            for( int i=0; i < rows; i++) {
              String instName = new String("");
              String instAttr = new String("");
              String instAffn = new String("");

              for( int j=0; j < count; j++) {
                 Attribute attr = (Attribute)cctTable.getColumn( j );
                 String attrname = (String)attr.getProperty( "-16003" );
                 String data = (String)cctTable.getCell( i, j );

                 if( attrname.equals("CMD") ) {
                   instAttr = new String( data );
                 }
                 if( attrname.equals("NAME") ) {
                   instName = new String( data );
                 }
                 if( attrname.equals("AFFINITIES") ) {
                   instAffn = new String( data );
                 }
              }
              // Rows without a CMD value are skipped; NAME and AFFINITIES default to empty.
              if( !instAttr.equals("") ) {
                 // Symbols in the command are resolved now, while loading.
                 messages.addElement( makeActionMessage( instName, instAttr, instAffn) );
              }
            } // for( rows )
          } // if( cctTable )
		  // messageChosen does nothing while targets is null, so no filtering happens before this
		  // point.
		  if (targets == null) {
			targets = new Vector();
		  }
          // Panel updates are queued to the Swing event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              PropertySet action = null;

              try{
			    sender.setMessages( messages );
                sender.setMessageTip( ResString.getString("TA_SELACT_TEXT") );
				sender.setTargets(targets);
                action = ObjectTypeMgr.getAction("kfw.TakeAction");
                // With no "kfw.TakeAction" action defined the enabled state is left unchanged.
                if (action != null) {
                  if (ObjectTypeMgr.actionIsPermitted( getActionContext(),
                          action, TakeActionAdapter.this, null) ) {
                    sender.setEnabled( true );
                  } else {
                    // Without permission the panel is disabled and the send listener removed, so
                    // sending cannot fire.
                    sender.setEnabled( false );
					sender.removeActionListener(actionListener);
				  }
                }
              }
			  catch (Exception ex1) {
              }
              finally
              {
                UIFeedbackMgr.setForegroundBusy( (Component)TakeActionAdapter.this.getComponent(), false, true);
              }
            } // run()
          });
        }
        catch (Exception ex2) {
          // Errors while reading rows surface as this exception; finally still releases the
          // request.
          throw new FailedOperationException("Propagated command table load exception");
        }
		finally
        {
          // Runs for success and failure alike, releasing the request and clearing the busy state.
          postRequestProcessing( operation );
        }
    } // operationCompleted
    
    public void operationCanceled (Operation operation) {
      postRequestProcessing (operation);
    }
    
    public void operationFailed (Operation operation) {
      postRequestProcessing (operation);
    }
    
    public void operationStatus (Operation operation) { }

    /**
     * Shared by completion, cancellation and failure: cleans up the request, then clears busy on
     * the event thread.
     */
    private void postRequestProcessing (Operation operation) {
      if (operation != null) {
        PBasedRequest request = (PBasedRequest)operation;
        request.cleanup();
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
		  UIFeedbackMgr.setForegroundBusy ((Component)TakeActionAdapter.this.getComponent(), false, true);
        }
      });
    }
  }

  /**
   * Stores the managed-system result for messageChosen; it does not touch the panel.
   */
  private class NodeListLoadObserver implements OperationObserver
  {
       public void operationCompleted (Operation operation) {
           try {
               operation.removeOperationObserver();
               nodeResult = (PBased)((PBasedRequest)operation).getResult();
           } catch (Exception ex1) {
               throw new FailedOperationException("Propagated node list load exception");
           } finally {
               postRequestProcessing(operation);
           }
       } // operationCompleted

       public void operationCanceled(Operation operation) {
           postRequestProcessing(operation);
       }

       public void operationFailed(Operation operation) {
           postRequestProcessing(operation);
       }

       public void operationStatus(Operation operation) {
       }

       /**
        * Same cleanup as the command-table observer.
        */
       private void postRequestProcessing (Operation operation) {
           if (operation != null) {
               ((PBasedRequest) operation).cleanup();
           }
           SwingUtilities.invokeLater(new Runnable() {
               public void run() {
		         UIFeedbackMgr.setForegroundBusy((Component)TakeActionAdapter.this.getComponent(), false, true);
               }
           });
       }
  }

  /**
   * Rebuilds targets on every choice from the stored system list (property "-1043", names from
   * "-1020") and returns the message unchanged. Nothing happens before the command-table load has
   * created targets.
   */
  public ParameterizedMessage messageChosen( ParameterizedMessage message ){
    if (targets != null) {
      targets.removeAllElements();
      // A DefaultParameterizedMessage makes every managed system a destination.
      if (message instanceof DefaultParameterizedMessage) {
    	// Every managed system is a destination.
        if (nodeResult != null) {
          ActionDestination dest = null;
          for (Enumeration e = ((Sequence)nodeResult.getProperty("-1043")).elements();
            e.hasMoreElements();) {
              PropertySet set = (PropertySet)e.nextElement();
              dest = new ActionDestination((String)set.getProperty( "-1020" ) );
              targets.addElement(dest);
          }
        }
      } else {
        // Only managed systems matching the action's affinity are destinations.
        if (nodeResult != null) {
          ActionDestination dest = null;
          for (Enumeration e = ((Sequence)nodeResult.getProperty("-1043")).elements(); 
               e.hasMoreElements();) {
            PropertySet set = (PropertySet)e.nextElement();
			Affinity x = null;
			Affinity y = null;
			try {
		      // The message affinity is parsed again for each system; if it fails, x stays null
		      // and the system is excluded.
		      x = new Affinity(message.getAffinity()).systems();
		      y = new Affinity((String)set.getProperty("-1032")).systems();
			}
            catch ( Exception ex1 ) {
			}
            // A system qualifies only when its affinity's systems equal the message's.
            if (x != null && x.equals(y)) {
              dest = new ActionDestination((String)set.getProperty("-1020"));
              targets.addElement( dest );
            }
          }
        }
      }

      // Pushes the new list to the panel even when it ends up empty.
      sender.setTargets( targets );
    }
    return( message );
  }

  private transient String header = ResString.getString("TAKEACTION");
  private transient JButton sendButton;
  /**
   * Last command table loaded; kept only as a field.
   */
  private transient PBasedTable cctTable;
  /**
   * Holds the placeholder followed by each loaded action message.
   */
  private transient Vector messages;
  /**
   * Created by the command-table observer and refilled by messageChosen.
   */
  private Vector targets;
  private JScrollPane scrollPane;
  private MessageSenderPanel sender;
  private ActionListener actionListener;
  /**
   * Managed-system result from NodeListLoadObserver; null until that request completes.
   */
  private PBased nodeResult;

  /**
   * Releases the panel and lists; after this getComponent returns null and messageChosen does
   * nothing.
   */
  public void cleanup(){
    super.cleanup();

    if (sender != null) {
      sender.cleanup();
      sender.removeAll();
      sender = null;
    }
    if (targets != null) {
      targets.removeAllElements();
      targets = null;
    }
    nodeResult = null;
    actionListener = null;
    scrollPane = null;
  }
}
