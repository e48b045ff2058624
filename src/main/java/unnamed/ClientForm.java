/*
 * Connection screen for a remote session. It owns one NetConnection built from SettingsForm's
 * static host and port, and it is that connection's listener. Connecting runs on a worker thread
 * that opens the socket, queues the login and the screen size, and then updates the status text
 * and the menu. Menu commands enqueue protocol tokens on the writer thread. Replies arrive on the
 * reader thread through onMessage, which reads any extra lines or image bytes directly from the
 * stream. Labels are Turkish when SettingsForm.language is 1 and English otherwise.
 */
package unnamed;

import app.net.ConnectionListener;
import app.net.NetConnection;
import app.util.CanvasUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class ClientForm extends Form implements CommandListener, ConnectionListener, Runnable
{
    Command exitCommand;
    Command disconnectCommand;
    Command connectCommand;
    Command backCommand;
    Command screenshotCommand;
    Command shutdownCommand;
    Command restartCommand;
    Command aboutCommand;
    Display display;
    Displayable previous;
    RemotePC midlet;
    /**
     * Created once per form and reused for every connect and disconnect; its isConnected() decides
     * which commands the menu shows.
     */
    NetConnection connection;
    StringItem statusItem;
    /**
     * Non-null while a connect attempt runs; startConnect() uses this to ignore repeated requests.
     */
    Thread worker;
    ImageItem screenImage;
    public ClientForm(Display display, Displayable previous, RemotePC midlet)
    {
        super("");
        this.display = display;
        this.previous = previous;
        this.midlet = midlet;
        
        // Null context and false serverSocket select plain client mode.
        this.connection = new NetConnection(SettingsForm.serverUrl,
                SettingsForm.port, this, null, false);
        
        exitCommand = new Command(SettingsForm.language == 1? "Cikis" : "Exit",
                Command.EXIT,1);
        disconnectCommand = new Command(SettingsForm.language == 1? "Baglantiyi Kes" :
                "Disconnect", Command.OK, 2);
        connectCommand = new Command(SettingsForm.language == 1? "Baglan" :
                "Connect", Command.OK, 2);
        
        backCommand = new Command(SettingsForm.language == 1? "Geri" : "Back",
                Command.BACK, 1);
        screenshotCommand = new Command(SettingsForm.language == 1? "Masaustunu Gor":
            "Screenshot", Command.OK, 3);
        shutdownCommand = new Command(SettingsForm.language == 1? "Bilg. Kapat":
            "Shutdown Comp.", Command.OK, 4);
        restartCommand = new Command(SettingsForm.language == 1? "Bilg. Yeniden Bas.":
            "Restart Comp.", Command.OK, 5);
        aboutCommand = new Command(SettingsForm.language == 1? "Hakkinda.":"About",
            Command.OK, 10);
        
        
        statusItem = new StringItem((SettingsForm.language == 1) ? "Durum:" :
                "Status:", (SettingsForm.language == 1) ? "Bagli Degil" : 
                "Not Connected");
        super.append(statusItem);
        
        screenImage = new ImageItem("", null, ImageItem.LAYOUT_DEFAULT, "");
        super.append(screenImage);
        
        super.addCommand(this.exitCommand);
        super.addCommand(this.backCommand);
        super.addCommand(this.aboutCommand);
        // Only the connect, exit, back and about commands appear at first; updateStatus() adds the
        // session commands once connected.
        super.addCommand(connectCommand);
        
        super.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable disp) 
    {
        if(c == exitCommand)
        {
            this.midlet.destroyApp(false);
        }
        else if(c == disconnectCommand)
        {
            disconnect();
        }
        else if(c == connectCommand)
        {
            startConnect();
        }
        else if(c == screenshotCommand)
        {
            // The writer exists only after a successful open(), and updateStatus() shows this and
            // the next two commands only while connected.
            this.connection.writer.enqueue("$sni\n");
        }
        else if(c == shutdownCommand)
        {
            this.connection.writer.enqueue("$sht\n");
        }
        else if(c == restartCommand)
        {
            this.connection.writer.enqueue("$res\n");
        }
        else if(c == aboutCommand)
        {
            Alert alert = new Alert("Info", 
                    "Coded by Alex Doe\nalex@remote-app.example\nwww.remote-app.example", null, 
                    AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        else if(c == backCommand)
        {
            // Disconnects before returning, so the previous screen never leaves a live socket
            // behind.
            this.disconnect();
            this.display.setCurrent(this.previous);
        }
    }
    
    public void startConnect()
    {
        // With two quick Connect presses, the second sees a worker still set and does nothing.
        if(this.worker == null)
        {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }
    
    public void run()
    {
        this.connectSession();
        // Cleared when the attempt finishes, whether it succeeded or failed, so Connect can be
        // pressed again.
        this.worker = null;
    }
    
    public void disconnect()
    {
        String errMsg = "";
        try
        {
            if(this.connection.isConnected())
            {
                // In client mode stop() sends "$ext", closes the streams and signals both threads
                // to stop.
                connection.stop();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            errMsg += "\n" + ex.toString();
        }
        // append false replaces the status text instead of adding to it.
        this.updateStatus(errMsg, false);
    }
    
    /**
     * Synchronized because the UI thread (disconnect), the worker (connectSession) and the reader
     * thread (onClosed) all call it.
     */
    private synchronized void updateStatus(String errMsg, boolean append)
    {
        // The menu is swapped as a whole; adding a command that is already present has no effect
        // on a Form.
        if(this.connection.isConnected())
        {
            statusItem.setText((SettingsForm.language == 1) ? 
                "Bagli." : "Connected.");
            super.addCommand(this.disconnectCommand);
            super.addCommand(this.shutdownCommand);
            super.addCommand(this.screenshotCommand);
            super.addCommand(this.restartCommand);
            super.removeCommand(this.connectCommand);
        }
        else
        {
            if(append)
            {
                // Keeps the last server text; for example, "Logged in." becomes "Logged in.  Not
                // Connected.".
                statusItem.setText(statusItem.getText() + "  " + ((SettingsForm.language == 1) ? 
                    "Bagli Degil." + errMsg : "Not Connected." + errMsg));
            }
            else
            {
                statusItem.setText((SettingsForm.language == 1) ? 
                    "Bagli Degil." + errMsg : "Not Connected." + errMsg);
            }
            super.addCommand(this.connectCommand);
            super.removeCommand(this.disconnectCommand);
            super.removeCommand(this.screenshotCommand);
            super.removeCommand(this.shutdownCommand);
            super.removeCommand(this.restartCommand);
        }
        
    }
    
    public void connectSession()
    {
        this.statusItem.setText((SettingsForm.language == 1) ? 
            "Baglaniyor..." : "Connecting...");
        String errMsg = "";
        try
        {
            // Failures are caught and their text is shown under the status after a newline.
            this.connection.open();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            errMsg += "\n" + ex.toString();
        }
        // The login goes out as three lines, "$lg", the user name and the password. It is queued
        // first, so it is written before the screen size, which a 240x320 screen sends as
        // "$sc\n240\n320\n".
        if(this.connection.isConnected())
        {
            // enqueue login request.
            this.connection.writer.enqueue("$lg\n" + SettingsForm.userName
                    + "\n" + SettingsForm.password + "\n");
            // enqueue screen dimensions.
            this.connection.writer.enqueue("$sc\n" + CanvasUtil.screenWidth() +
                    "\n" + CanvasUtil.screenHeight() + "\n");
        }
        
        // Runs even after a failed open(), so the status shows "Not Connected." with the error.
        this.updateStatus(errMsg, false);        
        
    }
    
    public void onWriteError(String message) 
    {
        
    }
    
    /**
     * Called on the reader thread when the server closes the stream; any error from stop() is
     * ignored, and the status is still updated.
     */
    public void onClosed() 
    {
        try
        {
            this.connection.stop();
        }
        catch(Exception e)
        {
        }
        // append true keeps the last message, such as a login error, visible next to the
        // disconnected state.
        this.updateStatus("",true);
    }
    
    /**
     * Reused image buffer that only grows; it may be longer than the current image.
     */
    byte[] imageBytes;
    
    /**
     * Runs on the reader thread with the header line. Any lines or bytes read here are consumed
     * before the reader's next readLine(), so each handler must read exactly its message body.
     */
    public void onMessage(NetConnection conn, InputStream in, String cmd) 
    {
        System.out.println("Message is:" + cmd);
        if(cmd.equals("$lg"))
        {
            // A "$lg" reply is followed by "OK" or "NO"; after "NO" a further line carries the
            // text to show. Any other value leaves the status unchanged.
            String value = CanvasUtil.readLine(in, '\n');
            
            if("OK".equals(value))
            {
                this.statusItem.setText((SettingsForm.language == 1) ? 
                    "Giris yapildi." : "Logged in.");
            }
            else if("NO".equals(value))
            {
                System.out.println("hereee");
                
                this.statusItem.setText(CanvasUtil.readLine(in, '\n'));
            }
        }
        else if(cmd.equals("$er"))
        {
            // An "$er" header is followed by one line of error text.
            this.statusItem.setText(((SettingsForm.language == 1) ? 
                    "Hata: " : "Error: ") + CanvasUtil.readLine(in, '\n'));
        }
        else if(cmd.equals("$im"))
        {
            String len = CanvasUtil.readLine(in, '\n');
            // An "$im" header is followed by a decimal byte count and then exactly that many raw
            // bytes. A non-numeric count throws NumberFormatException, which the reader thread's
            // catch ignores.
            int length = Integer.parseInt(len);
            
            // A 5000-byte image allocates 5000 bytes, a following 3000-byte image reuses them, and
            // an 8000-byte image reallocates.
            if(this.imageBytes == null || this.imageBytes.length < length)
            {
                this.imageBytes = null;
                this.imageBytes = new byte[length];
            }
            
            int total = 0;
            
            while(total < length)
            {
                try
                {
                    
                    // A read may return fewer bytes than asked, so the loop adds them up; a return
                    // of 0 or -1 stops it early.
                    int readCount = in.read(this.imageBytes, total, (length - total));
                    if(readCount > 0)
                    {
                        total += readCount;
                    }
                    else
                    {
                        break;
                    }
                }
                catch(IOException ioE)
                {
                    ioE.printStackTrace();
                    break;
                }
            }
            System.out.println("Total: " + total + " Size:" + length);
            // Only a complete body is decoded; a short read clears the shown image instead.
            if(total == length)
            {
                Image image = Image.createImage(this.imageBytes, 0, length);
                this.screenImage.setImage(image);
            }
            else
            {
                this.screenImage.setImage(null);
            }
            
            
        }
    }
}
