/*
 * Attaches paging, scrolling and history time-span query controls to a presentation adapter's
 * table view. The constructor registers a resize listener, setScrollPane wraps the scroll bars,
 * and updateComponentFromModel is called as the model changes. That call reads adapter properties,
 * table columns and the context's paging state, then builds or tears down the query toolbar
 * action, the page-number widget, the Page Up/Down key listener and the corner page buttons.
 * Buttons, keys and widget all lead into pageTo, which may move the adapter onto a context of its
 * own before moving the request cursor and reloading. The query action opens a time-span dialog
 * whose answer goes through resetTimeQuery, and cleanup releases everything, leaving theAdapter
 * null.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TimeSpanDialog;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.CTnOFmComponent;
import candle.kjr.swing.CTnOFmComponentEvent;
import candle.kjr.swing.CTnOFmComponentListener;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * RequestHelper gives the following tool services to GUI components
 * that inherit themes from class Adapter:
 *
 * <UL>
 * <U> </U> Scrollbars
 * <U> </U> Paging buttons
 * <U> </U> Toolbar components.
 *
 * </UL>
 *
 */
public class RequestHelper implements ActionAdapterListener {
  /**
   * Flag set passed with every time-span constraint element that resetTimeQuery writes into a
   * request; the static block sets only bit 6 in it.
   */
  private static BitSet PERSISTED = null;
  static Unit unit = null;
  static {
    PERSISTED = new BitSet();
    PERSISTED.set( 6 );
  }

  /**
   * Indexes into the four-slot array in getTimeSpanForQuery: VALUE holds the raw comma-separated
   * constraint value, and START, END and DELTA hold its first three fields; DELTA also caps the
   * tokenizing loop.
   */
  private static final int VALUE = 0;
  private static final int START = 1;
  private static final int END   = 2;
  private static final int DELTA = 3;
  /**
   * Button names are the only way PageButtonActionListener tells the forward button from the
   * backward one, since one listener serves both.
   */
  private static final String FWD_BUTTON_NAME = new String( "PageForwardButton" );
  private static final String BWD_BUTTON_NAME = new String( "PageBackwardButton" );
  private static final String DEFAULT_COLUMN_NAME = "*DEFAULT";
  /**
   * Evaluates to "#*DEFAULT.*DEFAULT", the same "#table.item" shape that getTimeSpanForQuery
   * builds for real timestamp columns, so the default column can be matched and used like any
   * other.
   */
  private static final String DEFAULT_COLUMN_ATTRIBUTE = "#" + DEFAULT_COLUMN_NAME + "." + DEFAULT_COLUMN_NAME;
  private static final String DEFAULT_COLUMN_ITEM = "WRITETIME";

  /**
   * Action code carried by the history query ActionAdapter; actionPerformed opens the time-span
   * dialog only for events with this code.
   */
  public interface Action {
    public final static int TIMESTAMP_QUERY = 1000;
  }

  /**
   * -1 means the total has not been asked of the context yet; the button listener and pageTo fetch
   * it lazily, and updateScrollingContext and resetTimeQuery refresh it. The context may report 0
   * or a negative value when the total is not known.
   */
  private int totalPages = -1;
  /**
   * One-based page the request cursor was last moved to; Page Up/Down and the page buttons step
   * from it.
   */
  private int currentPage = 1;
  /**
   * Largest page seen so far; it only grows. When the total is not known, the widget gets
   * -highestPage as its maximum, e.g. after reaching page 4 with no known total the maximum is -4.
   */
  private int highestPage = 1;
  private int pageSize;
  private PBasedTable tableModel = null;
  private ThresholdScrollBar vertScrollBar = null;
  private ThresholdScrollBar horizScrollBar = null;
  private JScrollPane scrollPane = null;
  private JButton forwardButton = null;
  private JButton backButton = null;
  private JPanel backButtonPanel = null;
  private JPanel forwardButtonPanel = null;
  private CTnOFmComponent nOFmComponent = null;
  private PresentationAdapter theAdapter = null;
  private ActionAdapter historyQueryActionAdapter = null;
  private ToolBarAdapter toolBar = null;
  private PageButtonActionListener pageButtonListener = null;
  private Bundle bundle = KfwBundle.getBundle();
  private ComponentListener myComponentListener = null;
  private KeyListener pageKeyListener = null;
  private CTnOFmComponentListener myObjectIndexListener = null;
  private AugmentedImageIcon queryIcon;
  /**
   * Re-entry guard for pageTo: while one move is under way, any nested call, such as one raised by
   * an index-change event during the move, returns at once.
   */
  private boolean pageToBusy = false;
  /**
   * Read again from adapter property "-4064" on each updateComponentFromModel; while true no
   * toolbar, widget or page buttons are built, and updateScrollingContext does nothing.
   */
  private boolean inPreviewMode = false;

  /**
   * Looks only at the request's time-span constraint, with no model to fall back on.
   */
  public static Attribute getAttributeForHistoryQuery(PBasedRequest request) {
    Attribute result = null;
    result = getAttributeForHistoryQuery(request, null);

    return result;
  }

  /**
   * Finds the timestamp attribute a history query is keyed on. It first decomposes the request's
   * "-17007" constraint and takes the attribute named by the first predicate of the first
   * expression list. If that gives null and a table model is passed, it falls back to the first
   * column Attribute whose "-16003" property equals getDefaultColumnItem(). Returns null when
   * neither source yields an attribute, and also when the request is null.
   */
  public static Attribute getAttributeForHistoryQuery(PBasedRequest request, PBased model) {
    Attribute result = null;

    if (request instanceof PBasedRequest && request != null) {
      Sequence postFilter = (Sequence)request.getConstraint( "-17007" );
      if (postFilter != null) {
        // Only the first expression list and its first predicate are looked at; any further
        // predicates in the constraint play no part in the result.
        ArrayIterator postElements = (ArrayIterator) ExpressionHelper.decomposeFormula( postFilter, false ).elements();
        if (postElements != null) {
          ArrayIterator expressions = (ArrayIterator)((ExpressionList)postElements.get()).elements();
          if (expressions != null) {
            ExpressionPredicate predicate = (ExpressionPredicate)expressions.get();
            result = ExpressionHelper.getAttribute(predicate.attribute());
          }
        }
      }

      // The model fallback runs only when the constraint gave nothing, so an attribute from an
      // existing query always wins over the default WRITETIME column.
      if (result == null && model != null) {
        if (model instanceof PBasedTable) {
          Enumeration items = ((PBasedTable)model).getColumns().elements();
          while (items.hasMoreElements()) {
            Object item = items.nextElement();
            if (item instanceof Attribute  &&
                ((String)((Attribute)item).getProperty("-16003")).equals(RequestHelper.getDefaultColumnItem()) ) {
              result = (Attribute)item;
              break;
            }
          } // While
        } // if
      } // if
    } // if

    return result;
  }

