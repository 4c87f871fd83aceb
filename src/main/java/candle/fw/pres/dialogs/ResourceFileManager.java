package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;

public class ResourceFileManager 
{

static        Unit     unit = null ;

public static final String QUESTION_MARK = "?" ;
public static final String AND_DELIM     = "&" ;

public static final String PATTERN    = "pattern=" ;
public static final String DIRECTORY  = "dir=" ;

public static final String COMMA      = "," ;

  /**
     * Obtains a list of resource files based on the
     * list of resource file types specified.
     * @param     fileTypes      Array of user specified file extensions
     * @return    list of file names
     */

public static Array getFileList(String [] fileTypes) 
{

	// The defaults are: no directory, URL encoding on, no extra entry.
	return getFileList(fileTypes, null, true);

}

    /**
     * Obtains a list of resource files based on the
     * list of resource file types specified.
     * @param     fileTypes      Array of user specified file extensions
     * @param     listAll        directory to list, or null
     * @return    list of file names
     */

public static Array getFileList(String [] fileTypes, String listAll)
{
	return getFileList(fileTypes, listAll, true);

}

    /**
     * Obtains a list of resource files based on the
     * list of resource file types specified.
     * @param     fileTypes      Array of user specified file extensions
     * @param     urlEncode      flag to confirm if the files should be encoded or not
     * @return    list of file names
     */

public static Array getFileList(String [] fileTypes, boolean urlEncode)
{

	return getFileList(fileTypes, null, urlEncode);

}

    /**
     * Obtains a list of resource files based on the
     * list of resource file types specified.
     * @param     fileTypes      Array of user specified file extensions
     * @param     listAll        directory to list, or null
     * @param     urlEncode      flag to confirm if the files should be encoded or not
     * @return    list of file names
     */

public static Array getFileList(String [] fileTypes, String listAll, boolean urlEncode)

{
	return getFileList(fileTypes, listAll, urlEncode, null);
}

    /**
     * Obtains a list of resource files based on the
     * list of resource file types specified.
     * @param     fileTypes      Array of user specified file extensions
     * @param     listAll        directory to list, or null
     * @param     urlEncode      flag to confirm if the files should be encoded or not
     * @param     point          extra file name put first in the list, unless the
     *                           user directory is listed
     * @return    list of file names
     */


public static Array getFileList(String [] fileTypes, String listAll, boolean urlEncode, String point)
{

// When property "-10506" is set, the list comes from a FILE request. Otherwise it is read over
// HTTP from the URL in "-10507".
String webServer=CNPGlobalAppContext.getProperty("-10506");
return	(webServer!=null)?getFileListFromDefaultWebServer(fileTypes,listAll,urlEncode,point):
				getFileListFromOtherWebServer(fileTypes,listAll,urlEncode,point);

}

public static Array getFileListFromOtherWebServer(String [] fileTypes, String listAll, boolean urlEncode, String point)
{

URL url=null;
String webServer=CNPGlobalAppContext.getProperty("-10507");

// Builds "<server>?pattern=ivl,css&dir=res" for types {"ivl","css"} and directory "res". With no
// types, the query starts with "&dir=".
StringBuffer buf = new StringBuffer( ) ;
for(int i =0;i<fileTypes.length;i++ )
	{
	buf.append( fileTypes[i] ) ;
	buf.append( COMMA ) ;
	}

// This drops the comma left after the last type.
if( buf.length( ) > 0 )
	buf.deleteCharAt( buf.length( )-1 ) ;

StringBuffer urlBuf = new StringBuffer( ) ;
urlBuf.append( webServer ) ;
urlBuf.append( QUESTION_MARK ) ;
if( buf.length( ) > 0 ) {
	urlBuf.append( PATTERN ) ;
	urlBuf.append( buf ) ;

}

if( listAll!=null ) {
		urlBuf.append( AND_DELIM ) ;
		urlBuf.append( DIRECTORY ) ;
        urlBuf.append( listAll ) ;
}

Array lstFiles = new Array();

	if( point != null ) {
			// A non-null point needs a non-null listAll. The point entry is left out when the
			// listed directory ends in "user".
			if(!listAll.endsWith("user")) lstFiles.add( point ) ;
		}
// Any failure while opening or reading ends the listing. The entries gathered so far, including
// point, are still returned.
BufferedReader in = null ;
try	{
	url = new URL( urlBuf.toString() ) ;

	in = new BufferedReader( new InputStreamReader( url.openStream( ) ) ) ;

	// The first two lines are skipped
	String inputLine = in.readLine( )  ;
	inputLine = in.readLine( )  ;

	// The third line is read before the loop, so the loop adds it first.
	inputLine = in.readLine( )  ;

	while( inputLine != null ) {
		lstFiles.add( inputLine ) ;

		inputLine = in.readLine( ) ;
	}
} catch( Exception e ) {    
} finally {
	if( in != null ) {
		try {
			in.close( ) ;
		} catch( Exception e ) {
		}
	}
}

return lstFiles;

}

public static Array getFileListFromDefaultWebServer(String [] fileTypes, String listAll, boolean urlEncode, String point)
{

// Request the list of resource files from the server.
//
PBasedRequest req = null;

try {
	req = RequestFactory.makeRequest("FILE",0,
		"FILE", "");

	// The file types go to the server as one array constraint. The encoding constraint is only
	// added when urlEncode is true.
	req.putConstraint("-10501", fileTypes);

	if(listAll!=null)
		req.putConstraint("-10500", listAll);

	if(urlEncode==true)
  		req.putConstraint("-10504", new Boolean(true));

    		req.execute();

  } catch(Exception ex) 
  	{
  		if( req != null ) 
  	{
  			req.cleanup();
  	}
  }

	// Extract the results, if any, performed .
	Object result = null ;
	if(req!=null)
	result = req.getResult() ;

	Array lstFiles = new Array();
	// Same rule as above: point needs a non-null listAll and is skipped for the user directory.
	if(point!=null) 
		if(!listAll.endsWith("user")) lstFiles.add( point ) ;


	if(result!=null &&
		result instanceof PBasedModel)
    	{
		PBasedModel results=(PBasedModel)result;


		// Each entry of "-10503" adds its "-1022" property as a file name. If the sequence is
		// missing, only the point entry remains.
		Sequence resultFiles=(Sequence)results.getProperty("-10503");

		Enumeration elts=null;

		if( resultFiles != null ) {
			elts = resultFiles.elements( );
		}

		if( elts != null ) {
			while( elts.hasMoreElements()) {
				PBased res = (PBased) elts.nextElement( );

				String resName = (String)res.getProperty( "-1022" );
				lstFiles.add( resName ) ;

		}
	}
} //if(result!=null &&

	// The request is cleaned up only after its result has been read.
	if( req != null ) {
		req.cleanup( ) ;
	}

	return lstFiles ;
	}

}
