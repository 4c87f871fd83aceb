/*
 * Shows a Swing file chooser, in files-only mode, over server resource files supplied by a
 * ResourceFileSystemView. Each time a UI is installed, the chooser walks its component tree and
 * matches controls by tooltip text. It hides the new-folder, home, list and details buttons,
 * disables combo boxes, and keeps the up-one-level button in a static field that the view enables
 * or disables. The nested file view picks icons by extension, and MyFile decides by name alone
 * whether it is a folder.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.ResImage;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.ComponentUI;

public class ResourceFileChooser extends JFileChooser
{

static        Unit unit       = null ;

ResourceFileSystemView fsv=null;
private boolean homeDir=false;
/**
 * Shared by every chooser instance, so the chooser customized last owns it; setUpButtonEnabled
 * does nothing until one has been customized.
 */
private static JButton upButton = null;

public ResourceFileChooser(FileSystemView fileSystemView, String title) {
		this(fileSystemView, title, true);
		}

public ResourceFileChooser(FileSystemView fileSystemView, String title, boolean homeDir) {
	super(fileSystemView);
	// The cast makes any view other than ResourceFileSystemView fail here; fsv is read later by
	// MyFile.isDirectory to recognize the base path.
	this.fsv = (ResourceFileSystemView) fileSystemView ;
        setDialogTitle(title);
        setFileView(new myFileView(this));
	this.homeDir=homeDir;
	setFileSelectionMode(JFileChooser.FILES_ONLY);
	// Without homeDir the chooser opens in the user folder: with path "res", userPath is
	// "res/user", whose name ends in "user" and so counts as a directory.
	if(!homeDir)
		{
		ResourceFileChooser.MyFile file = new MyFile(this, "C:\\", ( ( ResourceFileSystemView ) fileSystemView ).getUserPath() );
		this.setCurrentDirectory(file);
		}
        }

protected void setUI  ( ComponentUI newUI ) {
	// Runs each time a UI is installed, so the tweaks below are applied again to the new
	// components after a look-and-feel change.
	super.setUI( newUI ) ;

	// Customize the UI for this component:
	//
	customizeUI( this ) ;
	}

/**
 * Buttons are found by tooltip text, so a look and feel or locale with other tooltips leaves them
 * untouched; recursion reaches nested panels because every Swing component is a Container.
 */
private void customizeUI( Container container )
{
	String            tip   = null ;
	JButton           button = null ;
	JToggleButton     tButton = null ;
	JComboBox         comboBox = null ;
	Container         subContainer = null ;
	Component         component    = null ;

	int componentCount = container.getComponentCount( ) ;
	// iterate over the components in this container
	for( int iNdx=0 ; iNdx < componentCount ; iNdx++ )
	{
		component = container.getComponent( iNdx ) ;
		if( component instanceof JButton )
		{
			button = ( JButton ) component ;
			tip = button.getToolTipText( ) ;
			if( tip != null )
			{
				if( tip.equals( "Up One Level" ) )
				{

					upButton = button;
					upButton.setIcon( new ImageIcon( ResImage.getImage( "UP_ONE_LEVEL_ICON" ) ) );
					}

				else if( tip.equals( "Create New Folder" ) )
				{
					// We don't want users to create folders so hide this button
					button.setVisible( false ) ;
					}

				else if( tip.equals( "Home" ) ) {
				// We don't want to display the user's home dir .
				button.setVisible( false ) ;
					}

			}
			} // if( component instanceof JButton )

		// Hide the List and Details view toggle buttons
		if( component instanceof JToggleButton )
		{
			tButton = ( JToggleButton ) component ;
			tip = tButton.getToolTipText( ) ;
			if( tip != null )
			{
				if( tip.equals( "List" ) )
				{
					tButton.setVisible( false ) ;
					}
				else if( tip.equals( "Details" ) )
				{
					tButton.setVisible( false );
					} // if( tip.equals( "List" ) )
			} // if( tip != null )
			} // if( component instanceof JToggleButton )

		if( component instanceof JComboBox )
		{
			comboBox = ( JComboBox ) component ;
			comboBox.setEnabled( false ) ;
			}

		// If this component is itself a sub container call this method again.
		//
		boolean isContainer = component instanceof Container ;
		if( isContainer )
		{
			subContainer = ( Container ) component ;
			customizeUI( subContainer ) ;
			}
		} // for( int iNdx=0 ; iNdx < componentCount ; iNdx++ )
} // end customizeUI

