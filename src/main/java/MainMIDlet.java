import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point. The static fields keep their values for the life of the process.
 * isStartInstanceRunning makes sure the start advertisement is requested only once.
 */
public class MainMIDlet extends MIDlet 
{
	// -------------------
	// -- Variables ------
	// -------------------
	
	// singleton instance
    public static MainMIDlet instance;

    // main screen
    public static ShoppingCanvas screen = null;

    // configuration passed to the advertisement
    static Hashtable vservConfigHashTable;

    // set once the start advertisement has been requested
    static boolean isStartInstanceRunning;
	
	// --------------------------------------------------------
	
	public void VSERV_BCI_orgApp_Start_000()
	{
		// instance must be set before VSERV_BCI_orgApp_Start_001 or showEndAd runs, because both
		// read MainMIDlet.instance. startApp never assigns it.
		instance = this;
	}
	
	// --------------------------------------------------------
	
	/**
	* Called when application is started
	*/
	protected void startApp() 
	{

		//If a start instance is running
        if(isStartInstanceRunning)
        {
            // Already started: just show the screen again.
            VSERV_BCI_orgApp_Start_001();
            return;
        }
        
        // This flag is set before the advertisement is built. A later startApp call, such as on
        // resume after pauseApp, then only shows the screen again.
        isStartInstanceRunning = true;
		
		//Instantiate Start Advertisment
		vservConfigHashTable = new Hashtable();
        
        // Selection between "start/both/end"
        vservConfigHashTable.put("showAt", "both");
        // The start path sets only the _start keys, and showEnd sets only the _end keys.
        vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
        vservConfigHashTable.put("categoryId", "33");
        vservConfigHashTable.put("viewMandatory_start", "true");
        VSERV_BCI_CLASS_000 advertismentInstance = new VSERV_BCI_CLASS_000(this, vservConfigHashTable);
        advertismentInstance.showAtStart();
        
    }
   
    // --------------------------------------------------------
   
	/**
	* Called when application is paused
	*/
	public void pauseApp() 
	{
	}
   
    // --------------------------------------------------------
   
	/**
	* When the user quits the application
	*/
	public void destroyApp(boolean unconditional) 
	{
		// ends the worker thread of the screen
		ShoppingCanvas.exited = true;
	}

	// --------------------------------------------------------
   
	/**
	* Show the main screen
	*/
    public void VSERV_BCI_orgApp_Start_001()
    {
        // The canvas is created once on the first call. Later calls show the same ShoppingCanvas
        // again.
        if( screen == null )
        {
            screen = new ShoppingCanvas();
        }
        Display.getDisplay( MainMIDlet.instance ).setCurrent( screen );
    }

    // --------------------------------------------------------
    
	/**
	 * Call an end-of-application advertisement
	 */
	public static void showEndAd()
	{
		// Destroy the application first
        MainMIDlet.instance.destroyApp(true);
        
        //Instantiate End Advertisment
		vservConfigHashTable = new Hashtable();
        
        // Selection between
        // "start/both/end"
        vservConfigHashTable.put("showAt", "both");
        vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
        vservConfigHashTable.put("categoryId", "33");
        vservConfigHashTable.put("viewMandatory_end", "true");
        // instance is dereferenced by the destroyApp call above, so it must already be non-null
        // here.
        VSERV_BCI_CLASS_000 advertismentInstance = new VSERV_BCI_CLASS_000(MainMIDlet.instance, vservConfigHashTable);
        advertismentInstance.showAtEnd();
        
        
	}
	
	// --------------------------------------------------------
        
}
