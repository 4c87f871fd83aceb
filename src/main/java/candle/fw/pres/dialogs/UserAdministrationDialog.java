/*
 * Runs a modal dialog for administering user accounts. The upper half is a table of users ordered
 * by id; for one selected user, the lower half shows three tabs: an authority tree with permission
 * check boxes, an applications panel and a navigator-views panel. The constructor lays out the
 * panes, then updateClientFromModel loads users on a worker thread and posts the rows and the
 * first selection to the event dispatch thread. Selecting a row goes through the table selection
 * listener into selectNewUser, which collects edits into the previous user, may ask to save,
 * refetches the user and rebuilds the tree. The shared fields selectedUser, selectedRow and
 * rowSelectionAllowed tie these steps together; Apply and OK send a dirty user back through
 * UserManager.putUser.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * The User Admin Dialog.
 *
 */



public class UserAdministrationDialog extends DialogAdapter
    implements KfwIds, ModelSelectListener, ActionListener, CellEditorListener, PBasedModel.Listener, UserPanelHandler
{

    static Unit unit = null;

    /**
     * Every label, image, font name and CPanel in this dialog is read from this one bundle, and
     * the lookups run when the class loads.
     */
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * One 12-point plain font shared by the table body, the table header and the labels
     * HeaderRenderer creates; the font family comes from the bundle.
     */
    private static final Font TABLE_FONT =
      new Font( bundle.getString("font0001"), Font.PLAIN, 12 );

    // Status bar message.
    private final static String READY_TEXT = bundle.getString( "Ready_TEXT" );

    /**
     * Action codes carried by the three toolbar ActionAdapters and dispatched in
     * UserPanelAdapter.actionPerformed; the switch there relies on the three values being
     * distinct.
     */
    public static interface Action {

      public static final int USERCREATE = 1000;
      public static final int USERCREATEANOTHER = 1001;
      public static final int USERDELETE = 1002;

    } // ACTION

    // String resources
    private final static String ID_COLUMN = bundle.getString( "KFWc0108" );
    /**
     * These header strings, together with ID_COLUMN, also serve as column identifiers:
     * updateClientFromModel finds each column's index with getColumnIndex on them, so two equal
     * header texts would resolve to the same column.
     */
    private final static String NAME_COLUMN = bundle.getString( "KFWc0109" );
    private final static String DESC_COLUMN = bundle.getString( "KFWc0110" );
    private final static String LMODD_COLUMN = bundle.getString( "KFWc0111" );
    private final static String LMODU_COLUMN = bundle.getString( "KFWc0112" );

    /**
     * Shown in place of the literal id "_ USER _", both in the table's id cell and in the modify
     * dialog's id field.
     */
    static final String DEFAULT_USERID_TEXT = bundle.getString("KFWc0121");

    /**
     * Keys under which getActionContext publishes this dialog and the current selection count, so
     * actions built for the popup can reach them.
     */
    protected static final String CONTEXT_DIALOG = "fw.pres.dialogs.USER_ADMIN_DIALOG";
    protected static final String CONTEXT_SELECTED_COUNT = "fw.pres.dialogs.SELECTED_OBJECT_COUNT";

    /**
     * The order here must match the positional row arrays built in updateClientFromModel and
     * createTheUser: index 0 holds the SelectorProxy, then name, description, last-modified date
     * and last-modified user.
     */
    private static final String[] USER_TABLE_HEADERS =
    {
        ID_COLUMN, NAME_COLUMN, DESC_COLUMN, LMODD_COLUMN, LMODU_COLUMN,
    };

    /**
     * Joins a translated object term and a translated permission term in the prompts and list
     * built by processXRef.
     */
    private static String PARTS_SEPARATOR = " - ";
    /**
     * Node-type markers for the authority tree: the root gets ROOT_NODE, nodes directly under it
     * get REALM_NODE and deeper ones get AUTH_NODE. modelSelected compares a node's "-1021" value
     * against AUTH_NODE and builds check boxes only for those nodes.
     */
    private static String AUTH_NODE = "AuthNode";
    private static String REALM_NODE = "RealmNode";
    private static String ROOT_NODE = "RootNode";

    /**
     * Carries no data beyond its type string; buildPopup passes an instance to
     * ObjectTypeMgr.addObjectActions when it builds the table's context menu.
     */
    private class UserAdminRow implements Typed
    {

      public String getType() { return "kfw.UserAdminRow"; }

    } // USER ADMIN ROW

    /**
     * Pairs a user id with the prepared table row, so the loader thread can sort rows before
     * adding them. Equality and toString use only the id, and the sort comparator compares
     * toString values.
     */
    class SortEntry
    {

      private Object[] rowSet;
      private String id;

      SortEntry( String id, Object[] rowSet )
      {
        this.id = id;
        this.rowSet = rowSet;
      }

      public boolean equals( Object obj )
      {
        if ( obj == this ) return true;
        return (obj instanceof SortEntry)
               ? id.equals(((SortEntry)obj).id)
               : false;
      }

      public String toString() { return id; }

      public Object[] rowSet() { return rowSet; }

    } // SORT ENTRY

    /**
     * The value stored in each row's id column. toString gives the text displayed (the id, or a
     * replacement chosen by the caller), and getUser gives the User object the row stands for. Two
     * proxies are equal when their identifiers match.
     */
    class SelectorProxy
    {

      private User user = null;
      private String identifier = null;

      public SelectorProxy( String id, User user )
      {
        identifier = id;
        this.user = user;
      }

      public User getUser() { return user; }

      /**
       * Replaces the wrapped user and returns the previous one, which may be null.
       */
      public User setUser( User newUser )
      {
        User oldUser = user;
        user = newUser;
        return oldUser;
      }

      public String getID() { return identifier; }

      public String toString() { return identifier; }

      /**
       * Builds debug text such as "SelectorProxy Object: ID=abc, User=" followed by the user's
       * toString.
       */
      public String dumpProxy()
      {

        StringBuffer buff = new StringBuffer( "SelectorProxy Object: ID=" );
        buff.append( identifier )
            .append( ", User=" )
            .append( user );
        return buff.toString();

      } // DUMP PROXY

      public boolean equals( Object obj )
      {
        if ( obj == this ) return true;
        return (obj instanceof SelectorProxy)
               ? identifier.equals(((SelectorProxy)obj).identifier)
               : false;
      }

      /**
       * Since this is a non-static inner class, panelDataPool, applicationsPane and
       * navigatorViewsPane here are the enclosing dialog's fields. After this call the dialog has
       * no data pool and no CPanels.
       */
      public void cleanup()
      {
        user = null;
        identifier = null;
        panelDataPool = null;
        if ( applicationsPane != null )
        {
          applicationsPane.cleanup();
          applicationsPane = null;
        }
        if ( navigatorViewsPane != null )
        {
          navigatorViewsPane.cleanup();
          navigatorViewsPane = null;
        }
      } // CLEANUP

    } // SELECTOR PROXY

    /**
     * Tree adapter for the authority tree whose only change is to turn the adapter's popup menu
     * off.
     */
    private static class UserDataTreeAdapter extends TreeAdapter
    {

      private final UserAdministrationDialog owner;

      private UserDataTreeAdapter( UserAdministrationDialog owner )
      {
        super();
        this.owner = owner;
      } // CONSTRUCTOR

      public boolean isPopupEnabled() { return false; }

    } // USER DATA TREE ADAPTER

    /**
     * Tabbed adapter for the lower half whose only change is to turn the adapter's popup menu off.
     */
    private static class UserDataTabbedAdapter extends TabbedAdapter
    {

      private final UserAdministrationDialog owner;

      private UserDataTabbedAdapter( UserAdministrationDialog owner )
      {
        super();
        this.owner = owner;
      } // CONSTRUCTOR

      public boolean isPopupEnabled() { return false; }

    } // USER DATA TABBED ADAPTER

    /**
     * Wraps one tab page and forwards the framework's activate and deactivate calls to a
     * UserPanelHandler. The CPanel constructor adds the panel as its component and takes the
     * panel's class handler when it is a UserPanelHandler. The handler constructor adds no
     * component, so the caller lays out the page itself.
     */
    private static class UserDataPanelAdapter extends PanelAdapter
    {

      UserPanelHandler theHandler = null;
      CPanel thePane = null;
      private final UserAdministrationDialog owner;

      public UserDataPanelAdapter( UserAdministrationDialog owner,
                      CPanel newPane )
      {
        super();
        this.owner = owner;
        addComponent( newPane );
        thePane = newPane;
        CPanelHandler cPanelHandler = thePane.getClassHandler();
        if ( cPanelHandler instanceof UserPanelHandler )
          theHandler = (UserPanelHandler)cPanelHandler;
      }

      public UserDataPanelAdapter( UserAdministrationDialog owner,
                      UserPanelHandler newHandler )
      {
        super();
        this.owner = owner;
        theHandler = newHandler;
      }

      /**
       * Forwards to the handler if one was found; for the authority tab the handler is the dialog,
       * whose panelActivated puts READY_TEXT back into the status.
       */
      public void activate()
      {
        if ( theHandler != null )
          theHandler.panelActivated();
      } // ACTIVATE

      public void deactivate()
      {
        if ( theHandler != null )
          theHandler.panelDeactivated();
      } // DEACTIVATE

      /**
       * Removes only the pane the CPanel constructor added; a handler-only instance has nothing to
       * remove and just drops its handler.
       */
      public void cleanup()
      {
        if ( thePane != null )
        {
          removeComponent( thePane );
          thePane = null;
        }
        theHandler = null;
      } // CLEANUP

    } // USER DATA PANEL ADAPTER

    /**
     * Upper panel that holds the user table, builds the toolbar and routes toolbar actions to the
     * dialog. layoutClientPane passes the dialog as both owner and uaDialog.
     */
    private static class UserPanelAdapter extends PanelAdapter
                                          implements ActionAdapterListener
    {

      private UserAdministrationDialog uaDialog;
      private final UserAdministrationDialog owner;

      private UserPanelAdapter( UserAdministrationDialog owner,
                    UserAdministrationDialog dlg )
      {
        super();
        this.owner = owner;
        uaDialog = dlg;
        setPopupEnabled( true );
      }

      public boolean isSplittable() { return false; }

      /**
       * Builds a toolbar only when the current user may modify users; otherwise it returns null.
       * Each ActionAdapter is also stored in the owner's createNew, createAnother and removeUser
       * fields, so the selection listener can enable it and createUser can tell which action
       * started it. The three icons share one base image, each with a different glyph overlaid at
       * offset (2, 11).
       */
      public ToolBarAdapter buildToolBar()
      {
        ToolBarAdapter toolBar = null;
        ActionAdapter action;
        AugmentedImageIcon icon = null;
        AugmentedImageIcon glyphIcon = null;
        if ( owner.userModify )
        {
          toolBar = new ToolBarAdapter( getAppContext() );
          icon = new AugmentedImageIcon( bundle.getImage( "KFWd046" ) );
          glyphIcon = AugmentedImageIcon.createGlyph( bundle.getImage( "KFW0066a" ),
                          2, 11 );
          icon.setGlyph( glyphIcon );
          glyphIcon = null;
          action = owner.createNew = new ActionAdapter( this,
                                        Action.USERCREATE,
                                        bundle.getString("KFWc0105") + "...",
                                        icon );
          toolBar.addAction( action );
          icon = null;
          icon = new AugmentedImageIcon( bundle.getImage( "KFWd046" ) );
          glyphIcon = AugmentedImageIcon.createGlyph( bundle.getImage( "KFWd047" ),
                          2, 11 );
          icon.setGlyph( glyphIcon );
          glyphIcon = null;
          action = owner.createAnother = new ActionAdapter( this,
                                        Action.USERCREATEANOTHER,
                                        bundle.getString("KFWc0106") + "...",
                                        icon );
          toolBar.addAction( action );
          icon = null;
          icon = new AugmentedImageIcon( bundle.getImage( "KFWd046" ) );
          glyphIcon = AugmentedImageIcon.createGlyph( bundle.getImage( "KFW00693a" ),
                          2, 11 );
          icon.setGlyph( glyphIcon );
          glyphIcon = null;
          action = owner.removeUser = new ActionAdapter( this,
                                        Action.USERDELETE,
                                        bundle.getString("KFWc0107"),
                                        icon );
          toolBar.addAction( action );
        }
        return toolBar;
      } // BUILD TOOLBAR

      /**
       * Action codes other than the three in Action are ignored.
       */
      public void actionPerformed( ActionAdapterEvent event )
      {
        switch ( event.getAction() )
        {
          case Action.USERCREATE:
            uaDialog.createNewUser();
            break;
          case Action.USERCREATEANOTHER:
            uaDialog.createAnotherUser();
            break;
          case Action.USERDELETE:
            uaDialog.removeUsers();
            break;
        } // SWITCH
      } // ACTION PERFORMED

      /**
       * Clears the owner's references to the toolbar actions before the superclass cleanup, so the
       * dialog's own cleanup later finds those fields already null.
       */
      public void cleanup()
      {
        owner.createNew = null;
        owner.createAnother = null;
        owner.removeUser = null;
        super.cleanup();
      } // CLEANUP

    } // USER PANEL ADAPTER

    /**
     * Static factory equivalent to calling the constructor.
     */
    public static UserAdministrationDialog make( Frame frame )
    {
      return new UserAdministrationDialog( frame );
    }

    /**
     * Constructor for UserAdminDialog
     */
    public UserAdministrationDialog( Frame theFrame )
    {

        super( theFrame, true, 15, true );

        this.theFrame = theFrame;

        // One pool is shared by both CPanels and the status text. Listening to it routes changes
        // of "-1058" and "-1057" into processPBasedEvent.
        panelDataPool = new PBasedPanelDataPool();

        panelDataPool.addPBasedListener( this );

        // Computed once from the logged-in user. It gates the toolbar, cell editing, check-box
        // enabling and the state of the edit buttons for the dialog's lifetime.
        userModify = UserManager.getCurrentUser().isPermitted( "KFW/USER/*/MODIFY" );

        setTitle( bundle.getString( "KFWc0100" ) );
        setResizable( true );

        // Must run before updateClientFromModel, which adds columns to userTableModel and
        // configures userTable, both created here.
        layoutClientPane();

        dialog.setModal( true );

        // Centers the dialog on screen. For example, a 1280x1024 screen and the 650x650 window set
        // in layoutClientPane give the point (315, 187).
        Dimension dim = dialog.getToolkit().getScreenSize();
        Dimension rh  =  getWindow().getSize();
        setSuitableLocation( new Point( (dim.width-rh.width)/2,
                       (dim.height-rh.height)/2 ), null);

        // The shown implementation returns true once the loader thread has started, so the users
        // arrive asynchronously after the constructor returns.
        if ( !updateClientFromModel() )
          end();

        // Window close requests are ignored.
        windowListener = new WindowAdapter()
        {
          public void windowClosing( WindowEvent event ) {}
        };
        addWindowListener( windowListener );

    }

    /**
     * The user table takes focus first, so keyboard selection works at once.
     */
    protected Component getInitialFocusComponent() { return userTable; }

    /**
     * Status bar reset.
     */
    public void panelActivated()
    {
        // The null check matters because cleanup nulls the pool; the pool's listener turns this
        // value into setStatus.
        if ( panelDataPool != null )
            panelDataPool.setCurrentValue( "-1058", READY_TEXT );
    }

    /**
     * Nothing needs undoing when the authority tab is deactivated.
     */
    public void panelDeactivated() {}

    /**
     * Builds a splitter holding the user panel (constraint 0) and the tabbed lower half
     * (constraint 1), then sizes the window and places the divider.
     */
    private void layoutClientPane()
    {

        JPanel scratch = null;

        scratch = new JPanel( new BorderLayout() );
        getClientPane().add( scratch, BorderLayout.CENTER );

        theSplitter = new SplitterAdapter();
        theSplitter.setOrientation( 1 );
        scratch.add( (Component)theSplitter.getComponent() );

        userPanel = new UserPanelAdapter( this, this );
        userPanel.setLayoutConstraints( new Integer(0) );
        userPanel.setSplittable( false );
        JPanel userPanel_panel = (JPanel)userPanel.getComponent();
        userPanel_panel.setBorder( BorderFactory.createCompoundBorder(
                      BorderFactory.createTitledBorder(
                         BorderFactory.createEtchedBorder(),
                           bundle.getString("KFWc0101"),
                           TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                                  null, Colors.borderTextForeground() ),
                      BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) ) );
        userPanel_panel.setLayout( new BorderLayout() );

        // The model starts without columns; updateClientFromModel adds them after layout.
        userTableModel = new UserTableModel( this );

        userTable = new JTable( userTableModel );
        ListSelectionModel selectionModel = userTable.getSelectionModel();
        // Several rows may be selected so removeUsers can delete them together; the lower pane is
        // shown only when exactly one row is selected.
        selectionModel.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        userTable.setRowSelectionAllowed( true );
        userTable.setColumnSelectionAllowed( false );
        // With auto-resize off, the width CTDateCellRenderer sets on the date column is kept, and
        // the horizontal scroll bar appears when the columns are wider than the view.
        userTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        userTable.setFont( TABLE_FONT );
        userTable.getTableHeader().setFont( TABLE_FONT );

        // Only right clicks open the context menu; showContextMenu decides whether the row has to
        // be selected and loaded first.
        contextClickHandler = new MouseAdapter()
        {
          public void mouseClicked( MouseEvent event )
          {
            if ( SwingUtilities.isRightMouseButton( event ) )
              showContextMenu( event );
          } // MOUSE CLICKED
        };
        userTable.addMouseListener( contextClickHandler );

        userTableSelectionListener = new ListSelectionListener()
        {

          public void valueChanged( ListSelectionEvent event )
          {
            // Intermediate events during a drag are ignored, so a user is loaded only once the
            // selection settles.
            if ( !event.getValueIsAdjusting() )
            {
              // Commits any name or description edit in progress first; that fires editingStopped
              // and collectChanges while the previous user is still selected.
              stopCellEditing();
              int selectedCount = userTable.getSelectedRowCount();
              if ( rowSelectionAllowed && weHaveValidData )
              {
                // With one row selected, further selection handling is blocked while the user is
                // fetched; selectNewUser sets rowSelectionAllowed back to true when it finishes.
                if ( selectedCount == 1 )
                {
                  rowSelectionAllowed = false;
                  showLowerPane( true );
                  selectNewUser( userTable.getSelectedRow(), true );
                } // ONE
                else
                {
                  // With zero or several rows, the lower pane is hidden, and the false bypass flag
                  // makes selectNewUser only collect and clean up the previous user without
                  // loading another.
                  showLowerPane( false );
                  selectNewUser( event, false );
                }
                // The toolbar actions exist only when userModify is true, which is why both are
                // null-checked before their enabled state follows the new selection.
                if ( createAnother != null )
                  createAnother.setEnabled( isCreateAnotherInContext() );
                if ( removeUser != null )
                  removeUser.setEnabled( isRemoveInContext() );
              } // NEW USER OK?
              else
              {
                // Selection changes are not accepted here, so the previous selection is restored
                // instead of loading a user.
                int rowCount = userTable.getRowCount();
                if ( selectedRows != null )
                {
                  // Re-applies the rows saved in selectedRows from last to first, skipping entries
                  // marked -1; the first valid row replaces the selection and the rest are added.
                  // The listener is detached meanwhile so these calls do not re-enter this method.
                  userTable.getSelectionModel()
                      .removeListSelectionListener( userTableSelectionListener );
                  boolean first = true;
                  for ( int r = selectedRows.length - 1; r >= 0; r-- )
                  {
                    if ( selectedRows[r] >= 0 )
                    {
                      if ( first )
                      {
                        userTable.setRowSelectionInterval( selectedRows[r],
                                        selectedRows[r] );
                        first = false;
                      }
                      else
                        userTable.addRowSelectionInterval( selectedRows[r],
                                        selectedRows[r] );
                    }
                  } // FOR
                  userTable.getSelectionModel()
                      .addListSelectionListener( userTableSelectionListener );
                } // SELECTED ROWS KEPT
                else
                {
                  // Otherwise it snaps back to selectedRow, using row 0 when the saved row is out
                  // of range; for example, selectedRow 7 in a 5-row table selects row 0.
                  if ( selectedRow < 0 || selectedRow >= rowCount )
                    selectedRow = 0;
                  userTable.setRowSelectionInterval( selectedRow, selectedRow );
                }
              } // NEW USER NOT CHOSEN
            } // VALUE ISN'T ADJUSTING
          } // VALUE CHANGED

        };
        selectionModel.addListSelectionListener( userTableSelectionListener );

        JScrollPane scroller = new JScrollPane( userTable );
        scroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        userPanel_panel.add( scroller, BorderLayout.CENTER );

        // The tabbed adapter gets constraint 1 so the splitter places it after the user panel.
        tabbedAdapter = new UserDataTabbedAdapter( this );
        tabbedAdapter.setLayoutConstraints( new Integer(1) );
        tabbedAdapter.setSplittable( false );
        tabbedAdapter.registerComponentListeners();

        // Create Authority Pane
        {
          // The authority tab uses a handler-only adapter with the dialog as handler, so its page
          // contents are built here. The no-argument GridLayout puts the tree panel and the
          // check-box panel side by side in equal-width cells.
          UserDataPanelAdapter adapter = new UserDataPanelAdapter( this, this );
          adapter.setLayoutConstraints( new Integer(0) );
          adapter.putProperty( "-1022", bundle.getString("KFWc0104") );
          adapter.putProperty( "-3000", "KFWd051" );
          tabbedAdapter.addComponent( adapter );
          JPanel panel = (JPanel) adapter.getComponent();
          panel.setLayout( new GridLayout() );
          objectPanel = new JPanel( new BorderLayout() );
          authorityTree = new UserDataTreeAdapter( this );
          ((JTree)authorityTree.getComponent()).setModel( null );
          treeScroller = new JScrollPane( (Component)authorityTree.getComponent() );
          treeScroller.setBorder( BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(
                         BorderFactory.createEtchedBorder(),
                           bundle.getString("KFWc0102"),
                           TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                                  null, Colors.borderTextForeground() ),
                        BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) ) );
          authorityTree.registerComponentListeners();
          // Node selections in the tree arrive in modelSelected, which fills the check-box list.
          authorityTree.addModelSelectListener( this );
          objectPanel.add( treeScroller, BorderLayout.CENTER );
          JPanel scroll_panel = new JPanel( new BorderLayout() );
          authList = new JPanel();
          // The scroller starts empty; selectNewUser and modelSelected install authList as its
          // viewport view after filling it.
          authsScroller = new JScrollPane();
          authsScroller.setBorder( BorderFactory.createCompoundBorder(
                      BorderFactory.createTitledBorder(
                       BorderFactory.createEtchedBorder(),
                         bundle.getString("KFWc0104"),
                         TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                                null, Colors.borderTextForeground() ),
                      BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) ) );
          // The Y_AXIS BoxLayout stacks one check box per row; modelSelected appends vertical glue
          // so the boxes stay at the top.
          authList.setLayout( new BoxLayout(authList, BoxLayout.Y_AXIS) );
          scroll_panel.add( authsScroller, BorderLayout.CENTER );
          panel.add( objectPanel );
          panel.add( scroll_panel );
        } // AUTHORIZATION

        // Create Applications CPanel
        {
          // The applications panel exchanges its value with panelDataPool under "-1032":
          // selectNewUser writes it with setData and collectChanges reads it back with getData.
          applicationsPane = bundle.getPanel( "KFWc0127", false );
          UserDataPanelAdapter adapter = new UserDataPanelAdapter( this, applicationsPane );
          adapter.setLayoutConstraints( new Integer(1) );
          adapter.putProperty( "-1022", bundle.getString("KFWc0104b") );
          adapter.putProperty( "-3000", "KFWd053" );
          tabbedAdapter.addAdapter( adapter );
        } // APPLICATIONS

        // Create Navigator Views CPanel
        {
          // The navigator-views panel exchanges an Array with panelDataPool under "-12107" in the
          // same setData/getData cycle.
          navigatorViewsPane = bundle.getPanel( "KFWc0126", false );
          UserDataPanelAdapter adapter = new UserDataPanelAdapter( this, navigatorViewsPane );
          adapter.setLayoutConstraints( new Integer(2) );
          adapter.putProperty( "-1022", bundle.getString("KFWc0104a") );
          adapter.putProperty( "-3000", "KFWd052" );
          tabbedAdapter.addAdapter( adapter );
        } // NAVIGATOR VIEWS

        theSplitter.addAdapter( userPanel );
        theSplitter.addAdapter( tabbedAdapter );

        Window dlg = getWindow();
        // For the fixed 650-pixel height, the divider goes at 650/2 - 650/8 = 325 - 81 = 244
        // pixels, using integer division.
        dlg.setSize( new Dimension(650, 650) );
        Dimension dim = dlg.getSize();
        theSplitter.setDividerLocation( dim.height/2 - dim.height/8 );
        theSplitter.layout( true );
        theSplitter.render();

    }


    /**
     * Only the tree and check-box scrollers are hidden; the tabs and both CPanels stay visible.
     * The revalidate and repaint apply the change at once.
     */
    private void showLowerPane( final boolean show )
    {
      authsScroller.setVisible( show );
      treeScroller.setVisible( show );
      getClientPane().revalidate();
      getClientPane().repaint();
    } // SHOW LOWER PANE

    protected void buildPopup( MenuDefinition popup, ActionDispatcher dispatcher, AdapterInputEvent event )
    {
      // The menu entries come from ObjectTypeMgr for the UserAdminRow type; the context from
      // getActionContext lets those actions reach this dialog and the selection count.
      ObjectTypeMgr.addObjectActions( getActionContext(), popup, dispatcher, new UserAdminRow(), false );
    } // BUILD POPUP

    public boolean isRemoveInContext()
    {
      // With one row selected, removal is allowed unless the id is the literal "_ USER _" or the
      // logged-in user's id. With several rows it is allowed, because removeUserRow checks each
      // row again and reports refusals. With none, or with one row but no loaded user, it returns
      // false.
      boolean removeOK = false;
      int count = userTable.getSelectedRowCount();
      if ( selectedUser != null && count == 1 )
      {
        String userID = selectedUser.getUserId();
        removeOK = (!userID.equals( "_ USER _") && !userID.equals( UserManager.getCurrentUser().getUserId() ));
      }
      else
        removeOK = count > 1;
      return removeOK;
    } // IS REMOVE IN CONTEXT

    public boolean isModifyUserInContext()
    {
      // Modifying needs exactly one selected row, since modifyUser works on selectedUser.
      int count = userTable.getSelectedRowCount();
      return count == 1;
    } // IS MODIFY USER IN CONTEXT

    public boolean isCreateNewInContext()
    {
      // Creating a user does not depend on the selection.
      return true;
    } // IS CREATE NEW IN CONTEXT

    public boolean isCreateAnotherInContext()
    {
      // Needs exactly one selected row, because createAnotherUser copies selectedUser's name and
      // description.
      int count = userTable.getSelectedRowCount();
      return count == 1;
    } // IS CREATE ANOTHER IN CONTEXT

    public Hashtable getActionContext()
    {
      // Extends the framework's context with this dialog and the selected-row count, boxed as an
      // Integer.
      Hashtable context = super.getActionContext();
      context.put( CONTEXT_DIALOG, this );
      context.put( CONTEXT_SELECTED_COUNT, new Integer(userTable.getSelectedRowCount()) );
      return context;
    } // GET ACTION CONTEXT

    final void showContextMenu( MouseEvent event )
    {
      // If the clicked row is not selected, the event is stored and the row selected;
      // selectNewUser replays the popup once the user has loaded. If the row is already selected,
      // the popup opens at once.
      AdapterInputEvent inputEvent = new AdapterInputEvent( userPanel, event );
      int row = userTable.rowAtPoint( event.getPoint() );
      if ( !userTable.isRowSelected( row ) )
      {
        popupMenuEvent = inputEvent;
        userTable.setRowSelectionInterval( row, row );
      } // ROW ISN'T SELECTED
      else
        popupRequested( inputEvent );
    } // SHOW CONTEXT MENU

    /**
     * Get new user and update dialog
     *
     */
    private void selectNewUser( ListSelectionEvent event, boolean byPass )
    {
      // Scans the changed index range of the event and hands the first row that is still selected
      // to the int overload; if no row in the range is selected, nothing happens.
      int firstRow = event.getFirstIndex();
      int lastRow = event.getLastIndex();
      for ( int row = firstRow; row <= lastRow; row++ )
      {
        if ( userTable.isRowSelected( row ) )
        {
          selectNewUser( row, byPass );
          break;
        } // IS SELECTED
      } // FOR
    }

    private void selectNewUser( int row, boolean byPass )
    {
      // A negative row, meaning no selection, is ignored.
      if ( row >= 0 )
      {
        if ( selectedUser != null )
        {
          // Before switching, pending panel and table edits go into the previous user and its
          // check boxes are detached. If that user is dirty, the save prompt either stores it or
          // restores its table row from the backup.
          collectChanges();
          // Clean up old permission list before loading new
          cleanupPermissionList();
          if ( selectedUser.isDirty() )
            requestSaveConfirmation();
        }
        // The check-box list is cleared even when no new user is loaded, so a multi-row selection
        // shows no stale permissions.
        authList.removeAll();
        authsScroller.setViewportView( authList );

        // ONLY GET NEW USER IF BYPASS FLAG IS SET
        if ( byPass )
        {
          if ( idColumn >= 0 )
          {
            // Can leave it set for now, may need it below
            SelectorProxy proxy = (SelectorProxy)userTableModel.getValueAt( row, idColumn );
            // The row's User is marked clean and copied before the refetch; that copy is what
            // restoreCurrentRow later restores from.
            selectedUser = proxy.getUser();
            // As far as we are concerned, fresh out of the starting gate here.
            selectedUser.setDirty( false );
            selectedUserBackup = new User( selectedUser );
            selectedRow = row;

            setUserFeedback( true );

            // Renew for the moment
            selectedUser = UserManager.getUser( selectedUser.getUserId(), true );
            if ( selectedUser != null )
            {

              // Cache
              userAuthorModeEligible = selectedUser.isPermitted( "KFW/USER/*/AUTHORMODE_ELIGIBLE" );
              userAdminModeEligible = selectedUser.isPermitted( "KFW/USER/*/ADMINMODE_ELIGIBLE" );

              // The tree root is labelled with the proxy's displayed id rather than the raw user
              // id.
              PBasedTree tree = createAuthoritiesTree( selectedUser, proxy.getID() );

              // If it was there, get rid of it
              PBasedModel model = (PBasedModel)authorityTree.getModel();
              if ( model != null && model instanceof PBasedTree )
                ((PBasedTree)model).removeAllNodes();

              authorityTree.setModel( tree );
              authorityTree.renderComponent();
              authorityTree.expandAll();

              // Follows first children down at most three levels and picks the first node carrying
              // a "-2012" permission list. For root, then realm R, then node A with a list, A is
              // chosen. If none of the three levels has a list, nothing is selected and the
              // check-box area stays empty.
              PBased modelSelected = null;
              PBased firstNode = firstChild( tree, (PBased)tree.getRootNode() );
              Object prop = firstNode != null ? firstNode.getProperty( "-2012" ) : null;
              if ( prop != null )
                modelSelected = firstNode;
              else if ( firstNode != null )
              {
                PBased secondNode = firstChild( tree, firstNode );
                Object prop2 = secondNode != null ? secondNode.getProperty( "-2012" ) : null;
                if ( prop2 != null )
                  modelSelected = secondNode;
                else if ( secondNode != null )
                {
                  PBased thirdNode = firstChild( tree, secondNode );
                  Object prop3 = thirdNode != null ? thirdNode.getProperty( "-2012" ) : null;
                  if ( prop3 != null )
                    modelSelected = thirdNode;
                } // THIRD ISN'T IT
              } // SECOND ISN'T IT EITHER
              // The pool gets userModify under "-1036" before either panel's setData, so both
              // panels read it together with their own data.
              panelDataPool.setInitialValue( "-1036",
                      new Boolean(userModify) );

              panelDataPool.setInitialValue(
                      "-1032",
                          selectedUser.getAllowedApplications() );
              // Both panels read from the same pool; each one picks up its own key, "-1032" or
              // "-12107".
              applicationsPane.setData( panelDataPool );

              panelDataPool.setInitialValue(
                    "-12107",
                        selectedUser.getAssignedViews() );
              navigatorViewsPane.setData( panelDataPool );

              // Set my best guess, once the panes hold this user: selecting a node collects the
              // panes' values into the user
              if ( modelSelected != null )
              {
                authorityTree.selectObject( modelSelected, false );
              } // SELECT SOMETHING REASONABLE

            } // GOT USER OK
            else
            {
              // When the refetch fails, the user hears a beep, sees an error message and the lower
              // pane is hidden; selectedUser is null from here on.
              Toolkit.getDefaultToolkit().beep();
              setUserFeedback( false );
              JOptionPane.showMessageDialog(
                  SwingUtilities.getRoot( (Component)getComponent() ),
                  bundle.getString("KFWc0124"), // message
                  bundle.getString("KFWc0100"), // title
                  JOptionPane.ERROR_MESSAGE );
              showLowerPane( false );
            }

            // With a null user this does nothing; otherwise the whole row is rewritten from the
            // fetched user.
            refreshUserRow( selectedUser, selectedRow );

            // NOW WE ARE BACK TO NORMAL
            rowSelectionAllowed = true;
            setUserFeedback( false );

            // A pending modify request wins over a pending popup and runs only if the fetch
            // succeeded. In the popup branch the stored event is cleared whether or not the popup
            // was shown.
            if ( modifyUserAfterFetch )
            {
              modifyUserAfterFetch = false;
              if ( selectedUser != null )
                modifyUser();
            }
            else
            {
              if ( popupMenuEvent != null )
              {
                if ( selectedUser != null )
                  popupRequested( popupMenuEvent );
                popupMenuEvent = null;
              }
            }

          } // ID COLUMN FOUND OK
        } // DO WE GO GET THE NEW USER?
      } // CHOSEN NEW ONE IN LIST

    } // SELECT NEW USER

    /**
     * Returns the first child of the node as enumerated by the tree, or null for a leaf.
     */
    private PBased firstChild( PBasedTree tree, PBased node )
    {
      Enumeration children = tree.childNodes( node );
      return children.hasMoreElements() ? (PBased)children.nextElement() : null;
    } // FIRST CHILD

    /**
     * Adds a root node, then one branch per top-level permission element; addBranch turns nested
     * PropertySets into nodes and leaf values into check-box lists.
     */
    private PBasedTree createAuthoritiesTree( User sourceUser, String rootID )
    {
      PBasedTree tree = new PBasedTree();
      PBased parent = new PBasedModel( "Root", ROOT_NODE, rootID );
      tree.add( parent );
      Enumeration permissions = sourceUser.getPermissions().propertyElements();
      while ( permissions.hasMoreElements() )
      {
        PropertyElement permission = (PropertyElement)permissions.nextElement();
        addBranch( tree, (MutablePBased)parent, permission, "" );
      } // FOR ALL PERMISSIONS
      return tree;
    } // CREATE AUTHORITIES TREE

    /**
     * Recursively mirrors a permission PropertySet as tree nodes; a leaf permission at the top
     * level adds nothing. For example, the set KFW, holding USER, holding "*", holding MODIFY,
     * gives realm node "KFW:0" under the root and auth node "USER:1" under it. The "*" level adds
     * no node, so MODIFY lands in USER's "-2012" list.
     */
    private void addBranch( PBasedTree tree, MutablePBased parent,
                  PropertyElement permission, String keyBranch )
    {
      MutablePBased node = null;
      String key = permission.getName();
      Object obj = permission.getValue();
      StringBuffer buff = new StringBuffer( keyBranch );
      // keyBranch accumulates the slash-joined keys above this element, such as "KFW/USER"; its
      // emptiness decides between a realm node and an auth node.
      if ( keyBranch.length() > 0 )
        buff.append( "/" );
      buff.append( key );
      if ( obj instanceof PropertySet )
      {
        String nodeType = null;
        if ( key.equals( "*" ) )
          node = parent;
        else
        {
          String nodeName = UserManager.translateTerm( key );
          StringBuffer id = new StringBuffer(key);
          // The counter suffix keeps node ids unique when the same key occurs in several branches,
          // for example "USER:1" and "USER:5"; readers strip the part from the colon on.
          id.append( ":" ).append( uniqueID++ );
          if ( keyBranch.length() == 0 )
            nodeType = REALM_NODE;
          else
            nodeType = AUTH_NODE;
          node = new PBasedModel( id.toString(), nodeType, nodeName );
          tree.add( node );
          tree.addEdge( parent, node, null, lessCollator, null, "-1022" );
        }
        Enumeration subBranches = ((PropertySet)obj).propertyElements();
        Array permissions = null;
        while ( subBranches.hasMoreElements() )
        {
          PropertyElement member = (PropertyElement)subBranches.nextElement();
          Object contents = member.getValue();
          // Nested sets recurse one level deeper; any other value is collected as a
          // PropertyElement into this node's list.
          if ( contents instanceof PropertySet )
            addBranch( tree, node, member, buff.toString() );
          else
          {
            if ( permissions == null )
              permissions = new Array();
            permissions.add( member );
          }
        }
        if ( permissions != null )
        {
          // The list is stored on the node only when at least one leaf was found; modelSelected
          // reads it back under the same key.
          node.putProperty( "-2012", permissions );
          permissions = null;
        }
      } // PROPERTY SET
    }

    /**
     * Opening a node needs no handling here.
     */
    public void modelOpened( ModelEvent event ) { }

    /**
     * Get user authorities on selection
     *
     */
    public void modelSelected( ModelEvent event )
    {
      PBasedModel selectedNode = null;
      // Check boxes are built only while exactly one user row is selected.
      if ( userTable.getSelectedRowCount() == 1 )
      {
        // Pending panel values are stored into selectedUser before the list is rebuilt.
        collectChanges();
        selectedNode = (PBasedModel)event.getModel();
        lastAuthorityPath = null;
        authList.removeAll();
        // Realm and root nodes fall through and get only the vertical glue, so the list shows up
        // empty.
        Object type = selectedNode.getProperty( "-1021" );
        if ( type.equals( AUTH_NODE ) )
        {
          boolean isOwn = false;
          String objectID = (String)selectedNode.getProperty( "-1020" );
          // Keeps the part before the first colon, so "USER:3" becomes "USER"; an id that starts
          // with a colon is left whole.
          int pos = objectID.indexOf( ':' );
          if ( pos > 0 )
            objectID = objectID.substring( 0, pos );
          // For USER and WORKSPACE nodes, isOwn marks that the administered user is the logged-in
          // user.
          if ( objectID.equals("USER")
            || objectID.equals("WORKSPACE") )
          {
            isOwn = selectedUser.getUserId()
                        .equals(UserManager.getCurrentUser().getUserId());
          }
          Array objects = (Array)selectedNode.getProperty( "-2012" );
          if ( objects != null )
          {
            // The node's path is stored so actionPerformed can rebuild the full permission key
            // when a box is clicked.
            lastAuthorityPath = ((PBasedTree)authorityTree.getModel()).getPathForNode( selectedNode );
            Enumeration permissions = objects.elements();
            while ( permissions.hasMoreElements() )
            {
              PropertyElement permission = (PropertyElement)permissions.nextElement();
              String key = permission.getName();
              StringBuffer fullKey = new StringBuffer(getKeyFromPath(lastAuthorityPath))
                                             .append(key);
              MyCheckBox box = new MyCheckBox( this, key, UserManager.translateTerm(key) );
              box.addActionListener( this );
              Object obj = permission.getValue();
              // A Boolean value sets the check state directly and leaves the box enabled. A String
              // is read by position: a first character 'T' means checked, and a second character
              // 'I' disables the box. For example "TI" gives checked and disabled, "F" gives
              // unchecked and enabled, and "" gives checked and enabled; String-valued boxes are
              // also disabled when userModify is false.
              if ( obj instanceof Boolean )
                box.setSelected( ((Boolean)obj).booleanValue() );
              else if ( obj instanceof String )
              {
                String inherited = ((String)obj).toUpperCase();
                boolean selected = true;
                boolean allowed = true;
                if ( inherited.length() > 0 )
                  selected = inherited.charAt(0) == 'T';
                if ( inherited.length() > 1 )
                  allowed = inherited.charAt(1) != 'I';
                // We may be viewing somebody else with full modify privileges
                allowed &= userModify;
                box.setSelected( selected );
                box.setEnabled( allowed );
              }
              // Can't modify own authorities
              if ( isOwn )
              {
                if ( key.equals("MODIFY") || key.equals("VIEW") )
                  box.setEnabled( false );
              }
              // But can opt in or out of future
              if ( isOwn )
              {
                // When these two boxes are on the user's own account and the user is eligible,
                // they stay enabled. okOverride is then set and the same two buttons that
                // processPBasedEvent controls are enabled, so the user can save this choice
                // without modify rights. okOverride stays set for the dialog's lifetime.
                if ( key.equals("AUTHORMODE") )
                {
                  if ( userAuthorModeEligible )
                  {
                    box.setEnabled( true );
                    okOverride = true;
                    EditButtonPanel buttons = getButtonPanel();
                    buttons.getButton(1).setEnabled( true );
                    buttons.getButton(4).setEnabled( true );
                  }
                  else
                    box.setEnabled( false );
                }
                if ( key.equals("ADMINMODE") )
                {
                  if ( userAdminModeEligible )
                  {
                    box.setEnabled( true );
                    okOverride = true;
                    EditButtonPanel buttons = getButtonPanel();
                    buttons.getButton(1).setEnabled( true );
                    buttons.getButton(4).setEnabled( true );
                  }
                  else
                    box.setEnabled( false );
                }
              }
              // The box joins the list whatever its enabled state; disabled boxes still show the
              // stored value.
              authList.add( box );
            } // WHILE MORE CHECK BOXES
          } // OK HAS LIST, SHOW IT
        } // AUTH NODE
        // The glue takes up spare height so the boxes stay packed at the top.
        authList.add( Box.createVerticalGlue() );
        // Need this because the authList could be scrolled down
        authsScroller.setViewportView( authList );
      } // ONLY DO THE FOLLOWING WHEN SINGLE ROW SELECTED
    }

    /**
     * Listener for checkbox
     *
     */
    public void actionPerformed( ActionEvent event )
    {

      Object source = event.getSource();
      if ( source instanceof MyCheckBox )
      {
        MyCheckBox box = (MyCheckBox)source;
        String prefix = new String( getKeyFromPath( lastAuthorityPath ) );
        String authKey = new StringBuffer(prefix).append(box.getID()).toString();
        Array xref = null;
        boolean checked = box.isSelected();
        // Checking a box looks up keys with UserManager.getPermissionXRef, unchecking with
        // getDependentXRef; the keys returned are forced to the same state in processXRef.
        if ( checked ) xref = UserManager.getPermissionXRef( authKey );
        else xref = UserManager.getDependentXRef( authKey );
        if ( xref != null )
          processXRef( box, authKey, prefix, xref, checked );
        // The box's state is read again after processXRef, because a cancelled prompt reverts the
        // box and the permission is then stored in its old state.
        selectedUser.setPermission( authKey, box.isSelected(), false );
      }

    } // ACTION PERFORMED

    /**
     * Lists the cross-referenced permissions that would change and asks for confirmation. On OK it
     * applies them all; on Cancel it reverts the clicked box.
     */
    private void processXRef( MyCheckBox checkBox, String authKey,
                              String keyPrefix, Array xref, boolean forceOn )
    {

      JPanel permPanel = new JPanel( new BorderLayout() );
      JPanel listPart = new JPanel();
      JLabel message = new JLabel();
      String[] keyParts = UserManager.getKeyParts( authKey );
      StringBuffer prompt =
        new StringBuffer( UserManager.translateTerm( keyParts[UserManager.KEY_OBJECTID_INDEX] ) );
      prompt.append( PARTS_SEPARATOR )
            .append( UserManager.translateTerm( keyParts[UserManager.KEY_PERMISSION_INDEX] ) );
      Object[] msgArgs = { prompt.toString() };

      String format = null;
      if ( forceOn ) format = bundle.getString( "KFWc1028a" );
      else format = bundle.getString( "KFWc1028b" );

      message.setText( MessageFormat.format( format, msgArgs ) );

      Enumeration coercions = xref.elements();
      int forcedCount = 0;
      Vector needsChange = new Vector();
      while ( coercions.hasMoreElements() )
      {
        String forced = (String)coercions.nextElement();
        keyParts = UserManager.getKeyParts( forced );
        StringBuffer name =
          new StringBuffer( UserManager.translateTerm( keyParts[UserManager.KEY_OBJECTID_INDEX] ) );
        // Only keys whose current state differs from forceOn are counted and listed. For example,
        // with forceOn true and keys for VIEW and MODIFY, when the user already has VIEW, only
        // MODIFY is listed and the count is 1.
        boolean changeIt = !(forceOn == selectedUser.isPermitted( forced, false ));
        if ( changeIt )
        {
          name.append( PARTS_SEPARATOR )
              .append( UserManager.translateTerm( keyParts[UserManager.KEY_PERMISSION_INDEX] ) );
          needsChange.addElement( name.toString() );
          forcedCount++;
        }
      } // FOR
      JList forcedList = new JList( needsChange );
      forcedList.setBackground( Colors.dialogBackground() );

      listPart.add( forcedList );
      permPanel.add( message, BorderLayout.NORTH );
      permPanel.add( listPart, BorderLayout.WEST );

      // optionResult starts at 0, the value of JOptionPane.OK_OPTION, so when nothing needs
      // changing no prompt appears and the keys are still applied.
      int optionResult = 0;

      if ( forcedCount != 0 )
      {
        optionResult = JOptionPane.showOptionDialog( theFrame, permPanel, bundle.getString("KFWc1028"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        null, // default icons
                        null ); // use default names
      } // AUTHORITIES NEED TO CHANGE

      // We can assume this is true if there aren't any authorities to change
      if ( optionResult == JOptionPane.OK_OPTION )
      {
        // Every key is set, including those already in the target state; only keys under the
        // current node's prefix have a visible box to update.
        coercions = xref.elements();
        while ( coercions.hasMoreElements() )
        {
          String forced = (String)coercions.nextElement();
          selectedUser.setPermission( forced, forceOn, true );
          if ( forced.startsWith( keyPrefix ) )
            setCheckBox( forced, forceOn );
        } // WHILE MORE XREFS
      } // OK
      else // CANCEL
      {
        // The listener is detached while the box reverts, so the change does not fire another
        // action event; closing the prompt counts as Cancel.
        checkBox.removeActionListener( this );
        checkBox.setSelected( !forceOn );
        checkBox.addActionListener( this );
      }
    } // PROCESS X REF

    private void setCheckBox( String fullKey, boolean forceOn )
    {
      // We don't care about the other parts; this will set the last part
      String key = UserManager.getKeyParts( fullKey )[UserManager.KEY_PERMISSION_INDEX];
      // Matches boxes in the current list by the permission part of the key only; the listener is
      // detached while a box is set so no action event follows.
      int checkBoxes = authList.getComponentCount();
      if ( checkBoxes > 0 )
      {
        for ( int b = 0; b < checkBoxes; b++ )
        {
          Component obj = authList.getComponent( b );
          if ( obj instanceof MyCheckBox )
          {
            MyCheckBox box = (MyCheckBox) obj;
            if ( box.getID().equals( key ) )
            {
              box.removeActionListener( this );
              box.setSelected( forceOn );
              box.addActionListener( this );
            } // FOUND CORRECT CHECK BOX TO SET
          } // VALID CHECK BOX
        } // FOR ALL CHECK BOXES
      } // THERE'S AT LEAST ONE CHECK BOX
    }

    /**
     * Called when 'Create User' button is clicked.
     *
     */
    protected void createNewUser()
    {

      User newUser = null;
      setUserFeedback( true );
      // createUser uses only this user's id and fetches it again; when the deep clone returns
      // null, the logged-in user serves as the base instead.
      newUser = (User)ObjectCloneHelper.cloneDeep( UserManager.getDefaultUser() );
      if ( newUser == null )
        newUser = UserManager.getCurrentUser();
      setUserFeedback( false );
      // copyValues false leaves the name and description fields of the create dialog empty.
      createUser( newUser, createNew, false );

    }

    protected void modifyUser()
    {
      // Edits the selected user's name and description in a ModifyUserDialog through its own pool,
      // keyed "USER_ID", "USER_NAME" and "USER_DESCRIPTION".
      PBasedPanelDataPool modalPool = new PBasedPanelDataPool();
      String userName = selectedUser.getUserId();
      // The default user's internal id is shown as DEFAULT_USERID_TEXT in the dialog.
      if ( userName.equals("_ USER _") )
        userName = DEFAULT_USERID_TEXT;
      modalPool.setInitialValue( "USER_ID", userName );
      modalPool.setInitialValue( "USER_NAME",
          selectedUser.getName() );
      modalPool.setInitialValue( "USER_DESCRIPTION",
          selectedUser.getDescription() );
      ModifyUserDialog dialog = new ModifyUserDialog( theFrame,
                      (Component)getComponent(),
              bundle.getString( "KFWc0122" ), modalPool );
      dialog.setVisible( true );
      // blocks until user is finished
      if ( dialog.okPressed() )
      {
        String newUserName = (String)modalPool.getCurrentValue( "USER_NAME" );
        String newUserDesc = (String)modalPool
                .getCurrentValue( "USER_DESCRIPTION" );
        String lastModDate = selectedUser.getLastModDate();
        String lastModUser = selectedUser.getLastModUser();
        // Changes stay in selectedUser and the table row; storing them in UserManager happens
        // through editApply or editOK.
        selectedUser.setName( newUserName );
        selectedUser.setDescription( newUserDesc );
        selectedUser.setLastModified();
        refreshUserRow( selectedUser, selectedRow );
      }
      dialog.cleanup();
    } // MODIFY USER

    private void refreshUserRow( User user, int row )
    {
      // Rewrites all five cells of the row, replacing the id cell with a new SelectorProxy for
      // this user; a null user or id leaves the row unchanged.
      if ( user != null )
      {
        String id = user.getUserId();
        if ( id != null )
        {
          if ( id.equals( "_ USER _" ) )
            id = DEFAULT_USERID_TEXT;
          userTableModel.setValueAt( new SelectorProxy( id, user ),
                  row, idColumn );
          userTableModel.setValueAt( user.getName(),
                  row, nameColumn );
          userTableModel.setValueAt( user.getDescription(),
                  row, descriptionColumn );
          userTableModel.setValueAt( user.getLastModDate(),
                  row, lastModDateColumn );
          userTableModel.setValueAt( user.getLastModUser(),
                  row, lastModUserColumn );
        } // VALID ID
      } // NEW USER SUPPLIED
    } // REFRESH USER ROW

    /**
     * Called when 'Create Another User' button is clicked.
     *
     */
    protected void createAnotherUser()
    {
      // Clearing the selection first sends a zero-row event through the selection listener, which
      // hides the lower pane and collects pending edits.
      userTable.clearSelection();
      // copyValues true pre-fills the create dialog with the selected user's name and description.
      createUser( selectedUser, createAnother, true );
    }

    private void createUser( User baseUser, ActionAdapter action,
                             boolean copyValues )
    {
      String dialogTitle = null;
      User rootUser = null;

      // Reloads the user of selectedRow before copying; this can trigger the save prompt for
      // pending changes.
      selectNewUser( selectedRow, true );

      rootUser = UserManager.getUser( baseUser.getUserId(), true );
      // The new user starts as a copy of the freshly fetched base, so it inherits the base's
      // permissions and settings.
      User newUser = new User( rootUser );

      PBasedPanelDataPool modalPool = new PBasedPanelDataPool();
      if ( copyValues )
      {
        modalPool.setInitialValue( "USER_NAME",
            newUser.getName() );
        modalPool.setInitialValue( "USER_DESCRIPTION",
            newUser.getDescription() );
      }
      // The action object's identity chooses the title; any action other than createAnother gets
      // the create-new title.
      if ( action == createAnother )
        dialogTitle = bundle.getString("KFWc0106");
      else
        dialogTitle = bundle.getString("KFWc0105");

      createTheUser( newUser, modalPool, action, dialogTitle );

    } // CREATE USER

    void createTheUser( User inputUser, PBasedPanelDataPool dialogPool,
                        ActionAdapter sourceAction, String title )
    {

      // Row selection is blocked while the modal create dialog is open and restored at the end of
      // this method.
      rowSelectionAllowed = false;
      CreateUserDialog dialog = new CreateUserDialog( theFrame,
                   (Component)getComponent(), title, dialogPool );
      dialog.setVisible( true );
      if ( dialog.okPressed() )
      {
        // The id is trimmed before validation, so " jdoe " is accepted as "jdoe".
        String newUserName = ((String)dialogPool.getCurrentValue(
              "USER_ID")).trim();
        String userFullName = ((String)dialogPool.getCurrentValue(
                  "USER_NAME"));
        String userDesc = ((String)dialogPool.getCurrentValue(
              "USER_DESCRIPTION"));
        if ( !validateUserID( newUserName ) )
        {
          Toolkit.getDefaultToolkit().beep();
          setUserFeedback( false );
          JOptionPane.showMessageDialog(
                  SwingUtilities.getRoot( (Component)getComponent() ),
                  bundle.getString("KFWc0116"),
                  title, // title
                  JOptionPane.ERROR_MESSAGE );
          // Preserve the data we entered
          dialogPool.setInitialValue( "USER_NAME", dialogPool
                  .getCurrentValue("USER_NAME") );
          dialogPool.setInitialValue( "USER_DESCRIPTION", dialogPool
                  .getCurrentValue("USER_DESCRIPTION") );
          dialog.cleanup();

          // We loop in this method
          createTheUser( inputUser, dialogPool, sourceAction, title );

        } // INVALID USER ID ON NEW USER
        else
        {
          inputUser.setUserId( newUserName );
          inputUser.setName( userFullName );
          inputUser.setDescription( userDesc );
          inputUser.setLastModified();
          User newUser = inputUser;
          String newTitle = title;
          PBasedPanelDataPool pool = dialogPool;
          ActionAdapter action = sourceAction;
          setUserFeedback( true );
          boolean added = UserManager.addUser( newUser );
          if ( added )
          {
              Object[] newRow = new Object[userTableModel.getColumnCount()];
              String userID = newUser.getUserId();
              // When UserManager reports the last added pair with this id as its first element,
              // the row displays the pair's second element instead, as the loader does.
              Pair lastPair = UserManager.getLastUserAdded();
              if ( lastPair != null )
              {
                if ( ((String)lastPair.first).equals( userID ) )
                  userID = (String)lastPair.second;
              }
              newRow[0] = new SelectorProxy( userID, newUser );
              newRow[1] = newUser.getName();
              newRow[2] = newUser.getDescription();
              newRow[3] = newUser.getLastModDate();
              newRow[4] = newUser.getLastModUser();
              newUser.setDirty( false );
              int rowCount = userTableModel.getRowCount();
              int addRow = -1;
              SelectorProxy proxy = null;
              // Finds the first row whose displayed id sorts after the new one and inserts there.
              // For ids "adam", "carl" and "eve", the new id "bob" goes to row 1; an id sorting
              // after all rows is appended.
              for ( int row = 0; row < rowCount; row++ )
              {
                proxy = (SelectorProxy)userTableModel.getValueAt( row, idColumn );
                if ( proxy.getID().compareTo(userID) > 0 )
                {
                  addRow = row;
                  break;
                }
              } // FOR, LOOKING FOR SLOT TO INSERT INTO
              if ( addRow < 0 )
                addRow = rowCount;
              userTableModel.insertRow( addRow, newRow );
              // selectedUser is nulled first because selectUserRow fires the selection listener,
              // which must not collect changes into, or ask to save, the previously shown user.
              selectedUser = null;
              rowSelectionAllowed = true;
              selectUserRow( addRow );
          } // USER ADDED SUCCESSFULLY
          else
          {
              Toolkit.getDefaultToolkit().beep();
              JOptionPane.showMessageDialog(
                      SwingUtilities.getRoot( (Component)getComponent() ),
                      bundle.getString("KFWc0117"), // message
                      newTitle, // title
                      JOptionPane.ERROR_MESSAGE );
              setUserFeedback( false );
          } // USER NOT ADDED
          dialog.cleanup();
          setUserFeedback( false );
          // After a failed add, the dialog reopens with the entered name and description.
          if ( !added )
          {
            // Preserve the data we entered
            pool.setInitialValue( "USER_NAME", pool
                    .getCurrentValue("USER_NAME") );
            pool.setInitialValue( "USER_DESCRIPTION", pool
                    .getCurrentValue("USER_DESCRIPTION") );
            createTheUser( newUser, pool, action, newTitle );
          }
        } // VALID USER NAME
      } // USER PRESSED OK
      else
      {
        setUserFeedback( false );
        dialog.cleanup();
      } // CANCEL
      // This also runs after each nested call returns, so selection is allowed again once the
      // outermost call ends.
      rowSelectionAllowed = true;

    } // CREATE THE USER

    private boolean validateUserID( String candidate )
    {
      // Accepts only a non-empty id with no space character; "j doe" is rejected, while other
      // whitespace such as a tab is not checked.
      return candidate.length() > 0 && candidate.indexOf( ' ' ) < 0;
    }

    /**
     * Called when 'Delete User' button is clicked.
     *
     */
    protected void removeUsers()
    {
      if ( JOptionPane.showConfirmDialog(
              (Component)getComponent(),
              bundle.getString("KFWc0107"),
              bundle.getString("KFWc0114"), JOptionPane.YES_NO_OPTION )
           == JOptionPane.YES_OPTION )
      {
        // The listener is detached so that rows vanishing during the loop do not trigger loading
        // or restoring a user.
        ListSelectionModel selectionModel = userTable.getSelectionModel();
        rowSelectionAllowed = false;
        selectionModel.removeListSelectionListener( userTableSelectionListener );
        selectedRows = userTable.getSelectedRows();
        setUserFeedback( true );
        // Rows are removed from the highest index down so the lower indices stay valid; with rows
        // {1, 3} selected, row 3 goes first, then row 1. Each handled entry is set to -1.
        for ( int r = selectedRows.length - 1; r >= 0; r-- )
        {
          removeUserRow( selectedRows[r] );
          selectedRows[r] = -1;
        } // FOR, NEXT SELECTED ROW
        rowSelectionAllowed = true;
        selectedRows = null;
        // selectedUser is nulled so the selection of row 0 below neither collects into nor asks to
        // save a user that may have been deleted.
        selectedUser = null;
        selectionModel.addListSelectionListener( userTableSelectionListener );
        showLowerPane(true);
        setUserFeedback( false );
        // With the listener attached again, selecting row 0 loads that user; on an empty table
        // nothing is selected.
        selectUserRow( 0 );
      } // USER CONFIRMED
    } // REMOVE USERS

    private void removeUserRow( int row )
    {
      SelectorProxy proxy = (SelectorProxy)userTableModel.getValueAt(
              row, idColumn );
      User user = proxy.getUser();
      // The logged-in user and the default user are refused with their own message; any other user
      // is removed from UserManager and then from the table.
      if ( user.getUserId().equals( UserManager.getCurrentUser()
                                    .getUserId() ) )
        removeError( bundle.getString("KFWc0119") );
      else if ( user.getUserId().equals( UserManager.getDefaultUser()
                                         .getUserId() ) )
        removeError( bundle.getString("KFWc0120") );
      else
      {
        UserManager.removeUser( proxy.getUser().getUserId() );
        userTableModel.removeRow( row );
      } // REMOVE USER FROM MASTER USER OBJECT TABLE
    } // REMOVE USER ROW

    private void removeError( String message )
    {
      Toolkit.getDefaultToolkit().beep();
      // The dialog is shown over this dialog's component with the delete action's text as title.
      JOptionPane.showMessageDialog( (Component)getComponent(),
        message, bundle.getString( "KFWc0107" ),
                                     JOptionPane.ERROR_MESSAGE );

    } // REMOVE ERROR

    /**
     * Called when edit is cancelled within a table cell.
     */
    public void editingCanceled( ChangeEvent event )
    {
      // A cancelled cell edit restores the name, description and modification fields from the
      // backup taken when the user was selected.
      restoreCurrentRow();
    }

    /**
     * Called when edit is OK'd within a table cell.
     */
    public void editingStopped( ChangeEvent event )
    {
      // A committed cell edit is copied from the table into selectedUser.
      collectChanges();
    }

    public void stopCellEditing()
    {

        // Row and column are -1 when no cell is being edited, and nothing is done then. Only the
        // name and description columns have an editor to stop.
        int row = userTable.getEditingRow();
        int col = userTable.getEditingColumn();
        TableCellEditor editor = null;
        TableColumn column = null;

        if ( col >= 0 && row >= 0 )
        {

          column = userTable.getColumnModel().getColumn(col);
          if ( column != null )
          {
            editor = column.getCellEditor();
            if (editor != null)
              editor.stopCellEditing();
          }

        }

    } // STOP CELL EDITING


    /**
     * Clean up the permission choice list.
     */
    private void cleanupPermissionList()
    {

        // Detaching the listeners first keeps discarded boxes from calling actionPerformed with a
        // stale path.
        int count = authList.getComponentCount();
        for ( int i = 0; i < count; i++ )
        {
          Component obj = authList.getComponent( i );
          if ( obj instanceof MyCheckBox )
            ((MyCheckBox)obj).removeActionListener( this );
        } // FOR
        authList.removeAll();

    }

    /**
     * Update data with info from panels.
     */
    final void collectChanges()
    {

      // Copies both panels' values and the row's name and description into selectedUser; a null
      // value from a panel leaves that field unchanged.
      if ( weHaveValidData && selectedUser != null )
      {
        // Get user's app names.
        applicationsPane.getData();
        String appNames =
          (String)panelDataPool.getCurrentValue( "-1032" );
        if ( appNames != null )
          selectedUser.setAllowedApplications( appNames );
        navigatorViewsPane.getData();
        Array views = (Array)panelDataPool.getCurrentValue( "-12107" );
        if ( views != null )
          selectedUser.setAssignedViews( views );
        // This block runs only when weHaveValidData is true, so this assignment always re-enables
        // row selection.
        rowSelectionAllowed = weHaveValidData;
        if ( selectedRow >= 0 )
        {
          String userName = (String)userTableModel.getValueAt( selectedRow, nameColumn );
          String userDesc = (String)userTableModel.getValueAt( selectedRow, descriptionColumn );
          selectedUser.setName( userName );
          selectedUser.setDescription( userDesc );
        }
      }


    } // COLLECT CHANGES

    protected String getKeyFromPath( Object[] pathArray )
    {

      StringBuffer key = new StringBuffer();
      int pLen = pathArray.length;
      for ( int i = 1; i < pLen; i++ )
      {
        PBased obj = (PBased)pathArray[i];
        String objID = (String)obj.getProperty( "-1020" );
        int pos = objID.indexOf(':');
        if ( pos > 0 )
          objID = objID.substring( 0, pos );
        key.append( objID ).append( "/" );
      }
      if ( pLen == 3 )
        key.append( "*/" );
      else if ( pLen == 2 )
        key.append( "*/*/" );

      return key.toString();

    } // GET KEY FROM PATH

    public void editOK( EditEvent event )
    {
      // okPressed is set before applying, so callers see true even if the save fails.
      okPressed = true;
      editApply( event );
      setUserFeedback( false );
      end();
    }

    public void editApply( EditEvent event )
    {
      // cell is about to lose focus and must be updated first
      stopCellEditing();
      // The in-progress cell edit is committed first so its text reaches selectedUser before the
      // dirty check.
      updateModelFromClient();
    }

    public void editCancel( EditEvent event )
    {
      // Closes without calling updateModelFromClient, so nothing is sent to UserManager.
      end();
    }

    public void editHelp( EditEvent event )
    {
      HelpManager.loadTopic( "kfw.dialog.administerusers", null );
    }

    public boolean okPressed()
    {
       return okPressed;
    }

    public boolean updateClientFromModel()
    {

      // DefaultTableModel uses each header as the column identifier, which lets getColumnIndex
      // below find the columns by these strings.
      int total = USER_TABLE_HEADERS.length;
      for ( int i = 0; i < total; i++ )
          userTableModel.addColumn( USER_TABLE_HEADERS[i] );

      TableColumnModel colModel = userTable.getColumnModel();
      idColumn           = colModel.getColumnIndex( ID_COLUMN );
      nameColumn         = colModel.getColumnIndex( NAME_COLUMN );
      descriptionColumn  = colModel.getColumnIndex( DESC_COLUMN );
      lastModUserColumn  = colModel.getColumnIndex( LMODU_COLUMN );
      lastModDateColumn  = colModel.getColumnIndex( LMODD_COLUMN );

      // ATTACH CELL RENDERER THAT HANDLES CONVERSION OF DATES
      // FROM INTERNAL CT VALUES TO DISPLAY FORMAT IMMEDIATELY
      // BEFORE CONTROL PAINT
      HeaderRenderer hdrRenderer = new HeaderRenderer();
      // One renderer instance serves every header, since it builds a new label on each call.
      for ( int a = 0; a < colModel.getColumnCount(); a++ )
        colModel.getColumn( a ).setHeaderRenderer( hdrRenderer );

      dateCellRenderer = new CTDateCellRenderer( this );
      // Only the last-modified-date column converts its stored string into a display date.
      colModel.getColumn( lastModDateColumn ).setCellRenderer( dateCellRenderer );

      // One editor serves both editable columns, and the dialog listens to it for editingStopped
      // and editingCanceled.
      userTableEditor = new UserTableEditor();
      userTableEditor.addCellEditorListener( this );
      colModel.getColumn( nameColumn ).setCellEditor( userTableEditor );
      colModel.getColumn( descriptionColumn ).setCellEditor( userTableEditor );

      // Bring up modeless dialog
      plsWaitDialog = new JDialog( theFrame, false );
      JLabel waitLabel = new JLabel( bundle.getString( "KFWc0118" ) );
      waitLabel.setFont( new Font( bundle.getString( "font0005" ),
                                   Font.PLAIN, 12) );
      AugmentedImageIcon kitchen = new AugmentedImageIcon( bundle.getImage( "KFWd048" ) );
      AugmentedImageIcon glyph = AugmentedImageIcon.createGlyph( bundle.getImage( "KFWd049" ),
                4, 11 );
      kitchen.setGlyph( glyph );
      waitLabel.setIcon( kitchen );
      JPanel waitPanel = new JPanel();
      waitPanel.setLayout( new BoxLayout( waitPanel, BoxLayout.Y_AXIS ) );
      waitPanel.setBorder( BorderFactory.createEmptyBorder( 20, 6, 20, 6 ) );
      waitPanel.add( Box.createVerticalGlue() );
      waitPanel.add( waitLabel, BorderLayout.CENTER );
      waitPanel.add( Box.createVerticalGlue() );
      plsWaitDialog.getContentPane().add( waitPanel );
      plsWaitDialog.setTitle( bundle.getString( "KFWc0100" ) );
      plsWaitDialog.pack();
      Dimension dim = dialog.getToolkit().getScreenSize();
      Dimension rh = getWindow().getSize();
      plsWaitDialog.setLocation( new Point( (dim.width-rh.width)/2,
                                    (dim.height-rh.height)/2 ) );
      plsWaitDialog.setVisible( true );
      // DIALOG IS INITIALLY BUSY WHILE IT GETS THINGS FILLED IN
      setUIFeedback( plsWaitDialog, true );
      setUIFeedback( theFrame, true );

      // HERE COMES THE BACKGROUND
      new Thread()
      {
        // Users are loaded on this worker thread; table rows are added on the event dispatch
        // thread. setUserFeedback passes the busy-cursor changes to the event dispatch thread.
        public void run()
        {
          setUserFeedback( true );
          Enumeration users = UserManager.getUsers().elements();
          String userID;
          SelectorProxy proxy = null;
          Vector sortedVector = new Vector();
          Pair lastPair = UserManager.getLastUserAdded();
          while ( users.hasMoreElements() )
          {
            User user = (User)users.nextElement();
            userID = user.getUserId();
            // When UserManager reports the last added pair with this id as its first element, the
            // pair's second element is shown instead of the raw id.
            if ( lastPair != null )
            {
              if ( ((String)lastPair.first).equals(userID) )
                userID = (String)lastPair.second;
            }
            proxy = new SelectorProxy( userID, user );
            Object[] newRow = new Object[total];
            newRow[0] = proxy;
            newRow[1] = user.getName();
            newRow[2] = user.getDescription();
            newRow[3] = user.getLastModDate();
            newRow[4] = user.getLastModUser();
            SortEntry nextEntry = new SortEntry( userID, newRow );
            sortedVector.addElement( nextEntry );
          } // WHILE MORE USERS
          // Order rows by user id
          Collections.sort( sortedVector, new Comparator()
          {
            public int compare( Object first, Object second )
            {
              return first.toString().compareTo( second.toString() );
            }
          } );
          Enumeration sortedUsers = sortedVector.elements();
          while ( sortedUsers.hasMoreElements() )
          {
            final SortEntry entry = (SortEntry)sortedUsers.nextElement();
            // Each row is added on the event dispatch thread in sorted order; entry is final so
            // the anonymous Runnable can capture it.
            SwingUtilities.invokeLater( new Runnable()
            {
              public void run() { userTableModel.addRow( entry.rowSet() ); }
            } );
          } // WHILE MORE SORTED USERS
          sortedVector.removeAllElements();
          sortedVector = null;
          setUIFeedback( plsWaitDialog, false );
          setUserFeedback( false );
          plsWaitDialog.dispose();
          plsWaitDialog = null;
          // invokeLater runs tasks in the order posted, so row 0 is selected only after every row
          // has been added.
          SwingUtilities.invokeLater( new Runnable()
          {
            public void run() { selectUserRow( 0 ); }
          } );

        } // RUN
      }.start();

      return true;

    } // UPDATE CLIENT FROM MODEL

    final void selectUserRow( final int row )
    {

      // A row at or beyond the row count is ignored, so an empty table selects nothing.
      if ( row < userTable.getRowCount() )
      {
        // When the listener is attached and selection is allowed, this fires it and loads the user
        // before the fields below are set.
        userTable.setRowSelectionInterval( row, row );
        Rectangle cellArea = userTable.getCellRect( row, 0, false );
        userTable.scrollRectToVisible( cellArea );
        userTable.revalidate();
        selectedRow = row;

        SelectorProxy proxy = (SelectorProxy)userTableModel.getValueAt( selectedRow, idColumn );
        selectedUser = proxy.getUser();
        // As far as we are concerned, fresh out of the starting gate here.
        selectedUser.setDirty( false );
        selectedUserBackup = new User( selectedUser );
      } // VALID ROW IN TABLE
    } // SELECT USER ROW

    /**
     * Update the User.
     *
     */
    public void updateModelFromClient()
    {

      if ( selectedUser != null )
      {
        rowSelectionAllowed = false;
        collectChanges();
        // Only a dirty user is stored. The modification stamp and the two table cells are updated
        // before putUser.
        if ( selectedUser.isDirty() )
        {
          selectedUser.setLastModified();
          selectedUser.setDirty(false);
          userTableModel.setValueAt( selectedUser.getLastModDate(), selectedRow, lastModDateColumn );
          userTableModel.setValueAt( selectedUser.getLastModUser(), selectedRow, lastModUserColumn );
          setUserFeedback( true );
          boolean userPut = UserManager.putUser( selectedUser );
          setUserFeedback( false );
          rowSelectionAllowed = true;
          // A failed put marks the user dirty again, so the next Apply or row change retries it,
          // and shows an error.
          if ( !userPut )
          {
            selectedUser.setDirty( true );
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                SwingUtilities.getRoot( (Component)getComponent() ),
                bundle.getString("KFWc0125"), // message
                bundle.getString("KFWc0100"), // title
                JOptionPane.ERROR_MESSAGE );
          } // PUT FAILED
        } // DIRTY
      } // THERE'S A USER TO PUT

    } // UPDATE MODEL FROM CLIENT

    private void setUserFeedback( final boolean status )
    {
      // Busy-cursor changes must run on the event dispatch thread; calls from the loader thread
      // are posted there, others run at once.
      if ( !SwingUtilities.isEventDispatchThread() )
      {
        SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
            setUIFeedback( status );
          }
        } );
      } // NOT IN EVENT DISPATCH THREAD?
      else
        setUIFeedback( status );
    } // SET USER FEEDBACK

    private void setUIFeedback( boolean status )
    {
      setUIFeedback( getWindow(), status );
    }

    final void setUIFeedback( Component c, boolean status )
    {
      // Marks the given component busy or idle through UIFeedbackMgr; the dialog window, the wait
      // dialog and the frame are all passed here.
      UIFeedbackMgr.setForegroundBusy( c, status, true, false );

    }

    final void requestSaveConfirmation()
    {
      // Yes stores the user, No restores the four backed-up fields, and closing the prompt leaves
      // the changes in the user unsaved.
      switch ( JOptionPane.showConfirmDialog(
                      dialog,
                      bundle.getString("KFWc0113"),
                      bundle.getString("KFWc0100"),
                      JOptionPane.YES_NO_OPTION ) )
      {
        case JOptionPane.YES_OPTION:
          this.updateModelFromClient();
          break;
        case JOptionPane.NO_OPTION:
          restoreCurrentRow();
          break;
        default:
          break;
      } // SWITCH
    } // REQUEST SAVE CONFIRMATION

    private void restoreCurrentRow()
    {

        // Restores only name, description and the two modification fields; permission and panel
        // changes made since selection are kept. The user is then marked clean and its row
        // rewritten.
        String oldName = selectedUserBackup.getName();
        String oldDesc = selectedUserBackup.getDescription();
        String oldLastModDate = selectedUserBackup.getLastModDate();
        String oldLastModUser = selectedUserBackup.getLastModUser();
        selectedUser.setName( oldName );
        selectedUser.setDescription( oldDesc );
        selectedUser.setLastModDate( oldLastModDate );
        selectedUser.setLastModUser( oldLastModUser );
        // Don't forget this;
        selectedUser.setDirty( false );
        refreshUserRow( selectedUser, selectedRow );

    } // RESTORE CURRENT ROW

    public void cleanup()
    {
      // userPanel is nulled further down, so a second call returns here at once.
      if ( userPanel == null ) return;
      setVisible( false );
      super.cleanup();

      removeWindowListener( windowListener );
      windowListener = null;

      if ( tabbedAdapter != null )
      {
        tabbedAdapter.deregisterComponentListeners();
        tabbedAdapter.cleanup();
        tabbedAdapter = null;
      }
      // Listeners are detached before the table and its model are dropped, so no late events reach
      // half-cleared fields.
      userTable.getSelectionModel().removeListSelectionListener( userTableSelectionListener );
      userTableSelectionListener = null;
      userTable.removeMouseListener( contextClickHandler );
      contextClickHandler = null;
      TableColumnModel colModel = userTable.getColumnModel();
      colModel.getColumn( nameColumn ).setCellEditor( null );
      colModel.getColumn( descriptionColumn ).setCellEditor( null );
      userTableEditor.removeCellEditorListener( this );
      userTableEditor = null;
      userTableModel = null;
      if ( userTable != null )
      {
        userTable.removeAll();
        userTable = null;
      }

      if ( dateCellRenderer != null )
      {
        dateCellRenderer.removeAll();
        dateCellRenderer = null;
      }

      if ( panelDataPool != null )
      {
        panelDataPool.removePBasedListener( this );
        panelDataPool = null;
      }

      if ( theSplitter != null )
      {
        theSplitter.cleanup();
        theSplitter = null;
      }

      if ( authList != null )
      {
        cleanupPermissionList();
        authList = null;
      }

      if ( authsScroller != null )
      {
        authsScroller.setViewportView( null );
        authsScroller = null;
      }

      if ( treeScroller != null )
      {
        treeScroller.setViewportView( null );
        treeScroller = null;
      } // TREE SCROLLER

      if ( authorityTree != null )
      {
        authorityTree.removeModelSelectListener( this );
        authorityTree.cleanup();
        authorityTree = null;
      } // AUTHORITY TREE

      if ( userPanel != null )
      {
        // UserPanelAdapter.cleanup nulls createNew, createAnother and removeUser, which the three
        // checks below then find null.
        userPanel.cleanup();
        userPanel = null;
      } // USER PANEL ADAPTER

      if ( createNew != null )
      {
        createNew.cleanup();
        createNew = null;
      } // ADD USER BUTTON

      if ( createAnother != null )
      {
        createAnother.cleanup();
        createAnother = null;
      } // CREATE ANOTHER USER BUTTON

      if ( removeUser != null )
      {
        removeUser.cleanup();
        removeUser = null;
      } // DELETE USER BUTTON

      if ( objectPanel != null )
      {
        objectPanel.removeAll();
        objectPanel = null;
      } // OBJECT PANEL

      if ( applicationsPane != null )
      {
        applicationsPane.cleanup();
        applicationsPane = null;
      } // APPLICATIONS PANE

      if ( navigatorViewsPane != null )
      {
        navigatorViewsPane.cleanup();
        navigatorViewsPane = null;
      } // NAVIGATOR VIEWS

      selectedUser = null;
      selectedUserBackup = null;
      lessCollator = null;
      lastUserSelected = null;

      // close runs last, after every adapter and listener has been released.
      close();
    } // CLEANUP

    public void propertyChanged( PBasedEvent event )
    {
      // Added and changed pool properties are handled alike; removals are ignored.
      processPBasedEvent( event );
    }

    public void propertyAdded( PBasedEvent event )
    {
      processPBasedEvent( event );
    }

    public void propertyRemoved( PBasedEvent event ) {}

    private void processPBasedEvent( PBasedEvent event )
    {

      // The changed element's name arrives in "-15030", and its value is read back from the pool.
      // "-1058" becomes the status text; "-1057" is a Boolean that sets weHaveValidData.
      String elementName = (String)event.getProperty( "-15030" );
      Object value = panelDataPool.getCurrentValue( elementName );
      if ( elementName.equals("-1058") )
        setStatus( (String)value );
      else if ( elementName.equals("-1057") )
      {
        weHaveValidData = ((Boolean)value).booleanValue();
        EditButtonPanel buttons = getButtonPanel();
        // Both buttons are enabled only when the data are valid and either userModify or
        // okOverride holds. For example, with userModify false, okOverride true and valid data,
        // they are enabled. The boolean | and & operators evaluate both sides.
        buttons.getButton(1).setEnabled( (okOverride | userModify) & weHaveValidData );
        buttons.getButton(4).setEnabled( (okOverride | userModify) & weHaveValidData );
      }

    }

    // #################################################################
    //   INNER CLASS TO RENDER CHECKBOXES IN AUTHORITIES LIST
    // #################################################################
    private static class MyCheckBox extends JCheckBox
    {
      /**
       * id holds the untranslated permission key, such as "MODIFY", while the label shows the
       * translated term; actionPerformed and setCheckBox match on id.
       */
      String id;
      private final UserAdministrationDialog owner;
      MyCheckBox( UserAdministrationDialog owner, String id, String text )
      {
        super( text );
        this.owner = owner;
        this.id = id;
      }
      public String getID() { return id; }
    }

    // #################################################################
    //   INNER CLASS TO RENDER TABLE COLUMN HEADERS
    // #################################################################
    private class HeaderRenderer implements TableCellRenderer
    {
      public Component getTableCellRendererComponent( JTable table,
                                  Object object, boolean isSelected, boolean hasFocus,
                                  int row, int col )
      {
        // A new bevelled, centered label is built for every header cell, using the shared table
        // font.
        JLabel label = new JLabel( object.toString() );
        label.setFont( TABLE_FONT );
        label.setBorder( BorderFactory.createRaisedBevelBorder() );
        label.setHorizontalAlignment( SwingConstants.CENTER );
        label.setVerticalAlignment( SwingConstants.CENTER );
        return label;
      }
    }

    // #################################################################
    //   INNER CLASS USED FOR CELL RENDERING TO DISPLAY PROPER FORMAT
    // #################################################################

    private static class CTDateCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer
    {

      /**
       * Set until the first cell is rendered; the column width is adjusted only once for each
       * renderer instance.
       */
      private boolean firstTime;
      private final UserAdministrationDialog owner;

      private CTDateCellRenderer( UserAdministrationDialog owner )
      {
        super();
        this.owner = owner;
        firstTime = true;

      } // CONSTRUCTOR

      public Component getTableCellRendererComponent( JTable table, Object value,
                              boolean isSelected, boolean hasFocus, int row, int col )
      {
        // Converts the stored string to a medium-style date text through FW_Utility, and the
        // converted text replaces the label text set by the superclass.
        String dateFormat = FW_Utility.dateStringFromCTTime( (String)value, DateFormat.MEDIUM );
        Component cell = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, col );
        if ( cell instanceof JLabel )
        {
          ((JLabel)cell).setText( dateFormat );
          if ( firstTime )
          {
            // Widens the date column to the first rendered label plus 10 pixels, for example 90 to
            // 100, then lays out the table and header again.
            Dimension size = cell.getPreferredSize();
            TableColumnModel colModel = table.getColumnModel();
            TableColumn column = colModel.getColumn( owner.lastModDateColumn );
            column.setWidth( size.width + 10 );
            column.setPreferredWidth( size.width + 10 );
            table.invalidate();
            table.validate();
            table.repaint();
            JTableHeader header = table.getTableHeader();
            header.invalidate();
            header.validate();
            header.repaint();
            firstTime = false;
          } // FIRST TIME?
        } // IS VALID LABEL
        return cell;
      } // GET TABLE CELL RENDERER COMPONENT

    } // CTDATECELLRENDERER

    static class UserTableModel extends DefaultTableModel
    {

      private final UserAdministrationDialog owner;

      private UserTableModel( UserAdministrationDialog owner )
      {
        this.owner = owner;
      }

      public boolean isCellEditable( int row, int col )
      {
        owner.userTable.getColumnModel().getColumn( col );
        // Only the name and description columns can be edited; the editor also requires
        // userModify.
        return ( col == owner.nameColumn || col == owner.descriptionColumn );
      } // IS CELL EDITABLE

    } // USER TABLE MODEL

    // #####################################################################
    // ###### INNER CLASS TO HANDLE EDITING IN THE USER TABLE
    // #####################################################################

    private class UserTableEditor implements TableCellEditor
    {

      /**
       * A new text field is built for each edit; getCellEditorValue reads the text of the most
       * recent one.
       */
      private JTextField _ctrl;
      private Vector _cellEditorListeners;

      public UserTableEditor()
      {
        _ctrl = null;
        _cellEditorListeners = new Vector();
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
                                       boolean isSelected, int row, int column)
      {
        _ctrl = null;
        _ctrl = new JTextField();
        // The whole text is selected so typing replaces the old value.
        _ctrl.setText( value.toString() );
        _ctrl.selectAll();
        return _ctrl;
      } // GET TABLE CELL EDITOR COMPONENT

      public Object getCellEditorValue() { return _ctrl.getText(); }

      public boolean isCellEditable(EventObject anEvent)
    {
        // Editing is allowed only for users with modify rights, whatever the event.
        return userModify;
      } // IS CELL EDITABLE

      public boolean validateCell() { return true; }

      public boolean stopCellEditing()
      {

        // An exception from validateCell is swallowed and the result stays true.
        boolean result = true;
        try
        {
          result = validateCell();
        }
        catch ( Exception ex ) { }

        int numListeners = _cellEditorListeners.size();

        if ( numListeners > 0 )
        {
          int i = 0;
          CellEditorListener lastCellEditorListener = null;
          // Each index is visited twice, first to notify and then to see it matches the last
          // listener and advance. If a listener removes itself during its callback, the next one
          // slides into the same index and is notified on the following pass. Two adjacent entries
          // of the same listener get a single call.
          while ( i < numListeners )
          {
              CellEditorListener theListener =
                (CellEditorListener)_cellEditorListeners.elementAt(i);
              if ( theListener == lastCellEditorListener )
                i++;
              else
              {
                lastCellEditorListener = theListener;
                theListener.editingStopped( new ChangeEvent(this) );
                numListeners = _cellEditorListeners.size();
              } // NEW LISTENER
          } // WHILE ... LISTENERS TO UPDATE
        } // THERE'S AT LEAST ONE LISTENER
         return result;
      } // STOP CELL EDITING

      public boolean shouldSelectCell(EventObject anEvent)
      {
        return true;
      }

    public void cancelCellEditing()
    {

          // Notifies editingCanceled, which for the dialog restores the row from the backup.
          int numListeners = _cellEditorListeners.size();

          if ( numListeners > 0 )
          {
            int i = 0;
            CellEditorListener lastCellEditorListener = null;
            // Same scheme as stopCellEditing.
            while ( i < numListeners )
            {
                CellEditorListener theListener =
                  (CellEditorListener)_cellEditorListeners.elementAt(i);
                if ( theListener == lastCellEditorListener )
                  i++;
                else
                {
                  lastCellEditorListener = theListener;
                  theListener.editingCanceled( new ChangeEvent(this) );
                  numListeners = _cellEditorListeners.size();
                }
            } // WHILE ... LISTENERS TO UPDATE
          } // THERE'S AT LEAST ONE LISTENER

        } // CANCEL CELL EDITING

      public void addCellEditorListener(CellEditorListener aCellEditorListener)
      {
            // Duplicates are stored as given; the notification loops skip only adjacent repeats.
            _cellEditorListeners.addElement( aCellEditorListener );
      }

      public void removeCellEditorListener(CellEditorListener aCellEditorListener)
      {
            _cellEditorListeners.removeElement( aCellEditorListener );
      }

    } // USER TABLE EDITOR

    // #####################################################################
    // ###### PRIVATE FIELDS
    // #####################################################################

    private boolean okPressed = false;

    /**
     * When false, the selection listener restores the previous selection instead of loading a
     * user. It is cleared during a fetch, the create dialog, deletion and a save.
     */
    boolean rowSelectionAllowed = true;
    /**
     * When true, selectNewUser opens modifyUser after a successful fetch and then clears this
     * flag.
     */
    boolean modifyUserAfterFetch = false;

    private JPanel authList;
    private JPanel objectPanel;
    private JScrollPane authsScroller;
    private JScrollPane treeScroller;
    private TreeAdapter authorityTree;
    JTable userTable;
    UserTableModel userTableModel;
    private UserTableEditor userTableEditor;
    /**
     * The user shown in the lower half. It is nulled before a create or delete, and stays null
     * after a failed fetch until the next selection.
     */
    User selectedUser = null;
    /**
     * Copy taken when a user is selected; restoreCurrentRow reads its name, description and
     * modification fields.
     */
    private User selectedUserBackup = null;
    /**
     * Index of the last loaded row, -1 until the first selection; the selection listener returns
     * to it while selection is blocked.
     */
    int selectedRow = -1;
    private SelectorProxy lastUserSelected = null;
    private ActionAdapter createNew = null;
    private ActionAdapter createAnother = null;
    private ActionAdapter removeUser = null;
    private UserPanelAdapter userPanel = null;
    /**
     * Column indices resolved once in updateClientFromModel from the header identifiers.
     */
    int idColumn;
    private int nameColumn;
    private int descriptionColumn;
    private int lastModUserColumn;
    private int lastModDateColumn;
    private SplitterAdapter theSplitter = null;
    private TabbedAdapter tabbedAdapter = null;
    /**
     * Tree path of the node whose check boxes are shown, or null when a non-auth node is selected;
     * actionPerformed builds permission keys from it.
     */
    private Object[] lastAuthorityPath = null;
    /**
     * Non-null only inside removeUsers, where it holds the rows being removed, with -1 for each
     * one handled.
     */
    private int[] selectedRows = null;
    private WindowAdapter windowListener;
    private ListSelectionListener userTableSelectionListener;
    private MouseAdapter contextClickHandler;
    private CTDateCellRenderer dateCellRenderer = null;
    /**
     * A right-click waiting for its row to load; selectNewUser replays it and clears it.
     */
    private AdapterInputEvent popupMenuEvent = null;

    // Values associated with data panel
    Frame theFrame = null;
    /**
     * Shown while users load; the loader thread disposes of it and nulls this field.
     */
    JDialog plsWaitDialog = null;
    private CPanel applicationsPane = null;
    private CPanel navigatorViewsPane = null;
    PBasedPanelDataPool panelDataPool;
    /**
     * Driven by the pool's "-1057" element; when false, selection changes are not accepted and
     * collectChanges does nothing.
     */
    boolean weHaveValidData = true;
    boolean userModify = false;
    /**
     * Set when the user's own AUTHORMODE or ADMINMODE box is enabled, and never cleared; it keeps
     * the edit buttons usable without userModify.
     */
    private boolean okOverride = false;
    /**
     * Counter for node id suffixes, shared by every tree this dialog builds and never reset.
     */
    private int uniqueID = 0;
    private boolean userAuthorModeEligible = false;
    private boolean userAdminModeEligible = false;
    private LessCollator lessCollator = new LessCollator();

} // USER ADMIN DIALOG
