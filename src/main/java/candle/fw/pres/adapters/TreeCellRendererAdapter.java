/*
 * Renders each node of a Swing tree as one reused label, choosing text, icon, colours and enabled
 * state from the node's properties. getTreeCellRendererComponent stores flags for the row being
 * drawn, and paint reads them to fill the background and outline the selection before the label
 * paints itself. The highlighted row follows the path given to setActivePath, not the tree's own
 * selection. When enableSharedNodeAugmentation(true) is set, nodes with more than one parent get
 * an extra glyph. Values that are not PBased get a plain leaf, open or closed icon.
 */
package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The same instance is returned for every row, so each call must reset every flag and property
 * that paint or the label uses.
 */
public class TreeCellRendererAdapter extends JLabel implements TreeCellRenderer {
    static Unit unit = null;
    //
    // Fields
    //
    protected boolean selectedNodeBeingRendered;
    /**
     * Chooses the background colour in paint; true only for the row that matches activePath.
     */
    protected boolean activeNodeBeingRendered;
    /**
     * Read from the node's property and passed to setEnabled, so unavailable nodes show the greyed
     * disabled icon.
     */
    private boolean availNodeBeingRendered;
    /**
     * Shared by all instances and used only as a source of the look-and-feel colours.
     */
    protected static DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    /**
     * Path of the row drawn as active; null means no row is highlighted.
     */
    private TreePath activePath;
    private boolean augmentSharedNodes;

    Adapter componentAdapter;


    public TreeCellRendererAdapter(Adapter componentAdapter) {
        this.componentAdapter = componentAdapter;
    }


    public TreeCellRendererAdapter() {
        super();
    }


    public void setComponentAdapter(Adapter a) {
        componentAdapter = a;
    }


    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        Icon icon = null;
        Image image = null;
        String text = "";

        setFont(tree.getFont());
        // This placeholder stays on the label unless a non-empty text is found further down.
        setText(KfwBundle.getBundle().getString("KFWf001")); // Loading...

        if(!(value instanceof PBased)) {
            // if the target object is not a PBased
            // then assign a default image
            // and return the object itself
            icon = assignDefaultIcon(leaf, expanded);
            setIcon(icon);
            setBackground(defaultRenderer.getBackgroundNonSelectionColor());
            setForeground(defaultRenderer.getTextNonSelectionColor());
            activeNodeBeingRendered = false;
            availNodeBeingRendered = true;
            setEnabled(true);
            selectedNodeBeingRendered = selected;
            return this;
        }

        PBased targetObj = (PBased)value;

        // The default of true means nodes without this property are drawn enabled.
        Boolean tmp = (Boolean)targetObj.getProperty("-1034", new Boolean(true));
        availNodeBeingRendered = tmp.booleanValue();

        boolean activeNode = false;

        if (activePath != null) {
            // Rows are compared, not paths; getRowForPath returns -1 when the path is hidden
            // inside a collapsed parent, so no visible row matches then.
            if (tree.getRowForPath(activePath) == row) {
               activeNode = true;
            }
         }

        if(activeNode) {
            // this node has the focus or it is the last node that had focus
            // do the original tree rendering here

            setForeground(defaultRenderer.getTextSelectionColor());

            if(availNodeBeingRendered) {
                setBackground(defaultRenderer.getBackgroundSelectionColor());
            }
            else {
                setBackground(defaultRenderer.getTextSelectionColor());
            }

            activeNodeBeingRendered = true;
        }
        else {
            setBackground(defaultRenderer.getBackgroundNonSelectionColor());
            setForeground(defaultRenderer.getTextNonSelectionColor());
            activeNodeBeingRendered = false;
        }

        image = null;
        text = "";
        // An icon stored on the node itself wins over the object type's image and over a resource
        // group.
        icon = (Icon)targetObj.getProperty("-3007");

