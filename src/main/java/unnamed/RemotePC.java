/*
 * MIDlet entry point. The first startApp() loads the settings and shows SettingsForm; on later
 * resumes display is already set, so nothing happens. destroyApp() ends any live session before
 * notifyDestroyed().
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RemotePC extends MIDlet 
{
    Display display;
    SettingsForm settingsForm;
         
    protected void startApp() 
    {
        if(this.display == null)
        {
           SettingsForm.loadSettings(this);
           this.display = Display.getDisplay(this);
           this.settingsForm = new SettingsForm(this.display, this);
           this.display.setCurrent(this.settingsForm);
        }
    }

    protected void pauseApp() 
    {
        
    }

    protected void destroyApp(boolean unconditional) 
    {
        if(this.settingsForm != null)
        {
            // Closes the session socket, if one exists, before exit.
            this.settingsForm.disconnectSession();
        }
        // exit
        display = null;
        settingsForm = null;
        notifyDestroyed();
    }
}
