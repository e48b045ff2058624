package unnamed;

import app.util.CanvasUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The session's jobs, against the stand-in for the PC-side server.
 */
public class ClientFormTest
{
    /**
     * Set by session. It stays null in a test that never starts a server, and stopServer checks
     * for that.
     */
    Phone.Server server;
    RemotePC midlet;

    /** Start the stand-in and the phone, connect and wait for the login's answer. */
    ClientForm session(String password, String status) throws Exception
    {
        this.server = new Phone.Server();
        this.midlet = Phone.start();
        ClientForm form = Phone.connect(this.midlet, this.server.port, Phone.USER, password);
        // Returns only once the server's answer to the login has reached the status item.
        Phone.waitForStatus(form, status);
        return form;
    }

    ClientForm loggedIn() throws Exception
    {
        return session(Phone.PASSWORD, "Logged in.");
    }

    ClientForm refused() throws Exception
    {
        return session("wrong", "Wrong user name or password.");
    }

    @After
    public void stopServer() throws Exception
    {
        if(this.server != null)
        {
            this.server.stop();
        }
    }

    @Test
    public void connectLogsInAndSendsScreenSize() throws Exception
    {
        loggedIn();
        this.server.waitForLine("$lg " + Phone.USER);
        this.server.waitForLine("$sc " + CanvasUtil.screenWidth() + " " + CanvasUtil.screenHeight());
        assertTrue(SettingsForm.settings.contains(Phone.USER));
    }

    @Test
    public void refusedLoginShowsServerReason() throws Exception
    {
        ClientForm form = refused();
        // Waits until the refused form stops offering Connect.
        Phone.waitForOffer(form, form.connectCommand, false);
    }

    /**
     * Twice the ten-second polling limit, so one slow wait fails with "timed out" before the
     * test's own timeout.
     */
    @Test(timeout = 20000)
    public void screenshotShowsAtScreenSize() throws Exception
    {
        final ClientForm form = loggedIn();
        form.commandAction(form.screenshotCommand, form);
        Phone.waitFor(new Callable()
        {
            public Object call()
            {
                return Boolean.valueOf(form.screenImage.getImage() != null);
            }
        });
        Image image = form.screenImage.getImage();
        assertEquals(CanvasUtil.screenWidth(), image.getWidth());
        assertEquals(CanvasUtil.screenHeight(), image.getHeight());

        // a smaller image after it is read to its own length, and no further.
        byte[] png = new byte[151];
        new DataInputStream(getClass().getResourceAsStream("/icon.png")).readFully(png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Same framing the server uses after "$im": a decimal length line, then exactly that many
        // PNG bytes. onMessage is called as if "$im" had already been read.
        bytes.write((png.length + "\n").getBytes());
        bytes.write(png);
        bytes.write("$er\n".getBytes());
        InputStream in = new ByteArrayInputStream(bytes.toByteArray());
        form.onMessage(form.connection, in, "$im");
        assertEquals(3, form.screenImage.getImage().getWidth());
        // The next message is still unread, so the image read took exactly 151 bytes and no more.
        assertEquals("$er", CanvasUtil.readLine(in, '\n'));

        // a connection that breaks in the middle of an image ends the read.
        form.onMessage(form.connection, new FilterInputStream(new ByteArrayInputStream("100\n".getBytes()))
        {
            public int read(byte[] b, int off, int len) throws IOException
            {
                // Only block reads fail. The length line "100" can still be read byte by byte, but
                // the image bytes never arrive.
                throw new IOException("Connection reset");
            }
        }, "$im");
        // After the failed read, the image item is left empty instead of keeping the earlier
        // screenshot.
        assertNull(form.screenImage.getImage());
    }

    @Test
    public void shutdownAndRestartReachTheServer() throws Exception
    {
        ClientForm form = loggedIn();
        form.commandAction(form.shutdownCommand, form);
        this.server.waitForLine("The PC would now shut down.");
        form.commandAction(form.restartCommand, form);
        this.server.waitForLine("The PC would now restart.");
    }

    @Test
    public void serverErrorShowsInStatus() throws Exception
    {
        ClientForm form = refused();
        form.commandAction(form.screenshotCommand, form);
        // Without a login, the server answers any such command with $er, and the form shows that
        // text after "Error: ".
        Phone.waitForStatus(form, "Error: Please log in first.");
    }

    @Test
    public void disconnectThenConnectAgain() throws Exception
    {
        ClientForm form = loggedIn();
        form.commandAction(form.disconnectCommand, form);
        this.server.waitForLine("$ext");
        Phone.waitForStatus(form, "Not Connected");
        // After disconnecting, Restart is withdrawn and Connect is offered again.
        Phone.waitForOffer(form, form.restartCommand, false);
        assertTrue(Phone.offers(form, form.connectCommand));

        // The same form reconnects with the settings it was opened with.
        form.commandAction(form.connectCommand, form);
        Phone.waitForStatus(form, "Logged in.");
        Phone.waitForOffer(form, form.connectCommand, false);
    }

    @Test
    public void serverClosingOffersConnectAgain() throws Exception
    {
        ClientForm form = loggedIn();
        this.server.stop();
        // Closing the server process breaks the socket. The form keeps "Logged in." and adds that
        // it is no longer connected.
        Phone.waitForStatus(form, "Logged in.  Not Connected.");
        Phone.waitForOffer(form, form.restartCommand, false);
        assertTrue(Phone.offers(form, form.connectCommand));
    }

    @Test
    public void backDisconnectsToSettings() throws Exception
    {
        ClientForm form = loggedIn();
        form.commandAction(form.backCommand, form);
        this.server.waitForLine("$ext");
        Phone.settingsShown();
        // Back leaves this form for the screen it was opened from, which is the settings form.
        assertSame(form.previous, Phone.current(this.midlet));
    }

    @Test
    public void exitDisconnectsAndEnds() throws Exception
    {
        ClientForm form = loggedIn();
        form.commandAction(form.exitCommand, form);
        this.server.waitForLine("$ext");
        // Exit ends the MIDlet, so it is no longer the emulator's current one.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RemotePC);
    }

    @Test
    public void noServerShowsNotConnectedWithError() throws Exception
    {
        this.midlet = Phone.start();
        // Nothing listens on a port just freed, so the connection fails at once.
        ClientForm form = Phone.connect(this.midlet, Phone.freePort(), Phone.USER, Phone.PASSWORD);
        Phone.waitForStatus(form, "Not Connected.\n");
        // The exception text follows the "Not Connected." line, so its index is above zero.
        assertTrue(form.statusItem.getText().indexOf("Exception") > 0);
    }
}
