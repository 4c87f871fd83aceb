package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.ImageLoader;
import candle.kjr.util.PropertiesLoader;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.awt.IlvManagerViewControlBar;
import ilog.views.awt.IlvScrollManagerView;
import ilog.views.graphic.IlvFilledLabel;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLine;
import ilog.views.graphic.IlvOutlinePolygon;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.random.IlvRandomLayout;
import ilog.views.graphlayout.springembedder.IlvSpringEmbedderLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvProjectionProperty;
import ilog.views.maps.IlvUnitConverter;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEquidistantCylindricalProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionDictionary;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Observes its own projected raster image through ImageObserver, receives toolbar actions as an
 * ActionAdapterListener, and is a MapLoaderObserver so it can queue itself for the completion
 * event of each reprojection.
 */
public class GraphAdapter extends PresentationAdapter
  implements ImageObserver, ActionAdapterListener, MapLoaderObserver {

  static Unit unit = null;

  /**
   * determines if an image file is in the ILOG vector format
   */
  public static boolean isILOGVectorImageFile(String fname) {
    // Everything from the first dot onward is the extension, compared case-insensitively:
    // "World.IVL" gives ".ivl" and matches, while a name with no dot is never a vector file.
    int dot = fname.indexOf('.');
    if (dot < 0) {
      return false;
    }
    String ext = fname.substring(dot).toLowerCase();
    return ext.equals(".ivl");
  }

  /**
   * determines if an image file is a raster format
   */
  public static boolean isRasterImageFile(String fname) {
    // Uses the same first-dot rule as isILOGVectorImageFile; only ".gif" and ".jpg" in any letter
    // case count, so a ".png" name is neither raster nor vector and loadImage leaves hasImage
    // false for it.
    int dot = fname.indexOf('.');
    if (dot < 0) {
      return false;
    }
    String ext = fname.substring(dot);
    return ext.toLowerCase().equals(".gif") || ext.toLowerCase().equals(".jpg");
  }

  private static final Font popupFont = new Font(
    KfwBundle.getBundle().getString("font0005"), Font.PLAIN, 12);

  protected static final int GRAPH_LAYERS = 3;
  /**
   * Alignment values passed with the grid checkbox to ToolBarAdapter.addComponent in buildToolBar.
   */
  static final Float ALIGNX = new Float(0.0f);
  static final Float ALIGNY = new Float(0.5f);
  /**
   * BOUNDS_PATH and BOUNDS_FILE locate the properties file that MapExtentProperties reads for
   * per-map extents and checksums; MAPS_PATH prefixes every raster, vector and checksum lookup of
   * a map file name.
   */
  static final String BOUNDS_PATH = "candle/fw/properties";
  static final String BOUNDS_FILE = "maps.properties";
  static final String MAPS_PATH = "candle/fw/resources/maps";

  /**
   * Layer indices inside the grapher created with GRAPH_LAYERS layers: the map image, the
   * latitude/longitude grid and the nodes with their links each get a layer, so each can be
   * cleared or hidden on its own, e.g. deleteAll(NODE_LAYER) keeps the map when nodes are rebuilt.
   */
  protected static final int IMAGE_LAYER = 0;
  protected static final int LINE_LAYER = 1;
  protected static final int NODE_LAYER = 2;

  private AdapterExtender basePane;
  private Vector mapLoaderObservers;
  private JPanel graphPanel;
  private JTextField field;
  /**
   * Holds the unprojected contents of the last .ivl file; showProjection() reprojects them into
   * the grapher, so this manager is not attached to the view. Raster loads empty it and set it to
   * null.
   */
  private IlvManager sourceManager;
  /**
   * Projection the .ivl coordinates are expressed in, taken from the file's IlvProjectionProperty
   * or defaultProjection; PolylineProjector inverts map points through it.
   */
  private IlvProjection sourceProjection;
  private IlvProjection defaultProjection;

  private IlvGrapher grapher;
  private IlvManagerView view;

  private IlvScrollManagerView scrollManView;
  private IlvGraphLayout graphLayout;
  private IlvGraphLayoutReport layoutReport;
  private StateListener stateListener;
  private ImageLoader imageLoader;
  private boolean hasImage;
  private boolean geoImage;
  /**
   * Set once layout(boolean) has fitted the view to a loaded image; nothing in this class sets it
   * back to false.
   */
  private boolean layoutDone;
  private boolean showGrids;
  private boolean showProjection;
  private boolean showButtons;
  private boolean showStatus;
  /**
   * Set when a map is loaded or a projection is picked; mapLoadComplete refits the view only while
   * it is set and then clears it.
   */
  private boolean projectionChanged;
  /**
   * Starts true and is set to the result of a map load in StateListener; while true,
   * getValidExtents re-verifies the stored checksum against the map file, and one successful check
   * clears it.
   */
  private boolean mapChanged;
  private boolean isVectorImage;
  private Random randu;
  /**
   * Current target projection from the dictionary, configured by
   * showProjection(ProjectionMenuItem); createNode, the raster ProjectionFilter and
   * PolylineProjector all project into it.
   */
  private IlvProjection projection;
  private JTextField mapName;
  private Image image;
  private IlvProjectionDictionary dictionary;
  private Toolkit toolkit;
  /**
   * Raster-only reprojection filter built in showProjection(); set to null while a vector map is
   * shown.
   */
  private ProjectionFilter filter;
  private Image projectedImage;
  private IlvIcon icon;
  private String imageName;
  private CoordinateTracker coordinateTracker;
  /**
   * Grid-line drawer, created only when a geographic raster map loads; loadIvlFile clears it.
   */
  private LineManager lineManager;
  /**
   * One ProjectionMenuItem per dictionary projection, in dictionary order, with projIndex equal to
   * the item's position; projectionIndex picks the current entry and falls back to 0 when a lookup
   * finds nothing.
   */
  private Vector projectionList;
  private int projectionIndex;

  private JCheckBox showLines;
  private JComboBox theProjection;
  private ItemListener projectionListener;
  private ItemListener itemListener;
  private ToolBarAdapter tbA;
  private JPanel projectionPanel;
  private JPanel statusPanel;
  /**
   * While bypassComponentUpdate is set, updateComponentFromModel lets only every third call
   * through, counting in bypassCount.
   */
  private boolean bypassComponentUpdate;
  private int bypassCount;

  /**
   * Combo box entry for one projection; toString supplies the text the JComboBox shows, and
   * projIndex lets the selection listener restore projectionIndex without searching.
   */
  private static class ProjectionMenuItem extends JTextField {
    String projName;
    IlvProjection projection;
    int projIndex;
    private final GraphAdapter owner;
    ProjectionMenuItem(GraphAdapter owner, String projName,
                       IlvProjection projection, int projIndex) {

      super(projName);
      this.owner = owner;
      this.projName = projName;
      this.projection = projection;
      this.projIndex = projIndex;
    }

    public String toString() {
      return projName;
    }

    // Items offering the same kind of projection are equal, so a projection's item can be
    // looked up in the list by a new item made for it.
    public boolean equals(Object o) {
      return o instanceof ProjectionMenuItem
        && ((ProjectionMenuItem) o).projection.getClass() == projection.getClass();
    }

    /**
     * Consistent with equals: items whose projections share a class hash alike.
     */
    public int hashCode() {
      return projection.getClass().hashCode();
    }
  }

  /**
   * Builds the projection menu list and the grapher with its view; nothing is shown until
   * updateComponentFromState fills graphPanel.
   */
  public GraphAdapter() {
    super();

    basePane = new AdapterExtender(this);
    graphPanel = new JPanel(new BorderLayout());
    this.basePane.add(graphPanel);
    this.hasImage = false;
    this.geoImage = false;
    this.layoutDone = false;
    this.mapChanged = true;
    this.isVectorImage = false;
    this.mapLoaderObservers = new Vector();
    this.bypassComponentUpdate = false;
    this.bypassCount = 0;
    this.randu = new Random();
    this.imageLoader = new ImageLoader();
    this.projectionListener = null;
    this.itemListener = null;
    this.showLines = null;
    this.theProjection = null;
    this.projection = null;
    this.tbA = null;
    this.sourceManager = null;
    this.sourceProjection = null;
    this.projectionList = new Vector();
    this.dictionary = new IlvProjectionDictionary();
    // Each dictionary name becomes one menu item, numbered in enumeration order so projIndex
    // matches its position in projectionList.
    Enumeration projNames = this.dictionary.getProjectionNames();
    int i = 0;
    int d = 0;
    int maxstrlen = 0;
    while (projNames.hasMoreElements()) {
      String projName = (String) projNames.nextElement();
      IlvProjection projection = dictionary.getProjection(projName);
      int namelen = projName.length();
      ProjectionMenuItem projectionMenuItem =
        new ProjectionMenuItem(this, projName, projection,
                               i++);
      projectionList.addElement(projectionMenuItem);
    }

    // Default projection
    defaultProjection = new IlvEquidistantCylindricalProjection();
    // Found by projection class through ProjectionMenuItem.equals, so the empty name passed here
    // does not matter; if the dictionary has no equidistant cylindrical entry, the first item is
    // used.
    projectionIndex =
      projectionList.indexOf(
        new ProjectionMenuItem(this, "", defaultProjection, 0));
    if (projectionIndex < 0) {
      projectionIndex = 0;
    }
    this.toolkit = Toolkit.getDefaultToolkit();
    this.grapher = new IlvGrapher(GRAPH_LAYERS);
    // With the aspect ratio kept, zooming and fitting scale both axes equally, so maps are not
    // stretched.
    this.view = new IlvManagerView(grapher, new IlvTransformer());
    view.setKeepingAspectRatio(true);

  } // End of Constructor


  /**
   * A null state leaves the superclass state untouched; the adapter itself is returned either way.
   */
  public Object initialize(MutablePBased state) throws InvalidObjException {

    if (state != null) {
      super.initialize(state);
    }

    return this;

  } // End of initialize

  /**
   * Returns the bare view, which is the component the busy cursor is set on; getLayoutComponent
   * returns the outer pane that contains it.
   */
  public Object getComponent() {

    return this.view;

  } // End of getComponent

  public Object getLayoutComponent() {
    return this.basePane;
  } // End of getLayoutComponent

  /**
   * The model listener is added last, after the superclass and base pane listeners, and
   * deregisterComponentListeners undoes the steps in reverse order. Each call makes a new
   * StateListener, so register and deregister must alternate or an earlier listener stays
   * attached.
   */
  public void registerComponentListeners() {

    super.registerComponentListeners();

    if (this.basePane != null) {
      this.basePane.registerComponentListeners();
    }

    MutablePBased state = getState();

    if (state != null) {
      addPropertyListener((PBasedModel)state);
    }

  } // End of registerComponentListeners

  public void deregisterComponentListeners() {

    MutablePBased state = getState();

    if (state != null) {
      removePropertyListener((PBasedModel)state);
    }

    if (this.basePane != null) {
      this.basePane.deregisterComponentListeners();
    }

    super.deregisterComponentListeners();

  } // End of deregisterComponentListeners

  /**
   * Rebuilds the panel from the state, which must not be null here: flags absent from the state
   * count as false, the map named by -3000 is loaded, the projection named by -4266 is applied and
   * the layout algorithm is chosen from -4251.
   */
  public void updateComponentFromState() {

    super.updateComponentFromState();

    MutablePBased state = getState();

    // The panel is refilled on every call, so the previous view, scroll pane or status panel is
    // removed first.
    this.graphPanel.removeAll();

    Boolean badd = (Boolean) state.getProperty("-4203");
    if (badd != null && badd.booleanValue()) {
      this.basePane.setHeaderFromState();
    }

    Boolean hfooter = (Boolean) state.getProperty("-4209");
    if (hfooter != null && hfooter.booleanValue()) {
      this.basePane.setFooterFromState();
    }

    // With -4252 set the view is wrapped in a new double-buffered scroll view; otherwise the view
    // goes straight into the panel.
    Boolean scrolling = (Boolean)state.getProperty("-4252");
    if (scrolling != null && scrolling.booleanValue()) {
      this.scrollManView = new IlvScrollManagerView(this.view);
      this.scrollManView.setDoubleBuffering(true);
      this.graphPanel.add(scrollManView, BorderLayout.CENTER);
    }
    else {
      this.scrollManView = null;
      this.graphPanel.add(this.view, BorderLayout.CENTER);
    }

    Boolean imageisgeo = (Boolean)state.getProperty("-4263");
    if (imageisgeo != null) {
      this.geoImage = imageisgeo.booleanValue();
    }
    else {
      this.geoImage = false;
    }

    Boolean dotheProjection = (Boolean) state.getProperty("-4264");
    if (dotheProjection != null) {
      this.showProjection = dotheProjection.booleanValue();
    }
    else {
      this.showProjection = false;
    }

    Boolean dotheLines = (Boolean) state.getProperty("-4265");
    if (dotheLines != null) {
      this.showGrids = dotheLines.booleanValue();
    }
    else {
      this.showGrids = false;
    }

    if (this.showLines != null) {
      this.showLines.setSelected(showGrids);
    }

    Boolean dothebtns = (Boolean) state.getProperty("-4253");
    if (dothebtns != null) {
      this.showButtons = dothebtns.booleanValue();
    }
    else {
      this.showButtons = false;
    }

    // image file name
    this.imageName = (String) state.getProperty("-3000");
    // -4258 is passed as the fit flag; loadImage records success in hasImage itself, so its return
    // value is not needed here.
    if (this.imageName != null) {

      boolean b = loadImage(this.imageName, Boolean.TRUE.equals(state.getProperty("-4258")));
    }
    else {
      this.hasImage = false;
    }

    // Only geographic maps get a status panel; an absent -4267 is written back to the state as
    // false.
    if (this.geoImage) {

      Boolean dotheStatPan = (Boolean) state.getProperty("-4267");
      if (dotheStatPan != null) {
        this.showStatus = dotheStatPan.booleanValue();
      }
      else {
        state.putProperty("-4267", false);
        this.showStatus = false;
      }

      // statusPanel exists only after a geographic map has loaded, since loadImage creates it
      // then.
      if (this.showStatus && this.statusPanel != null) {
        this.graphPanel.add(this.statusPanel, BorderLayout.SOUTH);
      }
    } // End geoImage

    String pname = (String)state.getProperty("-4266");

    // A stored name selects the matching menu item, and an unknown name keeps the current index.
    // With no name, the current item's name is stored so later state reads agree with the display.
    if (pname != null) {
      setProjectionName(pname);
    }
    else {
      pname = ((ProjectionMenuItem) this.projectionList.elementAt(
              this.projectionIndex)).projName;
      state.putProperty("-4266", pname);

      this.projectionChanged = true;
    }

    // Reprojects the geographic map with the chosen projection; for a raster map the projection
    // finishes later in imageUpdate, so this fit uses the content present now.
    if (this.hasImage && this.geoImage) {
      showProjection((ProjectionMenuItem) this.projectionList.elementAt(
        this.projectionIndex));
      this.view.fitTransformerToContent();
    }

    // Codes 1 to 9 choose a layout algorithm; 0, the default when -4251 is absent, and any other
    // value leave graphLayout null so nodes keep their own positions.
    Integer type = (Integer) state.getProperty("-4251", new Integer(0));
    switch (type.intValue()) {
      case 1:
        this.graphLayout = new IlvTreeLayout();
        break;
      case 2:
        this.graphLayout = new IlvTopologicalMeshLayout();
        break;
      case 3:
        this.graphLayout = new IlvSpringEmbedderLayout();
        break;
      case 4:
        this.graphLayout = new IlvUniformLengthEdgesLayout();
        break;
      case 5:
        this.graphLayout = new IlvBusLayout();
        break;
      case 6:
        this.graphLayout = new IlvRandomLayout();
        break;
      case 7:
        this.graphLayout = new IlvCircularLayout();
        break;
      case 8:
        this.graphLayout = new IlvHierarchicalLayout();
        break;
      case 9:
        this.graphLayout = new IlvLinkLayout();
        break;
      default:
        this.graphLayout = null;
    } // "end of switch"

  } // End of updateComponentFromState

  /**
   * Fits the view to its content once, and only after an image has loaded; the flag argument is
   * not used.
   */
  public void layout(boolean flag) {

    if (!this.layoutDone) {
      if (this.hasImage) {
        this.view.fitTransformerToContent();
	this.view.repaint();
        this.layoutDone = true;
      }
    }

  } // End of layout

  /**
   * Null observers are ignored. Registrations are one-shot, because fireMapLoaderObservers empties
   * the list after each notification, so an observer must be added again before every load it
   * wants to hear about.
   */
  public void addMapLoaderObserver(MapLoaderObserver mapLO) {

    if (mapLO != null)
      this.mapLoaderObservers.addElement(mapLO);

  } // End of addMapLoaderObserver

/**
 * Announce image load is complete.
 * Off the event dispatch thread the observers are notified via
 * SwingUtilities invokeLater.
 */
  private void announceLoadComplete(String name, boolean result) {

    // valid name?
    if (name != null) {

      // Only a non-null name fires; with null, the queued observers stay registered for a later
      // load. The name is also kept as the current image name.
      this.imageName = new String(name);

      // Off the event thread the notification is posted to it; if posting fails, observers are
      // told directly on the current thread.
      if (!SwingUtilities.isEventDispatchThread()) {
        MyRunnable aR = new MyRunnable(this, result, this.imageName);
        try {
          SwingUtilities.invokeLater(aR);
        } catch (Exception e) {
          // Could not queue the notification, notify directly
          fireMapLoaderObservers(this.imageName, result);
        }
      } else {
        fireMapLoaderObservers(name, result);
      }
    } // End non-zero name?

  } // End of announceLoadComplete


  /**
   * Carries one load result to the event thread; exceptions thrown while notifying are dropped so
   * the queued task completes.
   */
  private class MyRunnable implements java.lang.Runnable {

    private boolean isLoaded;
    private GraphAdapter adapter;
    private String mapName;

    public MyRunnable(GraphAdapter adapter, boolean isLoaded, String mapName) {
      super();
      this.isLoaded = isLoaded;
      this.mapName = mapName;
      this.adapter = adapter;
    }

    public void run() {
      try {
        // execute graph adapter's fire MapLoaderObservers
        adapter.fireMapLoaderObservers(this.mapName, this.isLoaded);
      } catch (Exception e) {
        // Ignore
      }
    } // "end of run"
  } // "end of MyRunnable"

  /**
   * Sends one MapLoaderEvent, whose source is the map name, to every queued observer, then clears
   * the queue. Holding the vector's lock keeps addMapLoaderObserver from changing the list
   * mid-loop, and a failing observer does not stop the others.
   */
  private void fireMapLoaderObservers(String name, boolean result) {

    // must synchronize for update safety
    synchronized(this.mapLoaderObservers) {
      if (!this.mapLoaderObservers.isEmpty()) {
        int size = this.mapLoaderObservers.size();
        String val = new String(name);
        MapLoaderEvent mapLE = new MapLoaderEvent(val, result);
        for (int i = 0; i < size; i++) {
          try {
            ((MapLoaderObserver) this.mapLoaderObservers.elementAt(i)).
              mapLoadComplete(mapLE);
          } catch (Exception e) {
            // ignore a failing observer
          }
        }
        // Clearing here is what makes registrations one-shot; showProjection() re-adds this
        // adapter before each reprojection.
        this.mapLoaderObservers.removeAllElements();
        mapLE = null;
        val = null;
      } // End of if
    } // End of synchronization

  } // End of fireMapLoaderObservers


/**
  * Called when a map load is complete
  */
  public void mapLoadComplete(MapLoaderEvent mapLE) {

    // On success the model is converted again so geographic nodes are placed against the newly
    // projected map and icon; on failure hasImage is cleared and nodes are not rebuilt.
    if (mapLE.isLoaded()) {
      // Reflect map load in component's state
      updateComponentFromModel(filterModel(getModel()));

      if (this.projectionChanged) {
        this.view.fitTransformerToContent();
      }
      setActiveMapName((String)mapLE.getSource());
    }
    else {
      this.hasImage = false;
    }

    // Runs for both outcomes: the pending change is consumed, the busy cursor set in setLLCenter
    // is cleared and the view hidden by showProjection() is shown again.
    this.projectionChanged = false;
    // turn off hour glass
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false,
                                    true, false);

    this.view.setVisible(true);

  } // End of mapLoadComplete

  /**
   * Resets the map state before loading: hasImage is cleared, the old status panel and coordinate
   * tracker are torn down and projectionChanged is set. The extension picks the loader, and any
   * other extension leaves hasImage false.
   */
  private boolean loadImage(String mapFileName, boolean fit) {

    this.hasImage = false;

    cleanupStatusPanel();

    this.projectionChanged = true;

    if (isILOGVectorImageFile(mapFileName)) {
      this.hasImage = loadIvlFile(mapFileName, fit);
    }
    else if (isRasterImageFile(mapFileName)) {
      this.hasImage = loadRasterFile(mapFileName, fit);
    }
    // The status panel uses the coordinate tracker that the loader just created.
    if (this.hasImage && this.geoImage) {
      createStatusPanel();
    }

    return this.hasImage;

  } // End of loadImage

  /**
   * Loads a .gif or .jpg from MAPS_PATH and prepares it for reprojection; returns false only when
   * the image cannot be loaded.
   */
  private boolean loadRasterFile(String name, boolean fit) {

    // Drops any earlier vector map so showProjection() takes the raster path.
    if (this.sourceManager != null) {
      this.sourceManager.deleteAll(false);
      this.sourceManager = null;
    }

    this.sourceProjection = null;
    this.isVectorImage = false;
    boolean succeeded = true;

    // Tracks mouse positions over the raster map; createProjectedIcon later gives it the filter
    // and icon it needs to convert positions.
    this.coordinateTracker = new CoordinateTracker(this);

    // Model updates are held back until the projected image arrives in imageUpdate. Only a fitted
    // or geographic map is projected.
    this.bypassComponentUpdate = fit || this.geoImage;

    this.image = this.imageLoader.getImage(MAPS_PATH, name);

    if (this.image != null) {

      // A fitted load starts reprojection now: showProjection(item) sets the centre and, through
      // setLLCenter, runs showProjection(), which completes asynchronously in imageUpdate.
      if (fit) {
        this.view.fitTransformerToContent();
        showProjection((ProjectionMenuItem) this.projectionList.elementAt(
          this.projectionIndex));
        setActiveMapName(name);
      }

      // Grid lines are drawn later, in createProjectedIcon, once the projected icon exists; here
      // only their layer's visibility is set from showGrids.
      if (this.geoImage) {
        this.lineManager = new LineManager(this.grapher);
        showLines(this.showGrids);
      }
    }
    else {
      // No projected image will come, so model updates are let through again.
      this.bypassComponentUpdate = false;
      succeeded = false;
    }
    return succeeded;

  } // End of loadRasterFile

  /**
   * Reads a vector map into sourceManager, records the projection it is in and reprojects it into
   * the grapher with that same projection, so a file is first shown as stored. Any exception
   * reports a failed load through announceLoadComplete and returns false.
   */
  public boolean loadIvlFile(String ivlFileName, boolean fit) {

    // Vector maps get no grid lines, so the old line layer and its manager are discarded.
    this.lineManager = null;
    this.grapher.deleteAll(LINE_LAYER, false);
    boolean succeeded = true;

    if (sourceManager == null) {
      sourceManager = new IlvManager();
    }

    try {
      sourceManager.deleteAll(false);
      // The manager is emptied before reading so contents from the previous file do not mix in.
      sourceManager.read(MAPS_PATH + '/' + ivlFileName);
      this.isVectorImage = true;
      setActiveMapName(ivlFileName);
      
      IlvProjectionProperty prop = (IlvProjectionProperty)
      sourceManager.getNamedProperty("__IlvProjectionProperty");

      // A file without a projection property is treated as equidistant cylindrical, and that
      // property is stored on the manager.
      if (prop == null) {
        // Pick a default projection
        this.sourceProjection = this.defaultProjection;
        IlvProjectionProperty nprop =
          new IlvProjectionProperty(this.sourceProjection);
        sourceManager.setNamedProperty(nprop);
      }
      else {
        this.sourceProjection = prop.getProjection();
      }

      this.coordinateTracker = new VectorCoordinateTracker(this);
      // The menu selection follows the map's own projection, matched by class; an unmatched class
      // falls back to the first item.
      this.projectionIndex = this.projectionList.indexOf(
        new ProjectionMenuItem(this, "", this.sourceProjection, 0));
      if (this.projectionIndex < 0) {
        this.projectionIndex = 0;
      }
      ProjectionMenuItem curProjMenuItem = (ProjectionMenuItem)
        this.projectionList.elementAt(this.projectionIndex);
        setProjectionName(curProjMenuItem.projName);
      showProjection(curProjMenuItem);
    }
    catch (Exception ex) {
      announceLoadComplete(ivlFileName, false);
      succeeded = false;
    }
    return succeeded;

  } // End of loadIvlFile

  /**
   * Linear search for an exact name match; with no match projectionIndex is unchanged, though
   * projectionChanged is still set.
   */
  public void setProjectionName(String pname) {

    this.projectionChanged = true;
    Enumeration projs = this.projectionList.elements();
    int i = 0;
    while (projs.hasMoreElements()) {
      ProjectionMenuItem m = (ProjectionMenuItem) projs.nextElement();
      if (m.projName.equals(pname)) {
        this.projectionIndex = i;
        break;
      }
      i++;
    }
  } // End of setProjectionName

  public void updateComponentFromModel(PBasedModel model) {

    super.updateComponentFromModel(model);

    // While a raster projection is pending, the first two model updates are skipped and the third
    // goes through. For example, with bypassCount at 0, counts 1 and 2 return early, and count 3
    // proceeds and resets it to 0. imageUpdate clears bypassComponentUpdate once the projected
    // image is complete or has failed.
    if (this.bypassComponentUpdate && ++this.bypassCount < 3)
      return;

    this.bypassCount = 0;

    MutablePBased state = getState();

    // With no model given, the graph stored in the state under "PBasedGraph" is used and also kept
    // as the adapter's model.
    if (model == null) {
      model = (PBasedModel) state.getProperty("PBasedGraph");
      setModel(model);
    }

    // Models that are not a PBasedGraph are ignored after the superclass update.
    if (model != null && model instanceof PBasedGraph) {

      // The layout is attached before conversion so setFixed, setRoot and setStartingNode calls
      // made while nodes are added apply to this grapher, and it is detached after drawing.
      if (this.graphLayout != null && this.grapher != null) {
        this.graphLayout.attach(grapher);
      }

      convertGraphToNodes((PBasedGraph) model, state);

      if (this.graphLayout != null) {
        prepLayout(state);

        try {
          // Layout errors are swallowed; the nodes then keep the positions createNode gave them.
          this.layoutReport = this.graphLayout.performLayout(true, true);

          if (this.layoutReport.getCode() != 5) {
          }
        }
        catch (IlvGraphLayoutException ex) {
        }
      }
      this.grapher.reDraw();

      if (this.graphLayout != null) {
        this.graphLayout.detach();
      }
    }
  }

  /**
   * Builds or rebuilds the toolbar; an existing one is emptied and reused, so StateListener can
   * call this whenever -4253 or -4264 changes.
   */
  public ToolBarAdapter buildToolBar() {

    ActionAdapter action = null;

    if (this.tbA == null) {
      this.tbA = new ToolBarAdapter(getAppContext());
    }
    else {
      ((JComponent) this.tbA.getComponent()).removeAll();
      ((JComponent) this.tbA.getComponent()).invalidate();
      ((JComponent) this.tbA.getComponent()).validate();
      ((JComponent) this.tbA.getComponent()).repaint();
    }

    if (this.showButtons) {

      // The 1:1 reset button is offered only for non-geographic graphs.
      if (!this.geoImage) {
        action =
          new ActionAdapter(this, Action.GRAPH_IDENTITY,
                            ResString.getString("GRAPH_IDENTITY"),
                            new ImageIcon(ResImage.getImage("GRAPH_IDENTITY")));

        action.setObject(new IdentityAction(this.view));
        this.tbA.addAction(action);
      }

      // The zoom control bar drives the view; its select interactor is set to move objects
      // opaquely with the moving object shown.
      IlvManagerViewControlBar zoomBar = new IlvManagerViewControlBar();
      zoomBar.setView(this.view);
      IlvSelectInteractor sinter =
        (IlvSelectInteractor) zoomBar.getSelectInteractor();
      sinter.setShowingMovingObject(true);
      sinter.setOpaqueMove(true);
      this.tbA.addComponent(zoomBar);

    }

    // Grid and projection controls appear only when the map is geographic and -4264 asks for them.
    if (this.geoImage && this.showProjection) {

      this.tbA.addSeparator();

      // The checkbox is created once and reused across rebuilds, so its state survives them;
      // updateComponentFromState and StateListener keep it in step with showGrids.
      if (this.showLines == null) {
        this.showLines = new JCheckBox(ResString.getString("GRAPH_SHOWGRID"),
                                       this.showGrids);
        this.showLines.setToolTipText(ResString.getString(
          "GRAPH_SHOWGRID_L"));
      }

      this.tbA.addComponent(this.showLines, ALIGNX, ALIGNY);

      // Grid lines exist only for raster maps, so the checkbox is disabled and unhooked for a
      // vector map.
      if (this.isVectorImage) {
        this.showLines.setEnabled(false);
        if (this.itemListener != null) {
          this.showLines.removeItemListener(this.itemListener);
          this.itemListener = null;
        }
      }
      else {

        if (this.itemListener == null) {

          this.itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent ise) {
              showLines(ise.getStateChange() == ItemEvent.SELECTED);
            }
          };
        }
        this.showLines.addItemListener(this.itemListener);
      }

      this.tbA.addSeparator();

      // A fresh combo box is made on every rebuild and filled from projectionList in its order.
      this.theProjection = new JComboBox();
      this.theProjection.setLightWeightPopupEnabled(false);
      this.theProjection.setToolTipText(ResString.getString(
        "GRAPH_PROJECTION_L"));

      this.theProjection.setEditable(false);
      Enumeration menuItems = this.projectionList.elements();
      ProjectionMenuItem menuItem = null;
      while (menuItems.hasMoreElements()) {
        menuItem = (ProjectionMenuItem) menuItems.nextElement();
        this.theProjection.addItem(menuItem);
      }

      menuItem = (ProjectionMenuItem) this.projectionList.elementAt(
        this.projectionIndex);
      this.theProjection.setSelectedItem(menuItem.toString());

      if (this.projectionListener == null) {

        // Selecting an entry sets projectionIndex from the item's projIndex, marks the change and
        // reprojects the map with that projection.
        this.projectionListener = new ItemListener() {
          public void itemStateChanged(ItemEvent ise) {
            if (ise.getStateChange() == ItemEvent.SELECTED) {
              ProjectionMenuItem item = (ProjectionMenuItem) ise.getItem();
              projectionIndex = item.projIndex;
              projectionChanged = true;
              showProjection(item);
            }

          }
        };
      }
      // The listener is added after the items, so filling the combo box does not trigger a
      // reprojection.
      this.theProjection.addItemListener(this.projectionListener);
      // The JComboBox is left aligned
      JPanel projectionPanel = new JPanel(new GridBagLayout());
      JPanel fixedSizePanel = new JPanel(new BorderLayout());
      fixedSizePanel.add(projectionPanel, BorderLayout.WEST);
      GridBagConstraints cons = new GridBagConstraints();
      cons.weightx = 0.0;
      cons.weighty = 0.0;
      cons.fill = GridBagConstraints.NONE;
      cons.anchor = GridBagConstraints.WEST;
      projectionPanel.add(this.theProjection, cons);
      this.tbA.addComponent(fixedSizePanel);
    }

    return this.tbA;

  } // End of buildToolBar

  /**
   * The three graph actions call the ActionListener stored on their ActionAdapter; only
   * GRAPH_IDENTITY is created in this class, with an IdentityAction. Other actions go to the
   * superclass.
   */
  public void actionPerformed(ActionAdapterEvent actionE) {

    switch (actionE.getAction()) {

      case Action.GRAPH_IDENTITY:
      case Action.GRAPH_PROJECTION:
      case Action.GRAPH_LINES:

        ActionAdapter action = (ActionAdapter) actionE.getSource();
        ActionListener listener = (ActionListener) action.getObject();
        listener.actionPerformed(actionE.getActionEvent());
        break;

      default:
        super.actionPerformed(actionE);
    } // "end of switch"

  } // End of actionPerformed

  /**
   * Rebuilds the node layer from the graph: nodes are keyed by their -1020 name, so a node reached
   * both directly and as a parent gets one graphic, and each parent-to-child pair gets its links.
   */
  private void convertGraphToNodes(PBasedGraph graph, MutablePBased state) {

    // With a map loaded only nodes and links are cleared, keeping the map image and grid; without
    // one the whole grapher is emptied.
    if (this.hasImage) {
      this.grapher.deleteAll(NODE_LAYER, true);
    }
    else {
      this.grapher.deleteAll(true); // "reDraw"
    }

    boolean rootSet = false;
    boolean ok = false;
    int src = 0;
    int dst = 0;

    if (graph.size() > 0) {

      IlvGraphic root;
      IlvGraphic dest;
      boolean directedEdge = false;
      Boolean prpdirected = (Boolean) state.getProperty("-4255");
      directedEdge = prpdirected == null ? false : prpdirected.booleanValue();

      // Add all nodes and edges
      Enumeration e;
      IlvGraphic g;
      int count = 0;
      boolean isRoot = false;
      boolean fixed = false;

      PBased node;
      PBasedGraph.Iterator itr = new PBasedGraph.Iterator(graph);
      PBased next = null;
      IlvGraphic ng = null; // node graphic
      IlvGraphic pg; // parent graphic

      Boolean q;
      while (itr.hasMoreElements()) {

        // Fetch the current node
        node = (PBased) itr.get();
        // Determine if positions are fixed
        q = (Boolean) node.getProperty("-4254");
        fixed = q == null ? false : q.booleanValue();
        // Determine if root
        q = (Boolean) node.getProperty("ROOT");
        isRoot = q == null ? false : q.booleanValue();

        // Add 'node' to the display
        ng = createNode(node);

        // A name already in the grapher means the node was added earlier, for instance as another
        // node's parent; the new graphic is dropped and the existing one reused, and fixed and
        // root settings apply only to newly added nodes.
        if (this.grapher.getObject(ng.getName()) == null) {

          this.grapher.addNode(ng, NODE_LAYER, true);

          // if its the root, set it as the layout start
          if (this.graphLayout != null) {

            if (this.graphLayout.supportsPreserveFixedNodes()) {
              this.graphLayout.setFixed(ng, fixed);
            }

            // Only the first node flagged ROOT becomes the tree root or mesh starting node; later
            // roots are ignored.
            if (isRoot && !rootSet) {
              rootSet  = true;
              if (this.graphLayout instanceof IlvTreeLayout) {
                ((IlvTreeLayout)this.graphLayout).setRoot(ng);
              }
              else if (this.graphLayout instanceof IlvTopologicalMeshLayout) {
                ((IlvTopologicalMeshLayout)this.graphLayout).setStartingNode(ng);
              }
            }
          } // End graphLayout != null

        } // End node does not exist
        else {
          ng = this.grapher.getObject(ng.getName());

        } // End node exists

        // Links run from each parent to the current node; parents not yet shown are added as nodes
        // here.
        e = graph.parentNodes(node);

        // For each parent of 'node' ...
        if (e != null) {
          while (e.hasMoreElements()) {

            // Fetch the parent node
            next = (PBased) e.nextElement();
            if (next == null) {
              continue;
            }

            // Add the parent as a node.
            pg = createNode(next);
            if (this.grapher.getObject(pg.getName()) == null) {

              this.grapher.addNode(pg, NODE_LAYER, true);
            }
            else {
              pg = this.grapher.getObject(pg.getName());
            }

            // With an edge enumeration, only edges whose -1021 style is "Link" are drawn, one link
            // each with an optional -3003 colour, and an enumeration with no such edge draws none.
            // With no enumeration a plain link is added.
            Enumeration edges = graph.getEdges(next, node);

            // Retrieve link properties from the edge
            // Can have multiple links of different type
            if (edges != null) {
              Object obj = null;
              while (edges.hasMoreElements()) {
                // get edge
                obj = edges.nextElement();
                if (obj != null && obj instanceof MutablePBased) {
                  // Create the link with properties
                  MutablePBased p = (MutablePBased) obj;
                  String linkStyle = (String) p.getProperty("-1021");
                  if (linkStyle != null && linkStyle.equals("Link")) {
                    IlvLinkImage lg =
                      new IlvPolylineLinkImage(pg, ng, true, null);
                    Integer q1 = (Integer) p.getProperty("-3003");
                    if (q1 != null) {
                      lg.setForeground(new Color(q1.intValue()));
                    }
                    // Set oriented "arrowheads" here
                    lg.setOriented(directedEdge);
                    this.grapher.addLink(lg, NODE_LAYER, true);
                  } // End Link create
                } // End MutablePBased edge
              } // End edges enumeration
            }
            else {
              IlvLinkImage lg = new IlvLinkImage(pg, ng, true);
              lg.setOriented(directedEdge);

              this.grapher.addLink(lg, NODE_LAYER, true);
            } // End no edges
          } // End parent enumeration
        }

        itr.advance();

      }
    } // End graph not empty

  } // End of convertGraphToNodes

  /**
   * Builds one label graphic for a model node and names it after -1020, which the grapher lookups
   * in convertGraphToNodes depend on.
   */
  private IlvGraphic createNode(PBased p) {

    IlvGraphic childNode = null;
    IlvLinkImage linkGraphic = null;
    String foo = null;
    String nameAttr = null;
    Font textFont = null;
    IlvGraphic label = null;
    Color tempColor = null;
    Color foregroundColor = null;
    Color backgroundColor = null;
    String labelText = null;

    // create names if none
    String name = (String) p.getProperty("-1020");
    if (name == null) {
      name = new String(String.valueOf(this.randu.nextInt()));
      ((PropertySet) p).putProperty("-1020", name);
    }

    MutablePBased mp = null;

    // -3004 is the node's position, (0, 0) when absent; geographic nodes may replace it with a
    // projected point.
    Point pt = (Point) p.getProperty("-3004", new Point(0, 0));
    IlvPoint point = new IlvPoint(pt.x, pt.y);

    // See if this is a geographic node.  If so, then it will have valid
    // latitude/longitude properties that we can project to get its loc
    // on the map
    Object y = p.getProperty("longitude");
    Object z = p.getProperty("latitude");
    // Geographic placement needs a geographic map and both longitude and latitude; otherwise the
    // -3004 position is used.
    if (this.geoImage && y != null && z != null) {

      float radianXCoord = 0.0f;
      float radianYCoord = 0.0f;

      // A string with a dot is read as decimal degrees, e.g. "12.5" becomes about 0.218 radians;
      // one without a dot is parsed as degrees-minutes-seconds. Any parse failure leaves the
      // coordinate at 0 radians.
      if (y instanceof String) {
        String xCoord = (String) p.getProperty("longitude");

        try {
          // If it has decimal then they are degrees.
          if (xCoord.indexOf('.') >= 0) {
            Double xCoordD = null;
            try {
              xCoordD = new Double(xCoord);
            } catch (NumberFormatException x) {
            }
            if (xCoordD != null)
              radianXCoord =
                (float) IlvProjectionUtil.DegreeToRadian(xCoordD);
          } // End .
          else {
            radianXCoord =
              (float) IlvProjectionUtil.DMSToRadian(xCoord);
          }
        } // End try
        catch (Exception fs) {
          // Bad latitude or longitude
        }
      } // End longitude string
      else if (y instanceof Number) {

        // Numeric values are taken as decimal degrees.
        double lo = ((Number) y).doubleValue();

        radianXCoord = (float) IlvProjectionUtil.DegreeToRadian(lo);
      }

      // Latitude follows the same rules as longitude.
      if (z instanceof String) {
        String yCoord = (String) p.getProperty("latitude");
        try {
          if (yCoord.indexOf('.') >= 0) {
            Double yCoordD = null;
            try {
              yCoordD = new Double(yCoord);
            } catch (NumberFormatException x) {
              yCoordD = null;
            }
            if (yCoordD != null)
              radianYCoord =
                (float) IlvProjectionUtil.DegreeToRadian(yCoordD);
          }
          else {
            radianYCoord =
              (float) IlvProjectionUtil.DMSToRadian(yCoord);
          }
        }
        catch (Exception fs) {
          // Bad latitude or longitude
        }
      } // End latitude string
      else if (z instanceof Number) {

        double la = ((Number) z).doubleValue();

        radianYCoord = (float) IlvProjectionUtil.DegreeToRadian(la);
      }

      // x holds longitude and y latitude, in radians; forward projection turns them into
      // projection units in place, and a failed projection is ignored.
      IlvCoordinate coordinate = new IlvCoordinate(radianXCoord,
                                                   radianYCoord);
      try {
        this.projection.forward(coordinate);
      }
      catch (Exception ex) {
      }

      // On a vector map the projected point is used directly, with Y inverted the same way
      // PolylineProjector inverts map points.
      if (this.isVectorImage) {
        // Used the projection associated with the map
        point = new IlvPoint((float) coordinate.x, (float) coordinate.y);
        IlvProjectionUtil.invertY(point);
      }
      else if (this.icon != null && this.filter != null && this.lineManager != null) {
        // Project into the image icon coordinates; until the projected map is in place, the
        // node keeps its -3004 position.
        IlvRect bb = this.icon.boundingBox(null);
        double upp = this.filter.getUnitsPerPixel();
        IlvCoordinate center = this.filter.getXYCenter();

        // Without a centre the projected units are used as coordinates unchanged.
        if (center != null) {
          this.lineManager.applyTransform(coordinate, center, upp, bb);
        }

        point = new IlvPoint((float) coordinate.x, (float) coordinate.y);
      }
    } // End geo node

    Dimension dim =
      (Dimension) p.getProperty("-3005");
    IlvRect rect = null;
    // A -3005 size makes a relief label over that rectangle at the -3004 position, so a sized node
    // is not moved by its latitude and longitude.
    if (dim != null) {
      rect = new IlvRect(pt.x, pt.y, dim.width, dim.height);
    }

    Color fCol = null;
    Color bCol = null;

    // Colours -3003 (foreground) and -3002 (background) are packed RGB integers; missing ones
    // leave the label's own colours.
    labelText = (String) p.getProperty("-1022", new String(""));
    Integer col =
      (Integer) p.getProperty("-3003");
    if (col != null) {
      fCol = new Color(col.intValue());
    }
    Integer col2 =
      (Integer) p.getProperty("-3002");
    if (col2 != null) {
      bCol = new Color(col2.intValue());
    }

    // Sized nodes get a relief label, other geographic nodes a filled label at the projected
    // point, and the rest a relief label at their position.
    if (rect != null) {
      label = new IlvReliefLabel(rect, labelText, 3);
    }
    else if (this.geoImage) {
      label = new IlvFilledLabel(point, labelText);
    }
    else {
      label = new IlvReliefLabel(point, labelText, 3);
    }
    if (fCol != null) {
      label.setForeground(fCol);
    }

    if (bCol != null) {
      label.setBackground(bCol);
    }
    label.setName(name);

    childNode = label;

    return childNode;

  } // End of createNode

  /**
   * Applies state settings to the chosen layout: -4254 and -4257 only where the layout supports
   * fixed nodes or animation, then settings specific to the layout's class.
   */
  private void prepLayout(MutablePBased state) {

    Boolean q = null;

    // Common layout properties
    q = (Boolean) state.getProperty("-4254");
    if (q != null && this.graphLayout.supportsPreserveFixedNodes()) {
      this.graphLayout.setPreserveFixedNodes(q.booleanValue());
    }

    q = (Boolean) state.getProperty("-4257");
    if (q != null && this.graphLayout.supportsAnimation()) {
      this.graphLayout.setAnimate(q.booleanValue());
    }

    // Specialized layout properties
    if (this.graphLayout instanceof IlvTreeLayout) {
      prepTreeLayout(state);
    }
    else if (this.graphLayout instanceof IlvTopologicalMeshLayout) {
      prepTopologicalMeshMLayout(state);
    }
    else if (this.graphLayout instanceof IlvUniformLengthEdgesLayout) {
      prepUniformLengthEdgeslayout(state);
    }
    else if (this.graphLayout instanceof IlvSpringEmbedderLayout) {
      prepSpringEmbedderLayout(state);
    }
    else if (this.graphLayout instanceof IlvBusLayout) {
      prepBusLayout(state);
    }
    else if (this.graphLayout instanceof IlvCircularLayout) {
      prepCircularLayout(state);
    }
    else if (this.graphLayout instanceof IlvRandomLayout) {
      prepRandomlayout(state);
    }
    else if (this.graphLayout instanceof IlvHierarchicalLayout) {
      prepHierarchicalLayout(state);
    }
    else if (this.graphLayout instanceof IlvLinkLayout) {
      prepOrthogonalLinkLayout(state);
    }

  } // End of prepLayout

  /**
   * Maps -4256 codes 0, 1 and 2 onto the tree layout's alignment constants; other values keep the
   * layout's default. Offsets between nodes are fixed at 20.
   */
  private void prepTreeLayout(MutablePBased state) {

    IlvTreeLayout treeLayout = (IlvTreeLayout) this.graphLayout;

    Integer q2 = (Integer) state.getProperty("-4256");
    if (q2 != null) {
      switch (q2.intValue()) {
        case 0:
          treeLayout.setAlignment(2);
          break;
        case 1:
          treeLayout.setAlignment(3);
          break;
        case 2:
          treeLayout.setAlignment(0);
          break;
      } // End of Switch
    }

    Integer q = (Integer) state.getProperty("-4002");
    if (q != null) {
      int orientation = q.intValue();
      if (orientation == 1) {
        treeLayout.setOrientation(0);
      }
      else if (orientation == 1) {
        treeLayout.setOrientation(3);
      }
    }

    treeLayout.setVerticalOffset(20);
    treeLayout.setHorizontalOffset(20);

  } // End of prepTreeLayout


  /**
   * -4256 codes 0 to 2 choose a level justification and -4262 codes 0 to 4 a global link style,
   * each ignored when absent or out of range; the connector style is always reset to 0.
   */
  private void prepHierarchicalLayout(MutablePBased state) {

    IlvHierarchicalLayout hl = (IlvHierarchicalLayout) this.graphLayout;

    Integer q = (Integer) state.getProperty("-4256");
    if (q != null) {
      switch (q.intValue()) {
        case 0:
          hl.setLevelJustification(4);
          break;
        case 1:
          hl.setLevelJustification(8);
          break;
        case 2:
          hl.setLevelJustification(16);
          break;
      } // End of Switch
    }

    q = (Integer) state.getProperty("-4002");

    if (q != null) {
      int direction = q.intValue();
      if (direction == 1) {
        hl.setFlowDirection(2);
      }
      else if (direction == 0) {
        hl.setFlowDirection(1);
      }
      else if (direction == 1) {
        hl.setFlowDirection(8);
      }
      else if (direction == 0) {
        hl.setFlowDirection(4);
      }
    }

    q = (Integer) state.getProperty("-4262");
    if (q != null) {
      switch (q.intValue()) {
        case 0:
          hl.setGlobalLinkStyle(0);
          break;
        case 1:
          hl.setGlobalLinkStyle(1);
          break;
        case 2:
          hl.setGlobalLinkStyle(2);
          break;
        case 3:
          hl.setGlobalLinkStyle(3);
          break;
        case 4:
          hl.setGlobalLinkStyle(99);
          break;
      } // End of switch
    }
    hl.setConnectorStyle(0);

  } // End of prepHierarchicalLayout

  private void prepTopologicalMeshMLayout(MutablePBased state) {
  } // End of prepTopologicalMeshMLayout

  private void prepOrthogonalLinkLayout(MutablePBased state) {
  } // End of prepOrthogonalLinkLayout


  /**
   * Reads the same -4258 flag that updateComponentFromState passes to loadImage as the fit
   * argument.
   */
  private void prepUniformLengthEdgeslayout(MutablePBased state) {

    IlvUniformLengthEdgesLayout ulel =
      (IlvUniformLengthEdgesLayout) this.graphLayout;

    Boolean q = (Boolean) state.getProperty("-4258");
    if (q != null) {
      ulel.setForceFitToLayoutRegion(q.booleanValue());
    }

  } // End of prepUniformLengthEdgeslayout


  private void prepSpringEmbedderLayout(MutablePBased state) {
  } // End of prepSpringEmbedderLayout


  private void prepBusLayout(MutablePBased state) {
  } // End of prepBusLayout

  private void prepCircularLayout(MutablePBased state) {
  } // End of prepCircularLayout

  private void prepRandomlayout(MutablePBased state) {
  } // End of prepRandomlayout

  /**
   * Releases everything this adapter holds; afterwards mapLoaderObservers is null, so no further
   * map load or observer registration may happen on it.
   */
  public void cleanup() {

    this.mapLoaderObservers.removeAllElements();
    this.mapLoaderObservers = null;

    if (this.showLines != null) {

      if (this.itemListener != null) {
        this.showLines.removeItemListener(this.itemListener);
        this.itemListener = null;
      }
      this.showLines = null;
    }

    if (this.theProjection != null) {
      this.theProjection.removeItemListener(this.projectionListener);
      this.theProjection.removeAll();
      this.theProjection = null;
    }

    if (this.projectionList != null) {
      this.projectionList.removeAllElements();
      this.projectionList = null;
    }

    // The coordinate tracker is removed from the view before the view reference is dropped;
    // failures there are ignored.
    if (this.view != null) {
      try {
        this.view.removeMouseListener(this.coordinateTracker);
        this.view.removeMouseMotionListener(this.coordinateTracker);
      } catch (Exception e) {
      }
      this.view = null;
    }

    this.grapher.deleteAll(false); // No need to reDraw

    if (this.scrollManView != null) {
      this.scrollManView = null;
    }
    this.view = null;
    this.grapher = null;
    this.graphLayout = null;
    this.graphPanel.removeAll();
    this.graphPanel = null;
    this.basePane.removeAll();
    this.basePane = null;
    this.imageLoader = null;
    this.coordinateTracker = null;
    this.filter = null;
    if (this.tbA != null)
      this.tbA.cleanup();

    super.cleanup();

  } // End of cleanup

  /**
   * Only hides or shows the grid layer; lines are drawn by LineManager, and vector maps have none,
   * so nothing changes for them.
   */
  private void showLines(boolean checked) {

    if (!this.isVectorImage) {
      this.grapher.setVisible(LINE_LAYER, checked, true);
    }
  } // End of showLines


  /**
   * Fetches the named projection from the dictionary, sets it to a sphere measured in kilometres
   * and picks its centre; setLLCenter then starts the reprojection. An unknown name stops here
   * with projection null.
   */
  private void showProjection(ProjectionMenuItem item) {

    String projectionName = item.projName;

    this.projection = this.dictionary.getProjection(projectionName);
    if (projection == null)
      return;

    this.projection.setEllipsoid(IlvEllipsoid.SPHERE);
    this.projection.setUnitConverter(IlvUnitConverter.KILOMETERS);

    // A vector map is centred on (0, 0); coordinateTracker must be the VectorCoordinateTracker
    // that loadIvlFile installs, and it gets the new projection and no icon.
    if (this.isVectorImage) {
      VectorCoordinateTracker vt = (VectorCoordinateTracker)
        this.coordinateTracker;
      vt.setProjection(this.projection);
      vt.setIcon(null);

      // Center the resulting vector image projection at (0.0, 0.0)
      setLLCenter(new IlvPoint(0.0f, 0.0f));
    }
    else {

      // A raster map with known extents is centred on their midpoint, e.g. latitudes -60 to 80 and
      // longitudes -180 to 180 give a centre of 10 degrees latitude and 0 longitude, in radians.
      // Missing or non-Double extents fall back to the whole globe.
      if (getValidExtents(this.imageName)) {
        MutablePBased state = getState();
        double latitudeMax = 0;
        double latitudeMin = 0;
        double longitudeMin = 0;
        double longitudeMax = 0;
        try {
          latitudeMax = ((Double)state.getProperty("-4268",
                                                   new Double(90.0))).doubleValue();
          latitudeMin = ((Double)state.getProperty("-4269",
                                                   new Double(-90.0))).doubleValue();
          longitudeMin = ((Double)state.getProperty("-4270",
                                                   new Double(-180.0))).doubleValue();
          longitudeMax = ((Double)state.getProperty("-4271",
                                                   new Double(180.0))).doubleValue();
        }
        catch (Exception e) {
          latitudeMax = 90.0;
          latitudeMin = -90.0;
          longitudeMin = -180;
          longitudeMax = 180.0;
        }
        // from the state get the map extents
        double latMin = IlvProjectionUtil.DegreeToRadian( latitudeMin );
        double latMax = IlvProjectionUtil.DegreeToRadian( latitudeMax );
        double lonMax = IlvProjectionUtil.DegreeToRadian( longitudeMax );
        double lonMin = IlvProjectionUtil.DegreeToRadian( longitudeMin );
        // the lat/lon center is mid-way between these max and min coords
        double latCenter = latMin + (latMax - latMin)/2.0;
        // lonMax + (lonMin - lonMax)/2 is the same midpoint as (lonMin + lonMax)/2.
        double lonCenter = lonMax + (lonMin - lonMax)/2.0;

        try {
          setLLCenter(new IlvPoint((float)lonCenter, (float)latCenter));
        } catch (Exception e) {
          // the map image may not be right
        }
      }
      else { // no extents for the map
        // Without extents the map is centred on (0, 0).
        setLLCenter(new IlvPoint(0.0f, 0.0f));
      }
    }

  } // End of showProjection

  /**
   * Applies the longitude/latitude centre in radians, turns on the busy cursor and runs
   * showProjection(); on the event thread it is queued to run after the current event, elsewhere
   * it runs at once. Exceptions from the queued run are swallowed.
   */
  public void setLLCenter(IlvPoint ll) {

    this.projection.setLLCenter(ll.x, ll.y);

    // turn on hour glass which should be turned off only after
    // the current displayed map is removed and the new one
    // displayed with the newly set projection
    // The hour glass would be turned off in mapLoadComplete
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true,
                                    true, false);
    if (SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            showProjection();
          }
          catch (Exception ex) {
            // Do nothing but at least NOT crash
          }
        }
      });
    }
    else {
      showProjection();
    }

  }

  /**
   * Redraws the map in the current projection with the view hidden; the adapter queues itself as
   * an observer so mapLoadComplete shows the view and clears the busy cursor when the work ends.
   */
  private void showProjection() {

    this.view.setVisible(false);

    // empty everything on Image Layer
    this.grapher.deleteAll(IMAGE_LAYER, false);

    addMapLoaderObserver(this);

    // The vector path is synchronous: every object of sourceManager goes through PolylineProjector
    // into the grapher, with change notification held back until done, and a copy of the
    // projection used is recorded on the grapher.
    if (this.isVectorImage) {
      this.filter = null;
      this.grapher.setContentsAdjusting(true);
      this.sourceManager.map(
        new PolylineProjector(this.grapher, this.sourceProjection, this.projection),
	null);
      this.grapher.setContentsAdjusting(false);
      this.grapher.setNamedProperty(new IlvProjectionProperty(this.projection.copy()));
      // Nodes are rebuilt against the new map before fitting, so the fit covers them too;
      // announceLoadComplete then runs mapLoadComplete, which repeats the model update.
      updateComponentFromModel(filterModel(getModel()));
      this.view.fitTransformerToContent();
      this.grapher.reDraw();
      // turn off hour glass
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false,
                                      true, false);
      this.view.setVisible(true);
      announceLoadComplete(this.imageName, true);

    }
    else {
      // The raster path is asynchronous: a new filter renders the map into a 300 by 300 image,
      // enlarging at most four times, and the source extents are passed as latMin, latMax, lonMax,
      // lonMin.
      this.filter = new ProjectionFilter(this.projection);
      this.filter.setImageDimension(300, 300);
      this.filter.setMaxScale(4.0); // Allowed up to 4x enlargement
      // Setup the source image range
      if (getValidExtents(this.imageName)) {
        MutablePBased state = getState();
        double latitudeMax = 0;
        double latitudeMin = 0;
        double longitudeMin = 0;
        double longitudeMax = 0;
        try {
          latitudeMax = ((Double)state.getProperty("-4268",
                                                   new Double(90.0))).doubleValue();
          latitudeMin = ((Double)state.getProperty("-4269",
                                                   new Double(-90.0))).doubleValue();
          longitudeMin = ((Double)state.getProperty("-4270",
                                                   new Double(-180.0))).doubleValue();
          longitudeMax = ((Double)state.getProperty("-4271",
                                                   new Double(180.0))).doubleValue();
        }
        catch (Exception e) {
          latitudeMax = 90.0;
          latitudeMin = -90.0;
          longitudeMin = -180;
          longitudeMax = 180.0;
        }
        // from the state get the map extents
        double latMin = IlvProjectionUtil.DegreeToRadian( latitudeMin );
        double latMax = IlvProjectionUtil.DegreeToRadian( latitudeMax );
        double lonMax = IlvProjectionUtil.DegreeToRadian( longitudeMax );
        double lonMin = IlvProjectionUtil.DegreeToRadian( longitudeMin );
        this.filter.setSourceRange(latMin, latMax, lonMax, lonMin);
      }

      // Asking the width with this adapter as observer starts producing the filtered image, and
      // imageUpdate receives the progress.
      if (this.image != null) {
        FilteredImageSource fis =
          new FilteredImageSource(this.image.getSource(), this.filter);

        this.projectedImage = this.toolkit.createImage(fis);

        // Call imageUpdate asynchronously
        this.projectedImage.getWidth(this);
      }
    }

  } // End of showProjection

  /**
   * Loading of the projected image starts from showProjection. Returning false after ALLBITS, ERROR
   * or ABORT stops further callbacks for it. Every other image and partial state returns true, so
   * updates keep coming.
   */
  public boolean imageUpdate(Image img, int flags, int x, int y, int w,
                             int h) {

    // The projected image is being updated
    if (img == this.projectedImage) {

      // The projected image is ready
      if ((flags & ALLBITS) != 0) {
        // Clearing the bypass first lets the model update in mapLoadComplete through; the icon is
        // built before the announcement so nodes project onto it.
        this.bypassComponentUpdate = false;
        createProjectedIcon(w, h);
        announceLoadComplete(this.imageName, true);
        return false;
      }
      // A failed or aborted projected image ends the load too, so the view shows again.
      if ((flags & (ERROR | ABORT)) != 0) {
        this.bypassComponentUpdate = false;
        announceLoadComplete(this.imageName, false);
        return false;
      }
    } // The projectedImage?
    return true;

  } // End of ImageUpdate

  /**
   * Places the projected image as an icon at the origin of the image layer with the reported size,
   * gives the coordinate tracker the filter and icon, and draws the grid over it. Any failure is
   * swallowed, and steps already done stay done.
   */
  private void createProjectedIcon(int w, int h) {

    try {
      this.icon =
        new IlvIcon(this.projectedImage, new IlvRect(0, 0, w, h));

      this.grapher.addObject(this.icon, IMAGE_LAYER, true);

      this.coordinateTracker.setFilter(this.filter);
      this.coordinateTracker.setIcon(this.icon);

      this.lineManager.drawLines(this.icon, this.filter);

    }
    catch (Exception ex) {
    }
  } // End of createProjectedIcon

  /**
   * Lays out a read-only coordinate field on the left and the map name on the right, both in the
   * base pane's colour; the coordinate tracker, created by the loaders before this runs, listens
   * to the view's mouse and writes into the field.
   */
  private void createStatusPanel() {

    this.statusPanel = new JPanel();
    this.statusPanel.setLayout(new BoxLayout(this.statusPanel,
                                             BoxLayout.X_AXIS));
    this.field = new JTextField();
    this.mapName = new JTextField(this.imageName);

    // Leave some extra room for the map name
    Dimension size = this.mapName.getPreferredSize();
    size.width = size.width + 20;
    this.mapName.setPreferredSize(size);
    setActiveMapName(this.imageName);

    this.statusPanel.add(this.field);
    this.statusPanel.add(Box.createHorizontalGlue());
    this.statusPanel.add(this.mapName);

    this.field.setBackground(this.basePane.getBackground());
    this.field.setEditable(false);

    this.mapName.setBackground(this.basePane.getBackground());
    this.mapName.setEditable(false);

    this.view.addMouseMotionListener(this.coordinateTracker);
    this.view.addMouseListener(this.coordinateTracker);

    if (this.coordinateTracker != null) {
      this.coordinateTracker.setTextField(this.field);
    }
  } // End of createStatusPanel

  /**
   * Detaches the coordinate tracker from the view and clears it; the status panel is emptied but
   * kept.
   */
  private void cleanupStatusPanel() {

    if (this.coordinateTracker != null) {
      try {
        this.view.removeMouseMotionListener(this.coordinateTracker);
        this.view.removeMouseListener(this.coordinateTracker);
      } catch (Exception e) {
      }
      this.coordinateTracker.setTextField(null);
      this.coordinateTracker = null;
    }

    if (this.statusPanel != null) {
      this.statusPanel.removeAll();
    } // End of "if status panel not null or not already cleaned-up"

  } // End of cleanupStatusPanel


  /**
   * Extents in the state are used only when a -4272 checksum is stored, has been verified against
   * the map file and all four extent keys are present; otherwise maps.properties is consulted,
   * which writes fresh extents and checksum into the state on success.
   */
  private boolean getValidExtents(String mapName) {

    MutablePBased state = getState();
    int extentsValidity = 0;
    MapExtentProperties me = null;
    Long chksm = (Long) state.getProperty("-4272");
    boolean isValid = true;
    // The file is checksummed only while mapChanged is set; one match clears it, so later calls
    // skip the read. A mismatch leaves it set and falls through to maps.properties.
    if (this.mapChanged) {
      isValid = imageChecksumOK(chksm, mapName);
      this.mapChanged = !isValid;
    }
    if (chksm != null && isValid &&
        state.getProperty("-4268") != null &&
        state.getProperty("-4269") != null &&
        state.getProperty("-4270") != null &&
        state.getProperty("-4271") != null) {
      return true;
    }
    else {
      me = new MapExtentProperties();
      return me.getExtents(state, mapName);
    }

  } // End of getValidExtents

  /**
   * Compares a CRC32 of the whole map file with the stored value; a null value, a missing file or
   * any read error gives false.
   */
  private boolean imageChecksumOK(Long chksum, String mapFileName) {

    if (chksum == null) {
      return false;
    }

    CRC32 crc2 = new CRC32();
    boolean isOK = false;
    String path = new String(MAPS_PATH + '/' + mapFileName);

    // A leading slash makes Class.getResourceAsStream resolve from the classpath root instead of
    // this class's package.
    if (path != null && !path.startsWith("/")) {
      path = "/" + path;
    }

    try {
      InputStream is =
        this.getClass().getResourceAsStream(path);

      // Falls back to the whole path in lower case, then in upper case, directories included.
      if (is == null) {
        String lowerName = path.toLowerCase();
        is =
          this.getClass().getResourceAsStream(lowerName);

        if (is == null) {
          String upperName = path.toUpperCase();
          is =
            this.getClass().getResourceAsStream(upperName);
        }
      }
      CheckedInputStream cs = new CheckedInputStream(is, crc2);
      int read = -1;
      while ((read = cs.read()) >= 0) {
      }
      cs.close();
      isOK = (chksum.longValue() == crc2.getValue());
    }
    catch (Exception fs) {
    }

    return isOK;

  } // End of imageChecksumOk


  /**
   * Shown with two leading spaces; does nothing until createStatusPanel has made the field.
   */
  private void setActiveMapName(String mapName) {

    if (this.mapName != null) {
      this.mapName.setText("  " + mapName);
    }

  } // End of setActiveMapName

  /**
   * Each call makes a fresh StateListener; removePropertyListener removes only the most recent
   * one.
   */
  private void addPropertyListener(PBasedModel model) {

    this.stateListener = new StateListener();

    model.addPBasedListener(this.stateListener);

  } // End of addPropertyListener


  private void removePropertyListener(PBasedModel model) {

    model.removePBasedListener(this.stateListener);

  } // End of removePropertyListener


  private class StateListener implements PBasedModel.Listener {

    public void propertyAdded(PBasedEvent event) {

      update(event);

    } // End of propertyAdded

    public void propertyRemoved(PBasedEvent event) {

      update(event);

    } // End of propertyRemoved

    public void propertyChanged(PBasedEvent event) {

      update(event);

    } // End of propertyChanged

    /**
     * Re-reads the changed property, named by the event's -15030 entry, from the state and applies
     * it: grid visibility, toolbar rebuilds, projection, status panel, map file or a load
     * observer.
     */
    private void update(PBasedEvent event) {

      if (event != null) {
        String name = (String) event.getProperty("-15030");
        event.getProperty("-15040");

        Object prop = getState().getProperty(name);

        // Grid flag: stored, mirrored in the checkbox and applied to the line layer.
        if (name.equals("-4265")) {
          boolean chk = ((Boolean) prop).booleanValue();
          showGrids = chk;

          if (showLines != null)
            showLines.setSelected(chk);
          showLines(showGrids);

        }
        else if (name.equals("-4264")) {
          showProjection = ((Boolean) prop).booleanValue();
          buildToolBar();
        }
        else if (name.equals("-4253")) {
          showButtons = ((Boolean) prop).booleanValue();
          buildToolBar();
        }
        else if (name.equals("-4266")) {
          // A new projection name is applied at once; an unknown name reprojects with the current
          // selection.
          setProjectionName((String) prop);
          showProjection((ProjectionMenuItem) projectionList.elementAt(projectionIndex));
          projectionChanged = true;
        }

        else if (name.equals("-4267")) {
          showStatus = ((Boolean) prop).booleanValue();
          // Only a loaded geographic map has a status panel.
          if (showStatus && statusPanel != null) {
            graphPanel.add(statusPanel, BorderLayout.SOUTH);
          }
          else if (statusPanel != null) {
            graphPanel.remove(statusPanel);
          }
          return;
        }
        else if (name.equals("-3000")) {
          imageName = (String) prop;
          // geoImage is the fit flag here, and a successful load sets mapChanged so the next
          // extents lookup re-verifies the checksum.
          mapChanged = loadImage(imageName, geoImage);
        }
        else if (name.equals("-4273")) {
          // register the observer, then drop the property from the state
          MapLoaderObserver observer = (MapLoaderObserver) prop;
          addMapLoaderObserver(observer);
          MutablePBased state = getState();
          state.getPropertyElement("-4273").setAttribute(4);
          state.removeProperty("-4273");
        }
      } // End event not null

    } // End of update
  } // End of StateListener


  /**
   * Reads maps.properties on construction; getValidExtents makes a new one whenever the state's
   * extents cannot be used.
   */
  private class MapExtentProperties {

    private PropertiesLoader loader;
    private Properties mapExtentSet;

    public MapExtentProperties() {
      super();
      this.loader = new PropertiesLoader();
      this.mapExtentSet = this.loader.getProperties(
        BOUNDS_PATH, BOUNDS_FILE);

    }

    boolean getExtents(MutablePBased state, String mapName) {
      if (state == null)
        return false;

      boolean isGood = false;
      String key = new String(mapName);
      // Entries are keyed by the lower-cased map name.
      String neList = this.mapExtentSet.getProperty(key.toLowerCase(),
        null);

      double latitudeMax = 0;
      double latitudeMin = 0;
      double longitudeMax = 0;
      double longitudeMin = 0;
      long chksm = -1;
      if (neList != null) {
        try {
          // Entry format: checksum;extent;extent;extent;extent
          StringTokenizer st = new StringTokenizer(neList, ";");
          // Values are read as checksum, latMax, latMin, lonMax, lonMin; e.g.
          // "12345;80;-60;180;-180" spans 140 and 360 degrees and is stored. A zero or negative
          // span in either direction stores nothing. The state keys run latMax, latMin, lonMin,
          // lonMax, unlike the file.
          chksm = new Long(st.nextToken()).longValue();
          latitudeMax = new Double(st.nextToken()).doubleValue(); // it is in degrees
          latitudeMin = new Double(st.nextToken()).doubleValue(); // it is in degrees
          longitudeMax = new Double(st.nextToken()).doubleValue(); // it is in degrees
          longitudeMin = new Double(st.nextToken()).doubleValue(); // it is in degrees
          if ((latitudeMax - latitudeMin) > 0.0 && (longitudeMax - longitudeMin) > 0.0) {
            // Add the extents properties to the model.
            state.putProperty("-4268", latitudeMax);
            state.putProperty("-4269", latitudeMin);
            state.putProperty("-4270", longitudeMin);
            state.putProperty("-4271", longitudeMax);
            state.putProperty("-4272", chksm);
            isGood = true;
          }
        }
        catch (NumberFormatException ne) {
          isGood = false;
        }
      } // end of non null neList
      return isGood;

    } // end  of getExtents

  } // end of MapExtent properties


  /**
   * Resets the view to an identity transformer, that is scale 1 with no translation.
   */
  class IdentityAction implements ActionListener {

    private IlvManagerView mgrview;

    IdentityAction(IlvManagerView mgrview) {

      super();

      this.mgrview = mgrview;
    }

    public void actionPerformed(ActionEvent e) {

      // Nominal scaling
      this.mgrview.setTransformer(new IlvTransformer());
      this.mgrview.repaint();
    }
  } // End IdentityAction

  /**
   * Action ids handled in actionPerformed.
   */
  public static interface Action {
    static final int GRAPH_IDENTITY = 6000;
    static final int GRAPH_PROJECTION = 6005;
    static final int GRAPH_LINES = 6010;
  }

  /**
   * Draws a latitude/longitude grid as lines on LINE_LAYER over the projected raster icon,
   * projecting each sample point with the filter's projection and converting it to icon pixels.
   */
  private class LineManager {

    private ProjectionFilter filter;
    private IlvIcon icon;
    private IlvManager manager;
    public LineManager(IlvManager manager) {
      super();
      this.manager = manager;
    }

    public void drawLines(IlvIcon icon, ProjectionFilter filter) {
      this.filter = filter;
      this.icon = icon;

      drawLines();

    } // End drawLines

    /**
     * Meridians every 20 degrees from -180 to 180 are sampled every 5 degrees of latitude (19
     * lines of 37 points), and parallels every 10 degrees from -90 to 90 every 5 degrees of
     * longitude (19 lines of 73 points). wasInRange is reset per line so no segment joins two
     * lines.
     */
    private void drawLines() {

      double upp = this.filter.getUnitsPerPixel();
      IlvCoordinate vec = this.filter.getXYCenter();
      boolean inRange = true;
      boolean wasInRange = false;
      this.manager.setContentsAdjusting(false);
      this.manager.deleteAll(LINE_LAYER, false); // "reDraw"
      IlvLine l = null;
      double gridIncrement = 5.0;
      int maxLong = 180;
      int maxLat = 90;
      double longitude = 0.0;
      double latitude = 0.0;
      IlvCoordinate oldPoint = new IlvCoordinate();
      IlvCoordinate newPoint = new IlvCoordinate();
      IlvProjection projection = this.filter.getProjection();

      IlvRect bb = this.icon.boundingBox(null);
      // Longitude lines
      for (int ii = -maxLong; ii <= maxLong ; ii+=20) {

        wasInRange = false;
        for (double jj = -maxLat; jj <= maxLat; jj+=gridIncrement) {
          longitude = ii;
          latitude = jj;
          newPoint.x = IlvProjectionUtil.DegreeToRadian (longitude);
          newPoint.y = IlvProjectionUtil.DegreeToRadian (latitude);
          wasInRange = drawLine(projection, newPoint, oldPoint, upp, vec, bb, wasInRange);
	  // drawLine has already projected and transformed newPoint in place, so oldPoint keeps the
	  // previous sample in icon pixels for the next segment.
	  oldPoint.x = newPoint.x;
	  oldPoint.y = newPoint.y;
        } // End Latitude intervals

      } // End Longitudes

      // Latitude lines
      for (int jj = -maxLat; jj <= maxLat; jj+=10) {

        wasInRange = false;
        for (double ii = -maxLong; ii <= maxLong; ii+=gridIncrement) {
          longitude = ii;
          latitude = jj;
          newPoint.x = IlvProjectionUtil.DegreeToRadian (longitude);
          newPoint.y = IlvProjectionUtil.DegreeToRadian (latitude);
          wasInRange = drawLine(projection, newPoint, oldPoint, upp, vec, bb, wasInRange);
	  oldPoint.x = newPoint.x;
	  oldPoint.y = newPoint.y;
        } // End Longitude intervals

      } // End Latitudes

      this.manager.setContentsAdjusting(true);
      this.manager.reDraw();

    } // End of drawLines


    /**
     * Projects and transforms newPoint in place and draws a segment from oldPoint only when both
     * samples lie inside the icon. The return value becomes wasInRange for the next sample; a
     * projection failure returns false, so the run restarts after it.
     */
    private boolean drawLine(IlvProjection projection,
                             IlvCoordinate newPoint, IlvCoordinate oldPoint, double upp,
                             IlvCoordinate vec, IlvRect bb, boolean wasInRange) {
      IlvLine l = null;
      boolean inRange = true;
      try {
        projection.forward(newPoint);
        applyTransform(newPoint, vec, upp, bb);
        inRange = isInRange(newPoint, bb);

        if (wasInRange && inRange) {
          IlvUnitConverter converter =  projection.getUnitConverter();
          double meters = converter.fromMeters(projection.
            getEllipsoid().getA() *
            3.0 /* <--- magik number */);
          // Segments are drawn only when shorter than three ellipsoid A lengths converted to
          // pixels; e.g. with 3A = 18000 units and 60 units per pixel, segments of 300 pixels or
          // more are skipped.
          double compare = meters / upp;

          // skip segments that wrap around the map
          if (distance(oldPoint, newPoint) < compare) {
            l = new IlvLine((float) oldPoint.x,
                            (float) oldPoint.y,
                            (float) newPoint.x,
                            (float) newPoint.y);
            this.manager.addObject(l, LINE_LAYER, false);
          }
        }
      }
      catch (IlvProjectionException ex) {
        inRange = false;
      }
      return inRange;
    } // end of drawLine

    /**
     * Turns projected units into icon pixels: divide by units per pixel, flip Y because projected
     * Y grows upward, then offset by the icon origin and the filter's XY centre. E.g. (1200, 600)
     * with 10 units per pixel, origin (0, 0) and centre (150, 150) gives (270, 90).
     */
    public void applyTransform(IlvCoordinate vc, IlvCoordinate vec,
                                      double upp, IlvRect bb) {
      vc.x = vc.x / upp;
      vc.y = vc.y / upp;

      vc.y = -vc.y;
      vc.x = vc.x + bb.x + vec.x ;
      vc.y = vc.y + bb.y + vec.y;

    }

    private boolean isInRange(IlvCoordinate vc, IlvRect bb) {

      // Bounds are inclusive on all four edges.
      return vc.x >= bb.x                  &&
             vc.y >= bb.y                  &&
             vc.x <= (bb.x + bb.width)     &&
             vc.y <= (bb.y + bb.height);

    }

    private double distance(IlvCoordinate one, IlvCoordinate two) {

      return Math.sqrt( ((one.x - two.x) * (one.x - two.x)) +
                        ((one.y - two.y) * (one.y - two.y)) );
    }
  } // End LineManager


  /**
   * Applied by IlvManager.map to every object of the vector source; each polyline, polygon or path
   * is reprojected from the source to the target projection and added to the target manager. max
   * is the target ellipsoid's A length in the target's units and sets the limits in
   * applyPolyPoints.
   */
  class PolylineProjector implements IlvApplyObject {

    IlvProjection source;
    IlvProjection target;
    IlvManager manager;
    double max;

    PolylineProjector(IlvManager manager, IlvProjection source,
                      IlvProjection target) {
      this.manager = manager;
      this.source = source;
      this.target = target;
      this.max = target.getEllipsoid().getA();
      this.max = target.getUnitConverter().fromMeters(this.max);

    }

    public void apply(IlvGraphic g, Object arg) {

      // Point-based graphics are copied before their points are moved. Paths are split into one
      // polygon per sub-path: draw rules 0 and 1 give a polygon drawn in the path's background
      // colour, rule 2 an outline polygon keeping both colours, and any other rule stops at that
      // sub-path, dropping it and those after it.
      if (g instanceof IlvPolyPointsInterface)
        applyPolyPoints((IlvPolyPointsInterface) g.copy());
      else if (g instanceof IlvGraphicPath) { // must loop through all the subPaths
        IlvGraphicPath gp = (IlvGraphicPath) g;
        int rule = gp.getDrawRule();
        int pathCard = gp.getNumPaths();
        IlvPointArray[] paths = gp.getPaths();
        Color bg = gp.getBackground();
        Color fg = gp.getForeground();
        IlvPolyPointsInterface pp = null;
        for (int ii = 0; ii < pathCard; ii++) {
          IlvPointArray pa = paths[ii];
          IlvPoint[] ia = pa.getPoints();

          switch (rule) {
            case 0:
              pp = new IlvPolygon(ia);
              ((IlvPolygon) pp).setForeground(bg);
              break;
            case 1:
              pp = new IlvPolygon(ia);
              ((IlvPolygon) pp).setForeground(bg);
              break;
            case 2:
              pp = new IlvOutlinePolygon(ia);
              ((IlvOutlinePolygon) pp).setForeground(fg);
              ((IlvOutlinePolygon) pp).setBackground(bg);
              break;
            default: // unsupported draw rule
            return;
          }
          applyPolyPoints(pp);
        } // End for
      }

    }

    /**
     * Each point is flipped to projection orientation, inverted through the source projection,
     * projected forward into the target and flipped back. The whole shape is dropped if a point
     * lies beyond 4 × max from the origin, jumps more than 2 × max from the previous point, or
     * fails to project; e.g. with max 6000, a point at x = 25000 drops it. Only fully projected
     * shapes are added.
     */
    private void applyPolyPoints(IlvPolyPointsInterface poly) {

      boolean atLeastOnePoint = false;
      IlvPoint point = null;
      IlvPoint old = null;
      int card = poly.getPointsCardinal();
      try {
        for (int ii = 0; ii < card; ii++) {
          point = poly.getPointAt(ii, null);
          IlvProjectionUtil.invertY(point);
          this.source.inverse(point);
          this.target.forward(point);
          IlvProjectionUtil.invertY(point);
          if (Math.abs(point.x) > this.max * 4
              || Math.abs(point.y) > this.max * 4) {
            return;
          }
          if (old != null && (Math.abs(point.x - old.x) > 2 * max
                              || Math.abs(point.y - old.y) > 2 * max))
            return;
          old = point;
          poly.movePoint(ii, point.x, point.y, null);
        }
      }
      catch (IlvProjectionException ex) {
        return;
      }
      this.manager.addObject((IlvGraphic) poly, true);
    }
  } // End PolylineProjector
} // End GraphAdapter