        // For typed objects with a known type, the type's text is tried first and the node's own
        // text is the fallback.
        if (targetObj instanceof Typed  &&
                ObjectTypeMgr.getObjectType((Typed)targetObj) != null) {

            // Get Text from object type, then use value
            text = (String)ObjectTypeMgr.getProperty((Typed)targetObj, "-1022");

            if(text == null) {
                text = (String)targetObj.getProperty("-1022");
            }

            // If we don't have an icon from the PBased
            // then get the one from the the object type
            if(icon == null)    {
                image = (Image)ObjectTypeMgr.getProperty((Typed)targetObj, "-3000");
                if(image != null) {
                    icon = new ImageIcon(image);
                }
            }
        }
        else {
            // Get text from pbased, then resource group
            text = (String)targetObj.getProperty("-1022");

            // try to get a resource group
            ResourceGroup resGroup = (ResourceGroup)targetObj.getProperty("-1031");
            if(resGroup != null) {
                if(text == null) {
                    text = resGroup.getText();
                }

                if(icon == null) {
                    icon = resGroup.getIcon();
                }
            }
            else {
                if(icon == null)    {
                    String resName = (String)targetObj.getProperty("-3000");
                    if (resName != null) {
                        // A failed image load is ignored, so the default icon below is used
                        // instead.
                        try {
                            image = ResImage.getImage(resName);
                            if(image != null) {
                                icon = new ImageIcon(image);
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
        }

        // If the icon is still  null  then assign a client default
        if(icon == null) {
            icon = assignDefaultIcon(leaf, expanded);
        }

        // Add a visual indicator if the node is shared
        // i.e. has more than one parent
        if(augmentSharedNodes && !TreeAdapter.isMoreNode(targetObj) && !TreeAdapter.isDummyNode(targetObj)) {
            icon = decorateIfSharedNode(icon, targetObj, tree);
        }

        if(text != null && text.length() > 0 )
            setText(text);
        setIcon(icon);

        // Builds the greyed icon that is shown when setEnabled(false) is applied below; the icon
        // must be an ImageIcon for this cast.
        image = GrayFilter.createDisabledImage(((ImageIcon)icon).getImage());
        setDisabledIcon(new ImageIcon(image));

        setEnabled(availNodeBeingRendered);

        selectedNodeBeingRendered = selected;

        return this;
    }


    /**
     * Example: with a 16-pixel icon and a 4-pixel gap, fillLoc is 19, so the fill starts just left
     * of the text and leaves the icon area unpainted; the rectangle is drawn one pixel further
     * left at 18.
     */
    public void paint(Graphics g) {
        // color the background:

        if(activeNodeBeingRendered) {
            g.setColor(defaultRenderer.getBackgroundSelectionColor());
        }
        else {
            g.setColor(defaultRenderer.getBackgroundNonSelectionColor());
        }

        int fillLoc = 0;

        Icon currentI = getIcon();
        String text  = getText();

        if ((currentI != null) && (text != null)) {
            fillLoc = (getIcon().getIconWidth() + getIconTextGap()) - 1;
            g.fillRect(fillLoc, 2, getWidth() - fillLoc - 2, getHeight() - 3);
        }
        else {
            g.fillRect(fillLoc, 0, getWidth() -1, getHeight() -1);
        }

        // Rows selected in the tree and the active row both get the outline, but only the active
        // row gets the selection background.
        if(selectedNodeBeingRendered || activeNodeBeingRendered) {
            g.setColor(defaultRenderer.getTextNonSelectionColor());
            g.drawRect(fillLoc -1, 1, getWidth()- fillLoc -1, getHeight() - 2);
        }

        super.paint(g);
    }


    /**
      * Return size in pixels.
      * @return size in pixels
      */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        
        if (dim!=null) {
            // widen the label and put the icon with a 3 pixels padding
            // (to make room for the selection rectangle)
            dim= new Dimension(dim.width +3, dim.height);
        }
        return dim;
    }


    /**
     * Only stores the path; rows pick up the change the next time the tree renders them.
     */
    public void setActivePath(TreePath p) {
        activePath = p;
    }


    public void enableSharedNodeAugmentation(boolean b) {
        augmentSharedNodes = b;
    }


    /**
     * Marks a node as shared when the tree's inner model lists more than one parent for it, or
     * else when its count property is above one. If the tree model is not a TreeModelAdapter, or
     * anything else throws, the icon passed in is returned unchanged.
     */
    private Icon decorateIfSharedNode(Icon ic, PBased obj, JTree tree) {
        Icon newIc = ic;
        boolean isShared = false;

        try {
            TreeModelAdapter adapt = (TreeModelAdapter)tree.getModel();
            candle.kjr.util.Tree innerTree = adapt.getTree();

            // If this object has more than one parent
            // we decorate it
            if(innerTree.parentNodeCount(obj, true) > 1) {
                isShared = true;
            }
            else {
                // if the object has a part-of count
                // value greater than one we decorate
                Integer count =  (Integer)obj.getProperty("-1059");
                if(count != null && count.intValue() > 1) {
                    isShared = true;
                }
            }

            if(isShared) {
                Image origImage = null;
                origImage = ((ImageIcon)ic).getImage();

                AugmentedImageIcon augmented = new AugmentedImageIcon(origImage);
                origImage = KfwBundle.getBundle().getImage("KFWe055");
                augmented.setGlyph(AugmentedImageIcon.createGlyph(origImage, 4 , 9));
                newIc = augmented;
            }
        } catch(Exception e) {
            // will simply return the originally passed icon if we get here
        }

        return newIc;
    }


    /**
     * Leaf takes precedence, so an expanded leaf still gets the leaf icon.
     */
    private Icon assignDefaultIcon(boolean leaf, boolean expanded) {
        ImageIcon newIcon;
        if (leaf) {
            newIcon = new ImageIcon(ResImage.getImage("TREELEAF"));
        }
        else if (expanded) {
            newIcon = new ImageIcon(ResImage.getImage("TREEOPEN"));
        }
        else {
            newIcon = new ImageIcon(ResImage.getImage("TREECLOSED"));
        }

        return newIcon;
    }
}
