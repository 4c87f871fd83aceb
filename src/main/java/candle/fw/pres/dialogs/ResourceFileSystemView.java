/*
 * Presents server resource files to a Swing file chooser as a two-level virtual tree: one root
 * built from the base path, plus its "user" subfolder. Listing a folder asks ResourceFileManager
 * for names of the configured types, drops names starting with "$", wraps each name as a MyFile
 * and toggles the chooser's up button. Root checks and root display names are delegated to the
 * platform's default view.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.ResImage;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class ResourceFileSystemView extends FileSystemView
{
static        Unit unit = null ;

public static final String HIDDEN_PREFIX = "$";
public static final String C_DIR = "C:\\";

String  []types     = new String[0];
String  userPath;
String  path;
String specialFileName = null;

FileSystemView origFileSystemView=null;
boolean homeDir;

public ResourceFileSystemView(String[] types, String path) {
	this(types, path, null);
}

public ResourceFileSystemView(String[] types, String path, String specialFileName) {
	super();
	// The platform view is kept for isRoot, root display names and real folder creation.
	origFileSystemView=FileSystemView.getFileSystemView();

	this.types = types;
	this.path = path;
	this.specialFileName = specialFileName;

	// For path "res" this gives "res/user", the second and last level.
	userPath = path + "/" + "user";
}

public String getPath() { 
	return path;
}

public String getUserPath() { 
	return userPath;
}

public File [] getRoots() {
	MyFile [] retfile = new MyFile[1];
	retfile[0] = new MyFile(this, C_DIR, path);
	return retfile;
}

public File getHomeDirectory()  {
	return new MyFile(this, C_DIR, path);  
}

public File getDefaultDirectory() {
	return getHomeDirectory();
}

/**
 * Every folder's parent is the home root, so going up from the user folder lands at the root.
 */
public File getParentDirectory(File dir) {
	return getHomeDirectory();
}

public String getSystemDisplayName(File f) {
	if( isFileSystemRoot( f ) ) {
		return origFileSystemView.getSystemDisplayName( f );
	} else {
		return f.getName( );
	}
}

    public Icon getSystemIcon(File f)
    	{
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
	 return null;

	}

public boolean isRoot(File f) {
	return origFileSystemView.isRoot( f );
}

public File [] getFiles(File dir, boolean useFileHiding) {

Array lstFiles=new Array();

// File.equals compares pathnames, so only a file built from C: and path matches; any other folder
// is listed as the user folder.
if (dir.equals(getHomeDirectory()))
	{
      // specialFileName goes in as an extra entry placed first; ResourceFileManager leaves it out
      // when the listed directory ends in "user".
      lstFiles = ResourceFileManager.getFileList(types, path, true, specialFileName);
	ResourceFileChooser.setUpButtonEnabled(false);

      }
else  {
	lstFiles = ResourceFileManager.getFileList(types, userPath, true, specialFileName);
	ResourceFileChooser.setUpButtonEnabled(true);
      }

Array lstFilesCopy= new Array();
Enumeration elts=lstFiles.elements();
if( elts != null )
	{
	while( elts.hasMoreElements( ) ) 
		{
		String  resName = (String) elts.nextElement( );
		if(!isHiddenFile(resName)) lstFilesCopy.add( resName ) ;
		}
	}

File retfiles[] =  new MyFile[lstFilesCopy.size()];

	for (int count =0; count < lstFilesCopy.size(); count++) {
		// Each entry keeps the bare server name as fileName, so an entry named "user" becomes a
		// folder while a name such as "a.css" is a file.
		retfiles[count] = new MyFile(this, dir, lstFilesCopy.at(count).toString());
	}
    return retfiles;
}

    // Returns true if the given file is a hidden file
public boolean   isHiddenFile( File f ) {
		return isHiddenFile(f.toString());
	}

  // Returns true if the given file is a hidden file
  public boolean   isHiddenFile( String f ) {

  return f.startsWith(HIDDEN_PREFIX) ;

}

/**
 * A name typed in the chooser is made a MyFile too, so that it answers whether it names a folder.
 */
public File createFileObject(File dir, String filename) {
	return new MyFile(this, dir, filename);
}

public File createNewFolder(File f)
	throws IOException {
	// The folder is created on the local disk by the platform view, then wrapped so it follows the
	// name-based rules.
	MyFile mf = new MyFile(this, origFileSystemView.createNewFolder(f).getPath());
	return mf;
}

public static class MyFile extends File
{
private final ResourceFileSystemView view;

String fileName=null;

public MyFile(ResourceFileSystemView view, String pathname) {
	super(pathname);
	this.view = view;
	fileName=pathname;
}

  	public MyFile(ResourceFileSystemView view, String parent, String child) {
  		super(parent, child);
		this.view = view;
		fileName=child;
	}

  	public MyFile(ResourceFileSystemView view, File parent, String child) {
  		super(parent, child);
		this.view = view;
		fileName=child;
	}

  	//prevents from user changing the dir
  	public boolean isDirectory() {
		// Same name rule as the chooser's MyFile, but it reads the base path directly from the
		// view.
		if(!(fileName.endsWith("user") ||
		 fileName.endsWith(view.path)))
			return false;
		return true;
	}

  	public boolean isFile() {
		if(!isDirectory())
			return true;
		return false;
	}

      	public File getCanonicalFile() {
		// Returns itself, and exists reports true, so the chooser never checks server names
		// against the local disk.
		return this;
	}

	public boolean exists() {
		return true;
	}
}
}
