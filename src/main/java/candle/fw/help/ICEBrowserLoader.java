package candle.fw.help;

import candle.fw.pres.dialogs.ICEBrowserDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpLoader;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

/**
 * <p> ICEBrowserLoader implementation; creates and invokes the ICE Help Browser.
 * </p>
 */

public class ICEBrowserLoader implements HelpLoader, KfwIds
{
    
    private Bundle bundle = KfwBundle.getBundle();
    
    /** <p>Create the ICE Help Browser instance used to display the requested
     * help topic.  Restrict it to a single instance. </p>
     * 
     * @param loc ResourceBundle key which indicates the specific help topic
     *            to be displayed
     * 
     * @param param parameter which was defined along with the help category
     *              (not used by this HelpLoader implementation)
     */
    
    public void loadTopic(String loc, String param) 
    {
        // The dialog lives in a static field, so every loader shares one browser. The first call
        // creates it and registers it with SingletonManager; later calls reuse it. activate shows
        // it once (the dialog is modal, so showing it before would show it twice).
        if ( browser==null ) 
        {
            browser = new ICEBrowserDialog( bundle.getString( "KFW011" ), loc );
            SingletonManager.add( browser );
        }
        else
        {
            // An existing browser is pointed at the new topic instead of opening a second window.
            browser.gotoLocation( loc );
        }
        
        browser.activate();
    }
    
    static Unit unit = null;
    /** 
     * <p>Create the ICE Help Browser instance used to display the requested
     * help topic.  Do not restrict it to a single instance.</p>
     *
     * @param loc ResourceBundle key which indicates the specific help topic
     * to be displayed
     * @param param parameter which was defined along with the help category
     * (not used by this HelpLoader implementation)
     * @param argument not used by this HelpLoader implementation
     */
    public void loadTopic( String loc, String param, String argument )
    {
        // A new dialog is built on every call and replaces the shared field, so a later
        // two-argument call reuses this newest dialog. It is not registered with SingletonManager.
        browser = new ICEBrowserDialog( bundle.getString( "KFW011" ), loc );
        browser.show();
        
    }
    

    
    static public ICEBrowserDialog browser = null;
    
}
