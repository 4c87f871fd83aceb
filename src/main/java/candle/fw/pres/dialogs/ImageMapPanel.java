package candle.fw.pres.dialogs;

import candle.fw.pres.ResImage;
import candle.kjr.trace.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * <p>
 * ImageMapPanel object is the base image region container for panels <br/>
 * That require an image map on a panel,ImageMapPanel takes care of displaying the image and rendering the image using the <br/> 
 * regions of the image
 * </p>
 * @see JPanel,MouseListener,ActionListener
 */
public class ImageMapPanel
    extends JPanel
    implements ActionListener, MouseListener {

    //Declare Trace Strings
    static Unit unit = null;

    /**
     * Fixed serialization id for this panel class.
     */
    private static final long serialVersionUID = 0x40000L;
    //to store the image map
    private Vector imageRegionList = null;
    
    //Static constants that represent the region names. used
    //in the image list
    public final static String HEADER_REGION_NAME = "Header"; 
    /**
     * These names are matched against component names in selectImageRegion, and
     * fireActionPerformed sends a region's component name as the action command.
     */
    public final static String XAXIS_REGION_NAME = "CategoryAxis"; 
    public final static String YAXIS_REGION_NAME = "ValueAxis"; 
    public final static String PLOT_REGION_NAME = "Plot"; 
    public final static String LEGEND_REGION_NAME = "Legend"; 
    public final static String FOOTER_REGION_NAME = "Footer"; 
    public final static String CATEGORY_REGION_NAME = "Category"; 
    public final static String LABEL_REGION_NAME = "Label"; 
    public final static String VALUE_REGION_NAME = "Value"; 

    // Colors and width of the 3d border drawn around regions
    private static final Color BORDER_COLOR_RAISED = Color.lightGray.darker();
    private static final Color BORDER_COLOR_LOWERED = Color.white;
    /**
     * Width in pixels of the 3D border drawn around the selected and the hovered region.
     */
    private static final int BORDER_3D = 2;

    protected Image _im = null;
    /**
     * The button under the mouse and the button last activated; paint draws a 3D border around
     * each, and cleanup clears both.
     */
    private AbstractButton _cursoredRegion = null;
    private AbstractButton _selectedRegion = null;

    /**
    * Set the gif image for the image map.
    * @param imageName java.lang.String
    */
   public void setImage(String imageName) {
       // Replaces any earlier image; while no image is set, paint falls back to the normal JPanel
       // painting.
       _im = ResImage.getImage(imageName);
   }
   
   /**
    * Add a component that responds to events for the image map.
    * @param addButton javax.swing.AbstractButton
    */
   public void add(AbstractButton addButton) {
	   
       //Create if it inst created yet
       if (imageRegionList == null)
           imageRegionList = new Vector();

       //add the listener to the button
       addButton.addActionListener(this);
       // The panel hears clicks to track the selection and re-fire them, and hears enter and exit
       // to highlight; cleanup removes both listeners.
       addButton.addMouseListener(this);

       //add to the panel
       super.add(addButton);

       //store the component
       imageRegionList.addElement(addButton);
   }
   
   /**
    * Add an event listener for actionPerformed events.
    * @param ael ActionListener
    */
   public void addActionListener(ActionListener ael) {
       // Listeners are kept in the listenerList keyed by the ActionListener class, which is looked
       // up once and cached; adding the same listener twice registers it twice.
       listenerList.add(
           (actionListenerClass == null
               ? (actionListenerClass =
                   classForName("java.awt.event.ActionListener"))
               : actionListenerClass),
           ael);
   }
   
   /**
    * Dispose the list of components.
    */
   public void cleanup() {
       // After a completed cleanup the list is null, so a second call only clears the two region
       // fields.
       if (imageRegionList != null) {
           // Any exception while detaching is swallowed; the region fields below are cleared
           // either way.
           try {
               AbstractButton theButton = null;

               //get the size to avoid multiple methods calls during the for loop
               int len = imageRegionList.size();

               //loop through the list and perform clean-up
               // maintain an index to avoid iterator overhead
               for (int i = 0; i < len; i++) {
                   //get element and detach listeners
                   theButton = (AbstractButton) imageRegionList.elementAt(i);
                   theButton.removeActionListener(this);
                   theButton.removeMouseListener(this);
                   // This removes the children of each button; the buttons themselves stay on this
                   // panel.
                   theButton.removeAll();
               }
               //dispose of stored map to allow bean to be reusable
               imageRegionList.removeAllElements();
               // A null list makes add() create a fresh one, so the panel can be filled again
               // after cleanup.
               imageRegionList = null;
           } catch (Exception e) {
               //Mask any EXCEPTIONS
           }
       }
       //Clean up the two buttons
       _selectedRegion = null;
       _cursoredRegion = null;
   }
   
   /**
    * Removes an event listener for actionPerformed events.
    * @param ael ActionListener
    */
   public void removeActionListener(ActionListener ael) {
       listenerList.remove(
           (actionListenerClass == null
               ? (actionListenerClass =
                   classForName("java.awt.event.ActionListener"))
               : actionListenerClass),
           ael);
   }

   /**
    * This method receives events which were selected.
    * @param event AWT event
    */
   public void actionPerformed(java.awt.event.ActionEvent event) {
       //Assume the component is a Button since this component
       //fired the event
       Component srcComponent = (Component) event.getSource();

       //fire the event on behalf of the selected component
       if (srcComponent instanceof AbstractButton) {
           // Only one region shows as selected: the previous one is deselected unless the same
           // button fired again.
           if ((_selectedRegion != null) && (srcComponent != _selectedRegion))
               _selectedRegion.setSelected(false);

           _selectedRegion = (AbstractButton) srcComponent;
           _selectedRegion.setSelected(true);
       }
       // Listeners are told even when the source is not an AbstractButton.
       fireActionPerformed(event);
   }
   
   /**
    * fire event for listeners.
    * @param event the event of the region that was activated
    */
   protected void fireActionPerformed(java.awt.event.ActionEvent event) {
       // The array holds pairs of listener class and listener, so the loop steps by two and reads
       // the listener at i + 1.
       Object[] listeners = listenerList.getListenerList();

       //get the comp that fired the event
       Component srcComponent = (Component) event.getSource();

       // The forwarded event has this panel as its source and the region's name as its command,
       // e.g. "Plot", so listeners tell regions apart by name.
       ActionEvent e;
       // create an action event carrying the region name as command
       e = new ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, srcComponent.getName());

       // Runs from the end, so the listener added last is told first; with three listeners the
       // array has six entries and i takes 4, 2, 0.
       for (int i = listeners.length - 2; i >= 0; i -= 2) {
           if (listeners[i] == (actionListenerClass == null ? (actionListenerClass =
             classForName("java.awt.event.ActionListener")) :
             actionListenerClass))
               ((ActionListener) listeners[i + 1]).actionPerformed(e);
       }
   }
   
   /**
    * Forces a selection of an image region (button) based on the name parameter.
    * @param regionName java.lang.String
    */
   public void selectImageRegion(String regionName) {
       // Checks every child component, and every button with a matching name is clicked; doClick
       // runs actionPerformed, so the selection and the listeners update as on a real click.
       Component[] comps = getComponents( );
       for (int i = 0; i<comps.length; i++){
           Component c= comps[i];
           String name = c.getName();
           if (name != null && name.equals(regionName) && c instanceof AbstractButton)
           	((AbstractButton)c).doClick();
       }
   }
   
   /**
    * @param event MouseEvent AWT event
    */
   public void mouseClicked(MouseEvent event) {
      
   }
   
   /**
    * @param event MouseEvent AWT event
    */
   public void mousePressed(MouseEvent event) {
   
   }
   
   /**
    * @param event MouseEvent AWT event
    */
   public void mouseReleased(MouseEvent event) {
      
   }
   
   /**
    * Highlights the region the mouse entered.
    * @param event MouseEvent AWT event
    */
   public void mouseEntered(MouseEvent event) {
       //Assume the component is a button since this component
       //fired the event
       Component srcComponent = (Component) event.getSource();

       // Only buttons are highlighted; the panel is painted at once through getGraphics instead of
       // by a queued repaint.
       if (srcComponent instanceof AbstractButton) {
           _cursoredRegion = (AbstractButton) srcComponent;
           Graphics g = getGraphics();
           paint(g);
           g.dispose();
       }
   }
   
   /**
    * Removes the highlight of the region the mouse left.
    * @param event MouseEvent AWT event
    */
   public void mouseExited(MouseEvent event) {
       //set to nill so we dont paint it
       _cursoredRegion = null;
       //repaint to remove the old rect
       Graphics g = getGraphics();
       // Painting the whole panel draws the image over the old border, so only the selected
       // region's border is left.
       paint(g);
       g.dispose();
   }
   
   /**
    * Paint components
    * @param g java.awt.Graphics
    */
   public void paint(Graphics g) {
       //Draw the image first to do this.
       if (_im != null)
           g.drawImage(_im, 0, 0, this);
       else
           super.paint(g);

       //paint the selected button 
       if (_selectedRegion != null)
           draw3DEffect(
               g,
               _selectedRegion.getBounds(),
               _selectedRegion.isSelected(),
               BORDER_3D);

       //paint the cursored button 
       if (_cursoredRegion != null)
           draw3DEffect(
               g,
               _cursoredRegion.getBounds(),
               _cursoredRegion.isSelected(),
               BORDER_3D);
   }
   
   /**
    * A selected button gets an inset border and any other gets a raised one; with BORDER_3D at 2
    * each edge is 1 or 2 pixels wide.
    */
   private void draw3DEffect(
       Graphics g,
       Rectangle bounds,
       boolean on,
       int size) {
       if (on) {
           drawInset(g, bounds, size);
       } else {
           drawRaised(g, bounds, size);
       }
   }
   
   private void drawRaised(Graphics g, Rectangle bounds, int size) {

       // The white top and left edges are one pixel thinner than the dark bottom and right edges,
       // e.g. size 2 gives 1 and 2; small sizes still give at least 1.
       int upperWidth = (size < 2 ? 1 : size - 1);
       int underWidth = (size < 1 ? 1 : size);

       //Draw upper and left edge of raised 3d border
       drawTopLeft(g, bounds, upperWidth, BORDER_COLOR_LOWERED);
       //Draw under and ringht edge of 3d effect
       drawBottomRight(g, bounds, underWidth, BORDER_COLOR_RAISED);
   }
   
   /**
    * Swaps the colours and the widths of drawRaised: for size 2, a dark 2-pixel top and left and a
    * white 1-pixel bottom and right.
    */
   private void drawInset(Graphics g, Rectangle bounds, int size) {

       int upperWidth = (size < 2 ? 1 : size - 1);
       int underWidth = (size < 1 ? 1 : size);

       //Draw upper and left edge of 3d border effect
       drawTopLeft(g, bounds, underWidth, BORDER_COLOR_RAISED);

       //Draw under and ringht edge of 3d effect
       drawBottomRight(g, bounds, upperWidth, BORDER_COLOR_LOWERED);
   }
   
   private void drawTopLeft(
       Graphics g,
       Rectangle bounds,
       int size,
       Color highlight) {
       //Draw upper and left edge
       g.setColor(highlight);
       // Pass i draws one pixel further in: the top row from x + i to x + width - (i + 1), then
       // the left column from one row lower so the corner pixel is drawn once.
       for (int i = 0; i < size; i++) {
           g.drawLine(
               bounds.x + i,
               bounds.y + i,
               bounds.x + bounds.width - (i + 1),
               bounds.y + i);
           g.drawLine(
               bounds.x + i,
               bounds.y + i + 1,
               bounds.x + i,
               bounds.y + bounds.height - (i + 1));
       }
   }
   
   private void drawBottomRight(
       Graphics g,
       Rectangle bounds,
       int size,
       Color shadow) {
       //Draw under and ringht edge
       g.setColor(shadow);
       // i starts at 1 so the outermost lines sit on the last pixel inside the bounds; for bounds
       // 0,0,10,10 and size 2, the rows and columns drawn are 9 and 8.
       for (int i = 1; i <= size; i++) {
           g.drawLine(
               bounds.x + i - 1,
               bounds.y + bounds.height - i,
               bounds.x + bounds.width - i,
               bounds.y + bounds.height - i);
           g.drawLine(
               bounds.x + bounds.width - i,
               bounds.y + i - 1,
               bounds.x + bounds.width - i,
               bounds.y + bounds.height - i);
       }
   }
   
   /** 
    * @param name fully qualified class name
   */
  static Class classForName(String name) {
      try {
          // returns Class object for named class;
          // same as Class.forName(String) except checked exceptions are converted
          // to Error exceptions (NoClassDefFoundError in this case)
          return Class.forName(name);
      } catch (ClassNotFoundException exc) {
          // Turns the checked exception into an unchecked error so the listener methods need no
          // throws clause.
          throw new NoClassDefFoundError(exc.getMessage());
      }
  }

/**
 * Shared by all instances and filled on first use by the listener methods.
 */
static Class actionListenerClass;
}