  /**
   * chunksize becomes the page size that every pageTo applies to the request before moving. A null
   * adapter throws NullPointerException at once. The resize listener is attached to the adapter's
   * layout component and stays there until cleanup removes it.
   */
  public RequestHelper(PresentationAdapter adapter, int chunksize) {
    if (adapter == null) {
      throw new NullPointerException("PresentationAdapter reference is null.");
    }
    CNPAppContext appContext = null;
    if (adapter.getAppContext() != null)
      appContext = adapter.getAppContext();

    theAdapter = adapter;
    toolBar = null;
    pageSize = chunksize;

    // On every resize of the layout component the listener calls updateScrollBarContext directly;
    // the other component events are ignored.
    myComponentListener = new ComponentListener()
    {
      public void componentResized(ComponentEvent e)
      {
        updateScrollBarContext();
      }
      public void componentMoved(ComponentEvent e){}
      public void componentShown(ComponentEvent e){}
      public void componentHidden(ComponentEvent e){}
    };

    // Add the Component listener to the root component (the layout adapter component)

    ((Component)adapter.getLayoutComponent()).addComponentListener(myComponentListener);

    return;
  }

  /**
   *  Sets the reference to the scrollpane, then fine-tunes the scrollbar changes.
   */
  public void setScrollPane(JScrollPane pane) {
    // Must be set before updateComponentFromModel can add page buttons, since that step needs a
    // non-null scroll pane; buildToolBar and cleanup also use it.
    scrollPane = pane;

    //
    // Don't let the table force the scrollpane larger than its container,
    // which would push the page buttons in the corners out of view.
    //
    pane.setMinimumSize(new Dimension(0, 0));

    // Only the vertical bar is tested: if it is already a ThresholdScrollBar, both existing bars
    // are reused as they are; otherwise each bar is wrapped in a new ThresholdScrollBar with its
    // own ThresholdScrollBarUI.
    if ( pane.getVerticalScrollBar() instanceof ThresholdScrollBar ) {
      horizScrollBar = (ThresholdScrollBar)pane.getHorizontalScrollBar();
      vertScrollBar = (ThresholdScrollBar)pane.getVerticalScrollBar();
    } else {
      //
      // Encapsulate the Scrollbars
      //
      horizScrollBar = new ThresholdScrollBar( pane.getHorizontalScrollBar(), pane );
      horizScrollBar.setUI( new ThresholdScrollBarUI() );
      vertScrollBar = new ThresholdScrollBar( pane.getVerticalScrollBar(), pane );
      vertScrollBar.setUI( new ThresholdScrollBarUI() );
    }
    return;
  }

