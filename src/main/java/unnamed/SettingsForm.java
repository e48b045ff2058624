/*
 * Settings screen and persistent store for the connection parameters. The values live in public
 * static fields that ClientForm reads. loadSettings() fills them from the application properties
 * and then from the RMS store "RemotePCDB"; it must run before the constructor, which copies the
 * statics into its fields. Connect copies the fields back into the statics, checks them, rewrites
 * the store and shows a new ClientForm, whose connect starts on a separate thread. Each record is
 * a "KEY value" string, and a Hashtable mirrors the records in memory.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SettingsForm extends Form implements CommandListener  
{
    /**
     * 1 selects the Turkish labels and 0 the English ones; the value is also the index in the
     * language choice ("English", "Turkce").
     */
    public static int language = 1;
    /**
     * Index in the connection choice: 0 is GPRS, 1 is BlueTooth.
     */
    public static int connectionType = 0;
    public static String serverUrl = "";
    public static String port = "";
    public static String userName = "";
    public static String password = "";
    /**
     * Set by loadSettings() to true when the store held no records.
     */
    public static boolean firstRun = true;
    
    /**
     * Created by loadSettings(); persistSettings() needs both it and store to exist, so
     * loadSettings() must run first.
     */
    public static Hashtable settings = null;
    
    Command exitCommand;
    Command connectCommand;
    Command aboutCommand;
    Display display;
    RemotePC midlet;
    TextField serverUrlField;
    TextField portField;
    TextField userNameField;
    TextField passwordField;
    ChoiceGroup languageChoice;
    ChoiceGroup connectionChoice;
    
    /**
     * Opened by loadSettings() and kept open for later rewrites.
     */
    static RecordStore store;
    
    /**
     * Both entries are null, one per choice, so the choices show without images.
     */
    Image[] icons = new Image[2];
    /**
     * Saved and loaded under the key CHECK.
     */
    public static String checkValue = "";
    
    ClientForm session;
    
    public SettingsForm(Display display, RemotePC midlet)
    {
        super("RemotePC by Alex Doe");
        // The ticker shows the title three times, separated by three spaces.
        super.setTicker(new Ticker(super.getTitle() + "   " + 
                super.getTitle() + "   " + super.getTitle()));
        this.display = display;
        this.midlet = midlet;
        this.languageChoice = new ChoiceGroup((language == 1)? "Dil: " : "Language: ",
                ChoiceGroup.EXCLUSIVE, new String[]{"English", "Turkce"}, this.icons);
        // setSelectedIndex() throws IndexOutOfBoundsException unless language is 0 or 1, so a
        // stored LANG must stay in that range; the same holds for connectionType below.
        this.languageChoice.setSelectedIndex(language, true);
        this.connectionChoice = new ChoiceGroup((language == 1)? "Baglanti: " : "Connection: ",
                ChoiceGroup.EXCLUSIVE, new String[]{"GPRS", "BlueTooth"}, this.icons);
        this.connectionChoice.setSelectedIndex(connectionType, true);
        this.serverUrlField =  new TextField("Server URL: ", serverUrl, 50, TextField.URL);
        // Numeric field of at most five digits.
        this.portField =  new TextField("Server Port: ", port, 5, TextField.NUMERIC);
        this.userNameField =  new TextField((language == 1)? "Kullanaci Adi: " : "User Name: ", 
                userName, 20, TextField.ANY);
        this.passwordField =  new TextField((language == 1)? "Sifre: " : "Password: ", 
                password, 20, TextField.PASSWORD);
        // Exit has type BACK, so the device may place it on its back key.
        exitCommand = new Command((language == 1)? "Cikis" : "Exit", Command.BACK, 1);
        connectCommand = new Command((language == 1)? "Baglan" : "Connect", Command.OK, 2);
        aboutCommand = new Command((language == 1)? "Hakkinda." : "About", Command.OK, 10);
        super.append(this.serverUrlField);
        super.append(this.portField);
        super.append(this.userNameField);
        super.append(this.passwordField);
        super.append(this.connectionChoice);
        super.append(this.languageChoice);
        super.addCommand(this.aboutCommand);
        super.addCommand(this.exitCommand);
        super.addCommand(this.connectCommand);
        super.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable disp) 
    {
        if(c == this.exitCommand)
        {
            this.midlet.destroyApp(false);
        }
        else if(c == this.aboutCommand)
        {
            Alert alert = new Alert("Info", 
                    "Coded by Alex Doe\nalex@remote-app.example\nwww.remote-app.example", null, 
                    AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        else if(c == this.connectCommand)
        {
            // handle connect.
            this.serverUrl = this.serverUrlField.getString().trim();
            // Field values are copied into the statics first; ClientForm and persistSettings()
            // read them from there.
            this.port = this.portField.getString().trim();
            this.language = this.languageChoice.getSelectedIndex();
            this.connectionType = this.connectionChoice.getSelectedIndex();
            this.userName = this.userNameField.getString().trim();
            this.password = this.passwordField.getString().trim();
            
            Alert alert = new Alert((language == 1)? "Bilgi" : "Information", "", null,
                    AlertType.INFO);
            // The alert closes itself after 3000 ms.
            alert.setTimeout(3000);
            
            // All four text fields are required; values were trimmed, so input of only spaces
            // counts as empty.
            if(this.serverUrl.length() == 0 || this.port.length() == 0 ||
                    this.userName.length() == 0 || this.password.length() == 0)
            {
                // The alert returns to this form; setString() after setCurrent() still updates the
                // alert on screen.
                display.setCurrent(alert, this);
                alert.setString((language == 1)? "L\u00fctfen gerekli t\u00fcm alanlar? doldurun!" : 
                    "Please fill all required areas.");
                return;
            }
            
            try
            {
                // Saving comes first; if it throws, no session is created and the error alert is
                // shown instead.
                persistSettings();
                this.session = new ClientForm(this.display, this, this.midlet);
                this.display.setCurrent(this.session);
                // startConnect() only starts the session's worker thread, so this extra thread
                // ends right away.
                new Thread()
                {
                    public void run()
                    {
                        SettingsForm.this.session.startConnect();
                    }
                }.start();
                
                
            }
            catch(Exception ex)
            {
                 alert.setString((language == 1)?
                    "Degisiklikler kaydedilemedi! Bir hata olustu! Hata: " + ex :
                    "Changes are not saved! There is an error. Error is: " + ex);
                 ex.printStackTrace();
                 display.setCurrent(alert, this);
            }
        }
    }

    public void disconnectSession()
    {
         // Null until the first successful Connect.
         if(this.session != null)
         {
            this.session.disconnect();
         }
    }
    
    /**
     * Save the settings to the persistent store.
     */
    public static void saveSettings()
    {
        try
        {
            // Same as persistSettings() but ignores any failure.
            persistSettings();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Put the current settings into the cache and rewrite the persistent store.
     * @throws java.lang.Exception If a record could not be saved.
     */
    public static void persistSettings() throws Exception 
    {
         // The cache is updated first; the store is then emptied and rewritten with seven records.
         settings.put("CHECK", checkValue);
         settings.put("PASSWORD", password);
         settings.put("USERNAME", userName);
         settings.put("PORT", port);
         settings.put("THEURL", serverUrl);
         settings.put("LANG", "" + language);
         settings.put("CONNECTION", "" + connectionType);

         RecordEnumeration enumeration = store.enumerateRecords(null,
                                            null, false);
         // Every existing record is deleted; a failed delete is logged and skipped.
         while(enumeration.hasNextElement())
         {
             try
             {
                 store.deleteRecord(enumeration.nextRecordId());
             }
             catch(Exception _ex)
             {
                 _ex.printStackTrace();
             }
         }
         // Each record is attempted even when an earlier one failed, and only the last failure is
         // thrown; for example, if PASSWORD and PORT both fail, PORT's exception is rethrown.
         Exception ex = null;     

         try
         {
            addRecord("CHECK", checkValue);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }

         try
         {
            addRecord("PASSWORD", password);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }
         try
         {
            addRecord("USERNAME", userName);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }
         try
         {
            addRecord("PORT", port);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }
         try
         {
            addRecord("THEURL", serverUrl);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }
         try
         {
            addRecord("LANG", "" + language);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }
         try
         {
            addRecord("CONNECTION", "" + connectionType);
         }
         catch(Exception ex2)
         {
            ex = ex2;
         }

         if(ex != null)
         {
             throw ex;
         }
    }

    /**
     * Add a record to persistent store.
     * @param key The key to identify the value.
     * @param value The value of the key.
     */
    public static void addRecord(String key, String value) throws Exception 
    {
        // For example, key PORT with value "8000" is stored as the bytes of "PORT 8000", in the
        // platform default encoding.
        String strValue = key + " " + value;
        byte[] byteValue = strValue.getBytes();
        store.addRecord(byteValue, 0, byteValue.length);
    }
    
    /**
     * Get a setting from cache.
     * @param key The key of the setting to get.
     * @return The setting Value.
     */
    public static String getSetting(String key)
    {
        Object value = settings.get(key);
        if(value == null)
        {
            // A missing key yields an empty string, never null.
            return "";
        }
        else
        {
            return (String)value;
        }
    }
    
    /**
     * Load the application settings from a cache.
     */
    public static void loadSettings(RemotePC midlet)
    {
        if(settings == null)
        {
            // Created once; later calls reuse and add to the same table.
            settings = new Hashtable();
        }
        
        // load these from manifest
        if(midlet != null)
        {
            // Application properties give the first values; a non-empty store overwrites them
            // below.
            String value = midlet.getAppProperty("ServerUrl");
            if(value != null)
            {
                serverUrl = value;
            }
            value = midlet.getAppProperty("Port");
            if(value != null)
            {
                port = value;
            }
        }

       // open rms
       try
       {
           // Passing true creates the store if it does not exist.
           store = RecordStore.openRecordStore("RemotePCDB", true);
              System.out.println("Records: " + store.getNumRecords());
           // With no MIDlet the store is only opened and nothing is loaded.
           if(midlet == null)
           { 
               return;
           }
           firstRun = (store.getNumRecords() == 0);

           // On a first run the property defaults are kept, because there is nothing to load.
           if(firstRun)
           {
               return;
           }
       }
       catch(Exception ex)
       {
           ex.printStackTrace();
       }
       // Load the settings.
       try
       {
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while(enumeration.hasNextElement())
            {
                try
                {
                    String val = new String(enumeration.nextRecord());
                    // Splits at the first space, so a value may itself contain spaces, as in
                    // "THEURL my host". A record without a space makes substring() throw, and that
                    // record alone is skipped.
                    int spaceIndex = val.indexOf(' ');
                    String key = val.substring(0, spaceIndex);
                    String value = val.substring(spaceIndex + 1);
                    settings.put(key, value);
                }
                catch(Exception _ex)
                {
                    _ex.printStackTrace();
                }
            }

            System.out.println("E:" + enumeration.numRecords());
            System.out.println("S:" + settings.size());

            // Stored values replace the property defaults; a key missing from the store becomes an
            // empty string even if a property had set it.
            checkValue = getSetting("CHECK");
            password = getSetting("PASSWORD");
            userName = getSetting("USERNAME");
            port = getSetting("PORT");
            serverUrl = getSetting("THEURL");
            try
            {
                // An unparsable LANG keeps the previous value, which is 1 by default; CONNECTION
                // below behaves the same way.
                language = Integer.parseInt(getSetting("LANG"));
            }
            catch(Exception exP)
            {
            }
            try
            {
                connectionType = Integer.parseInt(getSetting("CONNECTION"));
            }
            catch(Exception exP)
            {
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Close the record store.
     */
    public static void closeStore()
    {
        try
        {
            // Requires loadSettings() to have opened the store; a failure is only printed.
            store.closeRecordStore();
        }
        catch(Exception ex2)
        {
            ex2.printStackTrace();
        }
        
    }
    
    /**
     * Delete the record store.
     */
    public static void deleteStore()
    {
        // The store is closed first because RMS will not delete a record store that is still open.
        closeStore();
        try
        {
            RecordStore.deleteRecordStore("RemotePCDB");
        }
        catch(Exception ex2)
        {
            ex2.printStackTrace();
        }
        System.gc();
    }
    
}