public void approveSelection() 
	{
	// The user directory itself can't be chosen
	//
    if ((getSelectedFile().toString()).endsWith("user")) return;
    super.approveSelection();
	}

    /**
     * Called by ResourceFileSystemView.getFiles, which disables the button while the home root is
     * listed and enables it inside the user folder.
     */
    public static void setUpButtonEnabled(boolean enable)
    	{
    	if (upButton!=null)
    		upButton.setEnabled(enable);
    	}


public static class myFileView extends FileView
{
private final ResourceFileChooser chooser;

// Constructor
public myFileView(ResourceFileChooser chooser) {
        this.chooser = chooser;
        }

// Icon to be displayed based on the type of file.
public Icon getIcon(File f)
        {
        // Checked in order: known extensions first, then a name containing "<" gets a blank icon,
        // then a name without a dot shows as a folder; null leaves the icon to the UI.
        if (f.toString().toLowerCase().endsWith(".ivl"))
            return new ImageIcon(ResImage.getImage("MAP_FILE_ICON"));
        if (f.toString().toLowerCase().endsWith(".css"))
            return new ImageIcon(ResImage.getImage("STYLE_FILE_ICON"));
        if (f.toString().toLowerCase().endsWith(".png") || f.toString().toLowerCase().endsWith(".gif") || f.toString().toLowerCase().endsWith(".jpg"))
            return new ImageIcon(ResImage.getImage("BACKGROUND_FILE_ICON"));
        if (f.toString().toLowerCase().endsWith(".au") || f.toString().toLowerCase().endsWith(".wav") )
            return new ImageIcon(ResImage.getImage("SOUND_FILE_ICON"));
	 if (f.toString().indexOf("<")>=0)
	 	return new ImageIcon(ResImage.getImage("BLANK"));
        if (f.toString().indexOf(".")<0)
            return new ImageIcon(ResImage.getImage("FOLDER"));
        return  null;
        }
public Boolean isTraversable(File f)
	{
        // Only paths ending in "user" are forced traversable; returning null lets the file system
        // view decide.
        if ((new MyFile(chooser,f.toString())).toString().toLowerCase().endsWith("user"))
    	    return new Boolean(true);
  	return null;
  	}
}

public static class MyFile extends File
{
private final ResourceFileChooser chooser;

/**
 * Holds the whole path for the one-argument constructor, or only the child name otherwise;
 * isDirectory tests this text, not the disk.
 */
String fileName=null;

    			public MyFile(ResourceFileChooser chooser, String pathname) {
      				super(pathname);
				this.chooser = chooser;
        		fileName=pathname;
      				}

      		public MyFile(ResourceFileChooser chooser, String parent, String child) {
      				super(parent, child);
				this.chooser = chooser;
        		fileName=child;
      				}

      		public MyFile(ResourceFileChooser chooser, File parent, String child) {
      				super(parent, child);
				this.chooser = chooser;
        		fileName=child;
      				}

      		//prevents from user changing the dir
      		public boolean isDirectory() 
				{
                                // A file is a folder only if its name ends in "user" or in the
                                // view's base path.
                                if(!(fileName.toString().endsWith("user") ||
				     fileName.endsWith(chooser.fsv.getPath())))
					return false;
				return true;
				}

    	    public boolean isFile() 
				{
				if(!isDirectory())
					return true;
				return false;
				}

      		public File getCanonicalFile() 
			{
			// No disk access: the canonical form is the file itself, and every file reports that
			// it exists, so server names with no local file still show and can be selected.
			return this;
			}

			public boolean exists() 
			{
			return true;
			}
  }

}