  /**
   *  Links to the PBasedTable model and sets up the history query button,
   *  the page widget and the page buttons.
   */
  public void updateComponentFromModel(PBasedModel nmodel) {
    // Parent of the toolbar as it was before this call, kept so the container can be laid out
    // again after components are added or removed.
    Component toolBarParent = null;
    boolean toolBarChanged = false;

    Boolean suppress = null;
    inPreviewMode = false;

    // Preview mode is decided afresh on every call, so a view can leave it and gain its controls
    // on a later update.
    suppress = (Boolean)theAdapter.getProperty("-4064");
    if (suppress != null) {
      inPreviewMode = suppress.booleanValue();
    }

    // A null model turns the query button back on; when the model is null nothing below this point
    // is rebuilt.
    if (nmodel == null && historyQueryActionAdapter != null) {
      historyQueryActionAdapter.setEnabled(true);
    }

    // The toolbar is made lazily and never in preview mode; once made it is kept until cleanup.
    if (toolBar == null && !inPreviewMode)
      toolBar = new ToolBarAdapter(theAdapter.getAppContext());

    // The model passed in must be a PBasedTable or null, or this cast throws ClassCastException.
    tableModel = (PBasedTable)nmodel;

    if (toolBar != null) {
      Component tb = (Component)toolBar.getComponent();
      if (tb != null)
        toolBarParent = tb.getParent();
    }
    if (nmodel != null) {
        boolean ActivateQuery = false;
        // Decides whether the history query is offered. If adapter property "-2103" is true it
        // never is. Otherwise it is when the table model's "-2503" property is true, or failing
        // that when any column of the adapter's model is an Attribute that reports itself as a
        // historical timestamp; the loop stops at the first such column.
        if (!((Boolean)theAdapter.getProperty("-2103", new Boolean(false))).booleanValue()) {
            Boolean temp = null;
            if (tableModel != null)
                temp = (Boolean)tableModel.getProperty("-2503");
            if (temp != null)
                ActivateQuery = temp.booleanValue();
            if (!ActivateQuery) {
                PBasedTable query = (PBasedTable)theAdapter.getModel();
                if (query != null) {
                    Sequence PBasedElements = query.getColumns();
                    if (PBasedElements != null) {
                        Enumeration elements = PBasedElements.elements();
                        if (elements != null) {
                            while (elements.hasMoreElements()) {
                                PBased element = (PBased)elements.nextElement();
                                if (element instanceof Attribute) {
                                    String dataType = (String)element.getProperty("-1022", "");
                                    if (((Attribute)element).isHistoricalTimestamp()) {
                                        ActivateQuery = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Creating the action here only marks the toolbar as changed; the action is put on the
        // toolbar in the rebuild further down.
        if (!inPreviewMode && ActivateQuery && historyQueryActionAdapter == null) {
            queryIcon = new AugmentedImageIcon(bundle.getImage("KFW0121"));
            AugmentedImageIcon.Glyph  glyph = AugmentedImageIcon.createGlyph(bundle.getImage("KFW0122"), 8, 11);
            queryIcon.setGlyph( glyph );
            historyQueryActionAdapter = new ActionAdapter(this, Action.TIMESTAMP_QUERY, bundle.getString("KFW0123"), queryIcon);
            toolBarChanged = true;
        }
        else if (historyQueryActionAdapter != null && !ActivateQuery) {
            if (toolBar != null)
                toolBar.removeComponent(historyQueryActionAdapter.getComponent());
            queryIcon.cleanup();
            queryIcon = null;
            historyQueryActionAdapter.getComponent().setVisible(false);
            historyQueryActionAdapter.cleanup();
            historyQueryActionAdapter = null;
            if (toolBar != null)
                ((JToolBarAdapter)toolBar.getComponent()).revalidate();  //brute force but does the job.
            resetTimeQuery(null, true, false, false);
        }
        else if (historyQueryActionAdapter != null)
            historyQueryActionAdapter.setEnabled(true);

        // The page widget exists only while the request reports data forward or backward. For
        // example, on the first page of a longer result forward is true and backward false, so the
        // widget, its index listener and the key listener are built.
        if (!inPreviewMode) {
            Context context = theAdapter.getContext();
            boolean forward  = context.requestHasDataForward();
            boolean backward = context.requestHasDataBackward();
            if (nOFmComponent == null && context != null && (forward || backward)) {
                toolBarChanged = true;
                // The widget starts at index 1; updateScrollingContext later sets its real maximum
                // and current page.
                nOFmComponent = new CTnOFmComponent(bundle.getString("KFW0130"), 1);
                myObjectIndexListener = new CTnOFmComponentListener() {
                    public void objectIndexChanged(CTnOFmComponentEvent evt) {
                        pageTo(evt.getCurrentObjectIndex());
                    }
                };
                nOFmComponent.addComponentListener(myObjectIndexListener);
                // Page Up moves one page back and Page Down one page forward from currentPage; any
                // other key leaves the page alone. The same listener is put on the adapter
                // component and on the widget.
                pageKeyListener = new KeyListener() {
                    public void keyTyped(KeyEvent e){}
                    public void keyReleased(KeyEvent e){}
                    public void keyPressed(KeyEvent e) {
                        int keycode = e.getKeyCode();
                        int move = 0;
                        switch (keycode) {
                            case KeyEvent.VK_PAGE_UP:
                                move = -1;
                                break;
                            case KeyEvent.VK_PAGE_DOWN:
                                move = 1;
                                break;
                            default:
                                break;
                        }
                        if (move != 0)
                            pageTo(currentPage + move);
                    }
                };
                ((Component)theAdapter.getComponent()).addKeyListener(pageKeyListener);
                nOFmComponent.addKeyListener(pageKeyListener);
            }
            else if (nOFmComponent != null && !forward && !backward) {
                if (toolBar != null)
                    toolBar.removeComponent(nOFmComponent);
                ((Component)theAdapter.getComponent()).removeKeyListener(pageKeyListener);
                nOFmComponent.removeKeyListener(pageKeyListener);
                nOFmComponent.removeComponentListener(myObjectIndexListener);
                nOFmComponent = null;
                pageKeyListener = null;
                myObjectIndexListener = null;
                // update the parent of the toolbar
                if (toolBarParent != null) {
                    toolBarParent.invalidate();
                    toolBarParent.validate();
                    toolBarParent.repaint();
                }

            }
        }

        // The toolbar is cleared and refilled in a fixed order, query action first and page widget
        // second, so changes to either always leave both in the same places.
        if (toolBar != null && toolBarChanged) {
            ((JToolBar)toolBar.getComponent()).removeAll();
            if (historyQueryActionAdapter != null)
                toolBar.addAction(historyQueryActionAdapter);
            if (nOFmComponent != null)
                toolBar.addComponent(nOFmComponent);
            if (toolBarParent != null) {
                toolBarParent.invalidate();
                toolBarParent.validate();
                toolBarParent.repaint();
            }
        } // if (toolBar ....
        // Removal of the page buttons depends on the page count being above 1, while their
        // creation below depends on data lying either way. So when the count is 1 or less but data
        // is still reported, the buttons are taken down here and built again in the same call.
        boolean UsePageButtons = false;
        if (theAdapter.getContext().requestTotalPages() > 1)
            UsePageButtons = true;

        if (!UsePageButtons && forwardButton != null) {
            // remove the page buttons
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Empty labels take the place of the button panels in the two right-hand corners.
            scrollPane.setCorner("UPPER_RIGHT_CORNER", new JLabel());
            scrollPane.setCorner("LOWER_RIGHT_CORNER", new JLabel());
            forwardButton.removeActionListener(pageButtonListener);
            backButton.removeActionListener(pageButtonListener);
            pageButtonListener = null;
            forwardButtonPanel = null;
            forwardButton = null;
            backButtonPanel = null;
            backButton = null;
        } // if (!UsePageButton...

        // Page buttons are built only once, only outside preview mode, only when a scroll pane has
        // been set and only when there is data to page to.
        if (!inPreviewMode && scrollPane != null && forwardButton == null && theAdapter.getContext() != null &&
            (theAdapter.getContext().requestHasDataForward() || theAdapter.getContext().requestHasDataBackward())) {
         if( theAdapter.getContext().getAppContext() != null )
        	;
          // Construct the page buttons
          pageButtonListener = new PageButtonActionListener( theAdapter );
          forwardButton = new JButton( new ImageIcon( ResImage.getImage( "PAGE_DOWN_ARROW" ) ) );

          forwardButton.setName(FWD_BUTTON_NAME);
          forwardButton.addActionListener( pageButtonListener );
          forwardButton.setFocusPainted( false );
          backButton = new JButton( new ImageIcon( ResImage.getImage( "PAGE_UP_ARROW" ) ) );
          backButton.setName(BWD_BUTTON_NAME);
          backButton.addActionListener( pageButtonListener );
          backButton.setFocusPainted( false );

          // Each 16x16 button sits at the south of its own BorderLayout panel, so it stays at the
          // bottom edge of the corner it fills.
          backButtonPanel = new JPanel( new BorderLayout() );
          backButton.setMaximumSize(new Dimension(16,16));
          backButton.setPreferredSize(new Dimension(16,16));
          backButtonPanel.add( backButton, BorderLayout.SOUTH );

          forwardButtonPanel = new JPanel( new BorderLayout() );
          forwardButton.setMaximumSize(new Dimension(16,16));
          forwardButton.setPreferredSize(new Dimension(16,16));
          forwardButtonPanel.add( forwardButton, BorderLayout.SOUTH );

          // Both bars are forced on so the corners always have room for the buttons; in a Swing
          // scroll pane the upper-right corner also needs a column header to show, hence the dummy
          // header below.
          scrollPane.setVerticalScrollBarPolicy(   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS   );
          scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
          scrollPane.setCorner( "UPPER_RIGHT_CORNER", backButtonPanel );
          scrollPane.setCorner( "LOWER_RIGHT_CORNER", forwardButtonPanel );

          // If we don't have a column header, set one up and insert a dummy component.

          if( scrollPane.getColumnHeader() == null ){
            JViewport headerPort = new JViewport();
            JLabel headerLabel = new JLabel();
            headerLabel.setMaximumSize(new Dimension(16,16));
            headerLabel.setPreferredSize(new Dimension(16,16));
            headerPort.add(headerLabel);
            scrollPane.setColumnHeader( headerPort );
          }

          // Set up the cursor and remember the page it is on.

          if (theAdapter.getContext() != null && theAdapter.getContext().getModelRequest() != null) {
            // Resets the request cursor with these flags and reads back the page it now sits on,
            // so currentPage starts in step with the request.
            theAdapter.getContext().getModelRequest().setCursor( true,true,-1,0 );
            currentPage = theAdapter.getContext().getModelRequest().getCurrentPage();
          }
        } // if (!inPreviewMode ...

        // Brings the widget, the vertical bar and the enabled state of the buttons in line with
        // the context after all the changes above.
        updateScrollingContext();
    } // if (nmodel != null ...
    return;
  }

  /**
   * Each click disables the clicked button at once, so further clicks cannot queue more moves;
   * updateScrollingContext turns the buttons back on from the context's forward and backward data
   * once the move ends.
   */
  private class PageButtonActionListener implements ActionListener {

    private Adapter adapter;

    public PageButtonActionListener(Adapter refAdapter) {
      adapter = refAdapter;
    }

    public void actionPerformed(ActionEvent evt) {
      JButton button = (JButton)evt.getSource();
      button.setEnabled(false);

      // On the first click the total is fetched and the widget gets its maximum: the total when
      // positive, else -highestPage, e.g. 0 pages known with highest page 3 gives -3.
      if (totalPages == -1) {
        totalPages = theAdapter.getContext().requestTotalPages();
        nOFmComponent.setMaximumObjectIndex( totalPages > 0? totalPages : -highestPage );
      }
      // The forward button steps to currentPage + 1 and the other to currentPage - 1; pageTo
      // clamps the result.
      if (button.getName().equals(FWD_BUTTON_NAME))
        pageTo(currentPage + 1);
      else
        pageTo(currentPage - 1);
    }
  }

  /**
   * On the first call it only creates an empty toolbar. On later calls it clears the toolbar, puts
   * the page buttons back in the scroll pane corners if they exist, re-adds the query action and
   * the page widget in that order, and lays out the toolbar's parent again. It returns the toolbar
   * the helper keeps.
   */
  public ToolBarAdapter buildToolBar() {
      boolean toolBarChanged = false;

    if (toolBar == null)
        toolBar = new ToolBarAdapter(theAdapter.getAppContext());
    else {
        ((JToolBar)toolBar.getComponent()).removeAll();


        // Restores both forced scroll bars and the corner panels, which were built earlier by
        // updateComponentFromModel.
        if (scrollPane != null && backButtonPanel != null) {
            scrollPane.setVerticalScrollBarPolicy(   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS   );
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
            scrollPane.setCorner( "UPPER_RIGHT_CORNER", backButtonPanel );
            scrollPane.setCorner( "LOWER_RIGHT_CORNER", forwardButtonPanel );
            toolBarChanged = true;
        }

        if (historyQueryActionAdapter != null) {
            toolBar.addAction(historyQueryActionAdapter);
            toolBarChanged = true;
        }

        if (nOFmComponent != null) {
            toolBar.addComponent(nOFmComponent);
            toolBarChanged = true;
        }

        //
        //  Tell the layout manager to re-calculate positions
        //
        if (toolBarChanged) {
            Component toolBarParent = ((Component)toolBar.getComponent()).getParent();
            if (toolBarParent != null) {
                toolBarParent.invalidate();
                toolBarParent.validate();
                toolBarParent.repaint();
            }
        }
    }

    return toolBar;
  }

  /**
   * The new size takes effect at the next pageTo, which sets it on the request before every move.
   */
  public void setPageSize(int aValue) {
    pageSize = aValue;
    return;
  }

  /**
   * Moves the view to destpage. With totalPages 5, a target of 7 becomes 5 and a target of 0
   * becomes 1; if the total is still -1 only the lower bound applies. The widget shows the target,
   * the cursor is moved and the model restored. If the result table is empty the move went past
   * the end, so the total is asked again and the view is reloaded at the last page.
   */
  private void pageTo( int destpage ) {
    if (pageToBusy) return;
    pageToBusy = true;

    // Moves the cursor to the given page. If the context is shared with other
    // adapters, this adapter first gets a context of its own so that only this
    // view is affected by the paging.
    try {
      // Paging a shared context would move every view on it, so the adapter is first given a
      // context of its own when the current one serves more than one adapter.
      spawnNewContext( theAdapter );

      // At this point we know we have a good new view to page on
      //
      PBasedRequest mrequest = theAdapter.getContext().getModelRequest();
      // Page size is set on every move, so a setPageSize call made between moves is honoured.
      mrequest.setPageSize( pageSize );

      if (totalPages == -1)
        totalPages = theAdapter.getContext().requestTotalPages();
      if (destpage > totalPages && totalPages != -1)
        destpage = totalPages;
      if (destpage < 1)
        destpage = 1;
      // The widget shows the target page before the model is loaded; if loading fails the catch
      // block syncs it again from the request.
      nOFmComponent.setCurrentObjectIndex( destpage );

      // Set the cursor, page and restore the model
      mrequest.setCursorToPage( destpage );
      // A table adapter's locked table is cleared before the new page's rows are loaded.
      if (theAdapter instanceof TableAdapter)
        ((TableAdapter)theAdapter).clearLockedTable();

      theAdapter.getContext().restoreModel(mrequest, 0);

      // Worked case: with no known total the user asks for page 8 but only 6 pages exist; page 8
      // comes back empty, the context now reports 6 pages, so currentPage becomes 6 and page 6 is
      // loaded instead. If the total is still not positive, currentPage stays at the target.
      Object result = mrequest.getResult();
      if (result != null && result instanceof PBasedTable) {
        // we moved beyond the last row and have an empty row
        // set the model to max value, reset the cursor to last page
        // and restore the model again
        if (((PBasedTable)result).getRowCount() == 0) {
          totalPages = theAdapter.getContext().requestTotalPages();
          if (totalPages > 0)
            currentPage = totalPages;
          else
            currentPage = destpage;
          mrequest.setCursorToPage( currentPage );
          theAdapter.getContext().restoreModel(mrequest, 0);
        }
        else
          currentPage = destpage;
      }
      else
        currentPage = destpage;

      // Resyncs the widget and buttons, then lays out and repaints the adapter component for the
      // new rows.
      updateScrollingContext();
      ((Component)theAdapter.getComponent()).invalidate();
      ((Component)theAdapter.getComponent()).validate();
      ((Component)theAdapter.getComponent()).repaint();
    } catch (Exception e) {
      // The page did not change: the user hears it, and the page buttons and widget show the
      // request's page again.
      Toolkit.getDefaultToolkit().beep();
      updateScrollingContext();
    } finally {
      // The guard is cleared in finally, so a failed move does not block later ones.
      pageToBusy = false;
    }
  }

  /**
   * Acts only when the adapter's context serves more than one adapter and has a model request;
   * otherwise the adapter keeps its context. The adapter leaves the shared context, is bound to
   * the app context if there is one, and gets a new context in the same group built with the
   * shared context's request and overriding properties. A deep clone of the shared model is set on
   * it, so the two views no longer share rows. A null context group throws NullPointerException
   * before anything changes.
   */
  private void spawnNewContext(Adapter adapter) {
    CNPAppContext appContext = null;

    // A context shared by more than one adapter is split: this adapter
    // gets its own context on which to scroll.
    //
    appContext = adapter.getAppContext();
    Context context = adapter.getContext();
    if( (context != null) && (context.getAdapterListSize() > 1 ) ){
      PBasedRequest origMrequest = context.getModelRequest();
      if ( origMrequest != null ){

        ContextGroup contextGroup = context.getContextGroup();
        if (contextGroup == null)
          throw new NullPointerException("getContextGroup() returned null");

        context.removeAdapter( adapter );
        if (appContext != null)
          appContext.bindObject( adapter );

        Context mycontext = new Context( contextGroup, adapter, origMrequest );
        mycontext.setOverridingProperties( context.getOverridingProperties() );

        if (mycontext.getAppContext() != null) {
          CNPAppContext x = mycontext.getAppContext();
        }

        // The model is set on the new context only when the shared context has one; cloneDeep is
        // called with false.
        if (context.getModel() != null) mycontext.setModel( (PBasedTable)((PBasedTable)context.getModel()).cloneDeep(false) );

        // set the new context and request
        adapter.setContext( mycontext );

      }
    }
  }

  //
  //  Called to keep the scrollbars, page widget, and page buttons correct.
  //
  private void updateScrollingContext() {
    // In preview mode none of the paging controls exist, so there is nothing to sync.
    if (inPreviewMode) return;

    // Refreshes the widget from the context: the total and the request's current page are read,
    // highestPage is raised if needed, and the widget is hidden when the total is 0. For example,
    // total -1 at page 2 with highest page 4 shows a maximum of -4, index 2, and stays visible.
    if( nOFmComponent != null ){
      Context context = theAdapter.getContext();
      if (context != null) {
        totalPages = context.requestTotalPages();
        int curpage = 0;

        PBasedRequest mrequest = context.getModelRequest();
        if (mrequest != null)
          curpage = mrequest.getCurrentPage();

        if (curpage > highestPage) highestPage = curpage;
        nOFmComponent.setMaximumObjectIndex( totalPages > 0? totalPages : -highestPage );
        nOFmComponent.setCurrentObjectIndex( curpage );
        nOFmComponent.setVisible( totalPages != 0 );

        // update the toolbar
        Component toolBarParent = (Component)toolBar.getComponent();
        toolBarParent.invalidate();
        toolBarParent.validate();
        toolBarParent.repaint();
      }
    }

    // A new page starts at its first row, so the vertical bar goes back to its minimum; the scroll
    // bar context update is queued on the event thread to run after pending layout work.
    if (vertScrollBar != null) {
      // reset the vertical scrollbar slider to the minimum value
      vertScrollBar.setValue(vertScrollBar.getMinimum());

      Runnable scrollBarRunnable = new MyRunnable(this);
      try {
        SwingUtilities.invokeLater(scrollBarRunnable);
      } catch (Exception e) {
      }
    } // if

    // Re-enables or disables each button from the context, which undoes the disabling done on
    // click in PageButtonActionListener.
    if (forwardButton != null) {
      forwardButton.setEnabled(theAdapter.getContext().requestHasDataForward());
    }
    if (backButton != null) {
      backButton.setEnabled(theAdapter.getContext().requestHasDataBackward());
    }

  }

  /**
   * Runs updateScrollBarContext later on the event thread and swallows any exception it throws.
   */
  private class MyRunnable implements Runnable {
    private RequestHelper theHelper;

    public MyRunnable(RequestHelper helper) {
      theHelper = helper;
    } // MyRunnable ctor

    public void run() {
      try {
        theHelper.updateScrollBarContext();
      } catch (Exception e) {}
    } // run
  } // MyRunnable

  /**
   *  Called by the SwingUtilities.invokeLater() method to indirectly update the scrollbar
   *  context when the view parent is resized for example.
   */
  private void updateScrollBarContext() {
  }

  /****************
   *
   * actionPerformed - ActionAdapterListener method.
   *
   ****************/
  public void actionPerformed( ActionAdapterEvent event  ) {
    // The query button stays disabled while the dialog is open; the cancel path of
    // getTimeSpanForQuery or a later updateComponentFromModel turns it on again.
    if (event.getAction() == Action.TIMESTAMP_QUERY) {
      historyQueryActionAdapter.setEnabled(false);
      getTimeSpanForQuery( (JButton)event.getActionEvent().getSource());
    }  // if
  }  // actionPerformed

  /**
   * Fills a data pool with the current time span, chosen column and the list of selectable
   * timestamp columns, shows TimeSpanDialog, and on OK turns the answer into a new constraint or
   * the removal of one via resetTimeQuery. Nothing happens when the adapter has no context or the
   * context has no model request.
   */
  private void getTimeSpanForQuery(JButton nodeLook) {
    if (theAdapter.getAppContext() != null) {
      CNPAppContext appContext = theAdapter.getAppContext();
    }
    Context context = theAdapter.getContext();
    if (context != null) {
      PBasedRequest mrequest = context.getModelRequest();
      if( mrequest != null ) {
        // Defaults: the raw value ",,0" and the slots "", "", "0" leave start and end empty and
        // delta at 0 when the request has no time-span constraint yet.
        String value[] = new String[]{"","","","0"};
        String columnHeader = null;
        value[VALUE] = new String( ",,0" );

        // isCurrent stays true unless an existing constraint is found, so a view with no query
        // opens the dialog in current-only mode.
        boolean isCurrent = true;
        Sequence const_sequence = (Sequence)mrequest.getConstraint("-17007");
        if( const_sequence != null ){
          ArrayIterator sets = (ArrayIterator)ExpressionHelper.decomposeFormula(const_sequence,false).elements();
          if( sets != null ){
            ArrayIterator expressions = (ArrayIterator)((ExpressionList)sets.get()).elements();
            if( expressions != null ){
              ExpressionPredicate  predicate = (ExpressionPredicate)expressions.get();
              value[VALUE] = predicate.value();
              isCurrent = false;
              Attribute attribute = ExpressionHelper.getAttribute(predicate.attribute());
              if (attribute != null) {
                // The column label is taken from "-16009", falling back to "-1022", and later
                // falls back to "*DEFAULT" if both are missing.
                columnHeader = (String)attribute.getProperty("-16009");
                if( columnHeader == null )
                  columnHeader = (String)attribute.getProperty( "-1022" );
              }
            } // if
          } // if
        } // if

        // Delimiters are returned as tokens so empty fields can be counted. With "A,B,60": A fills
        // slot 1, a comma moves to 2, B fills 2, a comma moves to 3, 60 fills 3. For ",,0" the two
        // commas move straight to slot 3, leaving start and end empty. Fields after a third comma
        // are never read, because count then exceeds DELTA.
        StringTokenizer tokens = new StringTokenizer( value[VALUE], ",", true );
        int count = 1;
        while( tokens.hasMoreTokens() && count <= DELTA ){
          String aToken = tokens.nextToken();
          if( aToken.equals(",") )
            count++;
          else
            value[ count ] = aToken;
        }
        Integer delta = null;
        try {
          // A delta that is not an integer, such as "x", becomes 3600.
          delta = (Integer.valueOf(value[DELTA]));
        }catch(Exception exc){
          delta = new Integer(3600);
        }

        if (columnHeader == null)
          columnHeader = DEFAULT_COLUMN_NAME;

        // Initial values are keyed by the names the dialog reads; "all views" always starts false.
        PBasedPanelDataPool panelDataContainer = new PBasedPanelDataPool();
        panelDataContainer.setInitialValue( "TIME_SPAN_START_TIME", value[START] );
        panelDataContainer.setInitialValue( "TIME_SPAN_END_TIME", value[END] );
        panelDataContainer.setInitialValue( "TIME_SPAN_DELTA_TIME", delta );
        panelDataContainer.setInitialValue( "TIME_SPAN_ALL_VIEWS", new Boolean(false) );
        panelDataContainer.setInitialValue( "TIME_SPAN_CURRENT", new Boolean(isCurrent) );
        panelDataContainer.setInitialValue( "TIME_SPAN_COLUMN_NAME", columnHeader );

        // This is where we get the attributes/columns to use
        Array columns = new Array();

        // When table model property "-2503" is true, the default column is offered first and
        // ActivateQuery also decides visibility handling in resetTimeQuery.
        Boolean noLog = null;
        if (tableModel != null)
          noLog = (Boolean)tableModel.getProperty("-2503");
        boolean ActivateQuery = false;
        if (noLog != null)
          ActivateQuery = noLog.booleanValue();
        if (ActivateQuery)
          columns.add(new TimeSpanTimeColumn(DEFAULT_COLUMN_NAME, DEFAULT_COLUMN_ATTRIBUTE));

        PBasedTable query = (PBasedTable)theAdapter.getModel();
        if (query != null) {
          Sequence PBasedElements = query.getColumns();
          if (PBasedElements != null) {
            Enumeration elements = PBasedElements.elements();
            if (elements != null) {
              while (elements.hasMoreElements()) {
                PBased element = (PBased)elements.nextElement();
                if (element instanceof Attribute) {
                  Attribute attribute = (Attribute)element;
                  Boolean isTimeStamp= (Boolean)attribute.getProperty( "-16021", new Boolean(false) );
                  // Offers each historical timestamp Attribute of the adapter's model, labelled
                  // from "-16009" or "-1022" and addressed as "#" + "-16002" + "." + "-16003".
                  // When the default column is offered, columns whose "-16021" flag is true are
                  // left out.
                  if ((!isTimeStamp || !ActivateQuery) && // with the default column, flagged timestamp columns are left out
                      attribute.isHistoricalTimestamp()) { // item must be of class CT_HISTORICAL_TIMESTAMP
                    String columnName = (String)attribute.getProperty("-16009");
                    if (columnName == null)
                      columnName = (String)attribute.getProperty( "-1022" );
                    StringBuffer tempAttrib = new StringBuffer("#");
                    tempAttrib.append((String)attribute.getProperty( "-16002"));
                    tempAttrib.append(".");
                    tempAttrib.append((String)attribute.getProperty( "-16003" ));
                    String  columnAttribute = new String(tempAttrib);
                    columns.add(new TimeSpanTimeColumn(columnName, columnAttribute));
                  }
                }
              } // while
            }
          }
        }

        panelDataContainer.setInitialValue( "TIME_SPAN_COLUMNS", columns );

        // The dialog is parented to the adapter component's root window and given the button that
        // was clicked; okPressed is read as soon as setVisible returns.
        TimeSpanDialog dialog = new TimeSpanDialog((Container)SwingUtilities.getRoot((Component)theAdapter.getComponent()), nodeLook, panelDataContainer);
        if (dialog.getAppContext() != null) {
          CNPAppContext x = dialog.getAppContext();
        }

        if (dialog != null) {
          dialog.setVisible(true);
          if (dialog.okPressed()) {

            // The dialog's current values are read back from the same pool; a missing column name
            // or current flag falls back to "*DEFAULT" and false.
            String start_value = (String)panelDataContainer.getCurrentValue( "TIME_SPAN_START_TIME" );
            String end_value   = (String)panelDataContainer.getCurrentValue( "TIME_SPAN_END_TIME" );
            String delta_value = ((Integer)panelDataContainer.getCurrentValue( "TIME_SPAN_DELTA_TIME" )).toString();
            Object obj = panelDataContainer.getCurrentValue( "TIME_SPAN_COLUMN_NAME" );
            String column_name = null;
            if (obj != null)
              column_name = obj.toString();

            obj = panelDataContainer.getCurrentValue( "TIME_SPAN_CURRENT" );
            boolean currentOnly = false;
            if (obj != null)
              currentOnly = ((Boolean)obj).booleanValue();

            // The chosen label is mapped back to its column's attribute string; if no column
            // matches, the label itself is used, e.g. "*DEFAULT" with the default column present
            // becomes "#*DEFAULT.*DEFAULT".
            if (column_name == null)
              column_name = DEFAULT_COLUMN_NAME;
            String constraint_attribute = column_name;
            Enumeration columnElements = columns.elements();

            while (columnElements.hasMoreElements()) {
              TimeSpanTimeColumn timeStampElem = (TimeSpanTimeColumn)columnElements.nextElement();
              if (timeStampElem.displayName().equals(column_name)) {
                constraint_attribute = timeStampElem.attributeName();
                break;
              }
            }

            Sequence const_formula = null;
            // A constraint is built only when the user did not choose current data. Its value
            // "start,end,delta" has the same shape parsed above, so opening the dialog again shows
            // what was chosen.
            if (!currentOnly) {
              String timeSpanValue = new StringBuffer(start_value + "," +
                                                  end_value + "," +
                                                  delta_value).toString();
              ExpressionDefinition exp_def = new ExpressionDefinition("TimeSpan Constraint");
              ExpressionList exp_list = new ExpressionList();
              ExpressionPredicate predicate = new ExpressionPredicate( "TIMESPAN", constraint_attribute, "EQ", timeSpanValue, "AND" );
              predicate.setTableName(ExpressionHelper.convertToTableName(constraint_attribute));
              predicate.setCaptionName( constraint_attribute );
              exp_list.addPredicate(predicate);
              exp_def.addExpression( exp_list, "AND" );

              const_formula = ExpressionHelper.createExpressionSet( exp_def,false,true );
            }

            // A null context group throws here, before any request is changed.
            if (context.getContextGroup() == null)
              throw new NullPointerException("getContextGroup() returned null");
            //
            // Apply the time query to all similar views if that was requested.
            //
            Boolean temp = (Boolean)panelDataContainer.getCurrentValue( "TIME_SPAN_ALL_VIEWS" );
            boolean allViews = false;
            if (temp != null)
              allViews = temp.booleanValue();

            // ActivateQuery is passed as manageVisibility, so the WRITETIME column is shown or
            // hidden only when the default column is in use.
            resetTimeQuery(const_formula, currentOnly, allViews, ActivateQuery);
            // The workspace is marked changed so the new query is persisted with it.
            Workspace workspace = theAdapter.getWorkspace();
            if (workspace !=null)
              workspace.setWorkspaceChanged(true);

          }
          else
            historyQueryActionAdapter.setEnabled(true);
        }
        // The column list is emptied after use, whether OK or cancel was chosen.
        columns.clear();
        panelDataContainer = null;
      }
    }
  } // getTimeSpanForQuery

  /**
   * With allViews, every context in the group whose request is similar to this one gets the
   * constraint set or removed, visibility managed for each of its adapters, the cursor reset, the
   * result cleared, the request persisted and the model restored. Otherwise only this view is
   * changed, first moving it to a context of its own if the current one is shared. Either way the
   * widget is then reset to page 1.
   */
  private void resetTimeQuery(Sequence const_formula, boolean currentOnly, boolean allViews, boolean manageVisibility) {
    CNPAppContext appContext = null;

    appContext = theAdapter.getAppContext();
    Context context = theAdapter.getContext();
    ContextGroup contextGroup = context.getContextGroup();
    PBasedRequest mrequest = context.getModelRequest();
    if (allViews) {
      Enumeration contexts = contextGroup.contexts();
      while (contexts.hasMoreElements()) {
        Context cloneContext = (Context)contexts.nextElement();
        PBasedRequest cloneRequest = cloneContext.getModelRequest();
        if (cloneRequest != null && mrequest.isSimilar( cloneRequest)) {
          int cloneAdapterSize = cloneContext.getAdapterListSize();
          // Visibility is changed for each adapter of a matching context, not only this one.
          if (manageVisibility && (cloneAdapterSize > 0)) {
            for (int index = 0; index < cloneAdapterSize; index++) {
              Adapter cloneAdapter = cloneContext.getAdapter(index);
              manageRTvisibility(cloneAdapter, !currentOnly);
            }
          }

          if (currentOnly)
            cloneRequest.removeConstraint("-17007");
          else
            cloneRequest.putConstraintElement( new PropertyElement("-17007",
                                                                   const_formula,
                                                                   PERSISTED) );
          // The cursor goes back to the first page and the cached result is dropped, so the
          // restore that follows loads fresh rows under the new constraint; the request is
          // persisted before the restore.
          cloneRequest.setCursor(false, false, 1, 0);
          cloneRequest.setResult(null);
          cloneContext.persistModelRequest();

          cloneContext.restoreModel(theAdapter.getWorkspace().getModelContext(), 1 );
        }
      } // while
    }
    else {
      // The split here mirrors spawnNewContext but sets no model copy on the new context, and the
      // request is read back from the new context afterwards.
      if ( (context.getAdapterListSize() > 1) &&
            mrequest != null ){
        context.removeAdapter( theAdapter );

        if( appContext != null )
          appContext.bindObject( theAdapter );

        Context newContext = new Context( contextGroup, theAdapter, mrequest );
        newContext.setOverridingProperties( context.getOverridingProperties() );
        theAdapter.setContext( newContext );
        context = newContext;

        mrequest = context.getModelRequest();
      }
      if (manageVisibility)
        manageRTvisibility(theAdapter, !currentOnly);
      if (currentOnly)
        mrequest.removeConstraint("-17007");
      else
        mrequest.putConstraintElement( new PropertyElement("-17007",
                                                          const_formula,
                                                          PERSISTED ) );

      mrequest.setCursor(false, false, 1, 0);
      mrequest.setResult(null);
      context.persistModelRequest();

      context.restoreModel(theAdapter.getWorkspace().getModelContext(), 1 );
    }
    // After any query change the view is on page 1, and the widget's maximum and visibility follow
    // the newly reported total.
    if (nOFmComponent != null) {
      currentPage = 1;
      totalPages = theAdapter.getContext().requestTotalPages();
      nOFmComponent.setMaximumObjectIndex( totalPages > 0? totalPages : -highestPage );
      nOFmComponent.setCurrentObjectIndex( 1 );
      nOFmComponent.setVisible( totalPages != 0 );
    }
  }

  /**
   * Adds or removes "<table>.WRITETIME", where the table comes from the first column's "-16002"
   * property, in the selected list "-4057" of the adapter state "-4050". Adding puts it at the
   * front only when it is absent; removal drops matching entries only when present. Example:
   * {"T.A","T.B"} with add becomes {"T.WRITETIME","T.A","T.B"}. Nothing changes when a support
   * list "-17500" exists and the first column's type is not in it, or when the selected list is
   * null.
   */
  private void manageRTvisibility(Adapter adapter, boolean add2visibility) {
    if (adapter != null) {
      PBased layoutInfo = adapter.getState();
      if (layoutInfo != null) {
        boolean hasOurAttribute = false;
        String selectableAttribute = null;
        // The adapter's model must be a PBasedTable; only its first column is used to name the
        // attribute.
        Object column = ((PBasedTable)adapter.getModel()).getColumn(0); // our attribute is always the first column
        if (column != null && column instanceof Attribute) {
          StringBuffer tempAttrib = new StringBuffer((String)((Attribute)column).getProperty("-16002"));
          tempAttrib.append(".");
          tempAttrib.append("WRITETIME");
          selectableAttribute = tempAttrib.toString();

          MutablePBased adapterState = (MutablePBased)layoutInfo.getProperty("-4050");
          if (adapterState != null) {
            String[] selected = (String[])adapterState.getProperty( "-4057" );
            String[] support = (String[])adapterState.getProperty( "-17500" );
            boolean isValid = true;
            if (support != null) {
              isValid = ((Attribute)column).isSupportedType(support);
            }
            if (isValid && selected != null) {
              for (int i = 0; i < selected.length; i++)
                if (selected[i].equals(selectableAttribute)) {
                  hasOurAttribute = true;
                  break;
                }
              String[] newList = null;
              if (add2visibility && !hasOurAttribute) { // add our attribute to the visibility list
                newList = new String[selected.length + 1];
                newList[0] = selectableAttribute;
                for (int i = 0; i < selected.length; i++)
                  newList[i+1] = selected[i];
              }
              else if (!add2visibility && hasOurAttribute) { // remove our attribute from the visibility list
                int newListIndex = 0;
                newList = new String[selected.length - 1];
                for (int i = 0; i < selected.length; i++) {
                  if (!selected[i].equals(selectableAttribute))
                    newList[newListIndex++] = selected[i];
                }
              }
              // The list is written back only when it actually changed.
              if (newList != null) {
                adapterState.putProperty( "-4057",  newList );
              }
            } // outer if
          } // if adapterState not null
        } // column is Attribute
      } // if layoutInfo != null
    } // if adapter != null
  } // manageRTvisibility

  /**
   * Detaches every listener this helper added, cleans up the toolbar, query action, icon and
   * scroll bar wrappers, and drops all references; theAdapter is null afterwards, so any later
   * call that reaches the adapter throws.
   */
  public void cleanup() {
    if (backButton != null) {
      backButton.removeActionListener(pageButtonListener);
      backButton = null;
    }

    if (forwardButton != null) {
      forwardButton.removeActionListener(pageButtonListener);
      forwardButton = null;
    }

    if (pageKeyListener != null) {
      ((Component)theAdapter.getComponent()).removeKeyListener(pageKeyListener);
      nOFmComponent.removeKeyListener(pageKeyListener);
      pageKeyListener = null;
    }

    if (myComponentListener != null) {
      ((Component)theAdapter.getLayoutComponent()).removeComponentListener(myComponentListener);
      myComponentListener = null;
    }

    if (toolBar != null) {
      toolBar.cleanup();
      toolBar = null;
    }

    if (historyQueryActionAdapter != null) {
      historyQueryActionAdapter.cleanup();
    }

    if (queryIcon != null) {
      queryIcon.cleanup();
      queryIcon = null;
    }

    if (scrollPane != null) {
      // The wrapper bars are removed from the pane before their UI is cleared.
      scrollPane.remove(vertScrollBar);
      scrollPane.remove(horizScrollBar);
      scrollPane = null;
    }
    if (vertScrollBar != null) {
      vertScrollBar.removeAll();
      vertScrollBar.setUI( null );
    }

    if (horizScrollBar != null) {
      horizScrollBar.removeAll();
      horizScrollBar.setUI( null );
    }

    // The widget's key and index listeners are removed before the widget reference is dropped.
    if (nOFmComponent != null){
     nOFmComponent.removeKeyListener(pageKeyListener);
     nOFmComponent.removeComponentListener(myObjectIndexListener);
     pageKeyListener = null;
     myObjectIndexListener = null;
     pageKeyListener = null;
     nOFmComponent = null;
    }

    // Dropping these references last lets the adapter, model and Swing parts be collected once
    // this helper is unreachable.
    theAdapter = null;
    tableModel = null;
    vertScrollBar = null;
    horizScrollBar = null;
    backButtonPanel = null;
    forwardButtonPanel = null;
    historyQueryActionAdapter = null;
    bundle = null;
  }

  /**
   * Label given to the default timestamp column in the dialog and used when no column label is
   * found.
   */
  public static String getDefaultColumnName() {
    return DEFAULT_COLUMN_NAME;
  }

  /**
   * Item name that getAttributeForHistoryQuery matches against each column's "-16003" property in
   * its fallback.
   */
  public static String getDefaultColumnItem() {
    return DEFAULT_COLUMN_ITEM;
  }

  /**
   * Attribute string that stands for the default column in a time-span constraint.
   */
  public static String getDefaultColumnAttribute() {
    return DEFAULT_COLUMN_ATTRIBUTE;
  }

} // class RequestHelper
