package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs RemotePC as the phone does, in MicroEmulator's headless host, with the
 * PC-side stand-in from stubs/ as its peer, and waits for what they show.
 */
public class Phone
{
    static final String USER = "alex";
    static final String PASSWORD = "secret";

    /**
     * Start the MIDlet in a new emulator with an empty memory record store,
     * as a phone with a new install and a fresh VM would.
     */
    public static RemotePC start() throws Exception
    {
        resetStatics();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "unnamed.RemotePC", "--propertiesjad", "RemotePC.jad"});
        return settingsShown();
    }

    /**
     * Start the MIDlet again in the same emulator, which keeps its record store.
     */
    static RemotePC restart() throws Exception
    {
        resetStatics();
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return settingsShown();
    }

    /** A new VM on the phone holds the settings' first values. */
    static void resetStatics()
    {
        SettingsForm.language = 1;
        SettingsForm.connectionType = 0;
        SettingsForm.serverUrl = "";
        SettingsForm.port = "";
        SettingsForm.userName = "";
        SettingsForm.password = "";
        SettingsForm.settings = null;
    }

    static RemotePC settingsShown() throws Exception
    {
        RemotePC midlet = (RemotePC)MIDletBridge.getCurrentMIDlet();
        shown(midlet, SettingsForm.class);
        return midlet;
    }

    /** Wait until the MIDlet shows a screen of the type, and return it. */
    static Displayable shown(final RemotePC midlet, final Class type) throws Exception
    {
        waitFor(new Callable()
        {
            public Object call()
            {
                return Boolean.valueOf(type.isInstance(current(midlet)));
            }
        });
        return current(midlet);
    }

    static Displayable current(RemotePC midlet)
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Fill the settings form in English and press Connect; the session form
     * that opens is returned.
     */
    static ClientForm connect(RemotePC midlet, int port, String user, String password)
        throws Exception
    {
        SettingsForm form = midlet.settingsForm;
        form.portField.setString("" + port);
        form.userNameField.setString(user);
        form.passwordField.setString(password);
        form.languageChoice.setSelectedIndex(0, true);
        form.commandAction(form.connectCommand, form);
        return (ClientForm)shown(midlet, ClientForm.class);
    }

    /** Wait until the session form's status reads the text. */
    static void waitForStatus(final ClientForm form, final String text) throws Exception
    {
        waitFor(new Callable()
        {
            public Object call()
            {
                return Boolean.valueOf(form.statusItem.getText().indexOf(text) >= 0);
            }
        });
    }

    /** Whether the form offers the command to the user. */
    static boolean offers(Displayable form, Command command) throws Exception
    {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return ((Vector)getCommands.invoke(form)).contains(command);
    }

    /** Wait until the form offers the command, or no longer offers it. */
    static void waitForOffer(final Displayable form, final Command command, final boolean offered)
        throws Exception
    {
        waitFor(new Callable()
        {
            public Object call() throws Exception
            {
                return Boolean.valueOf(offers(form, command) == offered);
            }
        });
    }

    static void waitFor(Callable condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(!Boolean.TRUE.equals(condition.call()))
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static int freePort() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * The stand-in for the PC-side server, run with its own start command.
     */
    static class Server
    {
        final int port;
        final Process process;
        final List lines = new CopyOnWriteArrayList();

        Server() throws Exception
        {
            this.port = freePort();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            this.process = new ProcessBuilder(java, "stubs/RemotePCServer.java", "" + this.port,
                USER, PASSWORD).redirectErrorStream(true).start();
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                            Server.this.process.getInputStream()));
                        String line;
                        while((line = in.readLine()) != null)
                        {
                            Server.this.lines.add(line);
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }.start();
            this.waitForLine("Listening on localhost:" + this.port);
        }

        void waitForLine(final String line) throws Exception
        {
            waitFor(new Callable()
            {
                public Object call()
                {
                    return Boolean.valueOf(Server.this.lines.contains(line));
                }
            });
        }

        void stop() throws Exception
        {
            this.process.destroy();
            this.process.waitFor();
        }
    }
}
