/*
 * Checks the app.util helpers inside a running emulated phone. The class starts the phone once, so
 * Image, Graphics and the screen-size calls have a device behind them. Each test feeds known input
 * and traces the exact result. That covers the token and line splitters, image reading and
 * scaling, and the screen size.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

import unnamed.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The app.util calls, on the emulated phone.
 */
public class UtilTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        // Runs only once for the whole class, because every test here uses the same emulator and
        // none of them changes its state.
        Phone.start();
    }

    @Test
    public void tokensSplitAtCharacter()
    {
        TokenEnumeration tokens = new TokenEnumeration("$sc,176,,220", ',');
        assertEquals("$sc", tokens.nextToken());
        assertEquals("176", tokens.nextToken());
        // Two separators in a row give an empty token rather than being skipped.
        assertEquals("", tokens.nextToken());
        assertEquals("220", tokens.nextElement());
        assertFalse(tokens.hasMoreElements());
        // Once the last token is taken, nextToken returns null rather than throwing.
        assertNull(tokens.nextToken());
    }

    @Test
    public void readLineStopsAtTerminatorAndEnd()
    {
        InputStream in = new ByteArrayInputStream("$lg\nOK\n\nNO".getBytes());
        assertEquals("$lg", CanvasUtil.readLine(in, '\n'));
        assertEquals("OK", CanvasUtil.readLine(in, '\n'));
        // A blank line between two terminators comes back as "", not null.
        assertEquals("", CanvasUtil.readLine(in, '\n'));
        // The last line is still returned without a closing terminator. The line after it gives
        // null, which marks the end of the stream.
        assertEquals("NO", CanvasUtil.readLine(in, '\n'));
        assertNull(CanvasUtil.readLine(in, '\n'));
    }

    /**
     * A read that blocks fails the test after ten seconds instead of stalling the run.
     */
    @Test(timeout = 10000)
    public void readAndLoadImage()
    {
        Image read = CanvasUtil.readImage(getClass().getResourceAsStream("/icon.png"), 1024);
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());
        // loadImage is given the object and a name without the leading slash, yet it finds the
        // same 3×2 icon that the stream read did.
        Image loaded = CanvasUtil.loadImage(this, "icon.png", 1024);
        assertEquals(3, loaded.getWidth());
        // Three bytes that are not an image give null rather than an exception. So does a missing
        // resource.
        assertNull(CanvasUtil.readImage(new ByteArrayInputStream(new byte[] {1, 2, 3}), 16));
        assertNull(CanvasUtil.loadImage(this, "missing.png", 1024));
        // a buffer of just the image's size is read to its end.
        assertEquals(2, CanvasUtil.readImage(getClass().getResourceAsStream("/icon.png"), 151).getHeight());
        assertEquals(2, CanvasUtil.loadImage(this, "icon.png", 151).getHeight());
    }

    @Test
    public void scaleImageStretchesEachPixel()
    {
        Image image = Image.createImage(2, 1);
        Graphics g = image.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 1, 1);
        g.setColor(0x0000ff);
        g.fillRect(1, 0, 1, 1);
        int[] rgb = new int[8];
        CanvasUtil.scaleImage(image, 4, 2, false).getRGB(rgb, 0, 4, 0, 0, 4, 2);
        for(int i = 0; i < rgb.length; i++)
        {
            // getRGB returns ARGB, so the alpha byte is masked off before the colours are
            // compared.
            rgb[i] &= 0xffffff;
        }
        // Each source pixel becomes a 2×2 block. Row 0 is red, red, blue, blue, and row 1 repeats
        // it.
        assertArrayEquals(new int[] {0xff0000, 0xff0000, 0xff, 0xff, 0xff0000, 0xff0000, 0xff, 0xff}, rgb);
        // Scaling to the image's own size returns the same object, not a copy.
        assertSame(image, CanvasUtil.scaleImage(image, 2, 1, false));
    }

    @Test
    public void screenSizeIsTheDisplaySize()
    {
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getWidth(), CanvasUtil.screenWidth());
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getHeight(), CanvasUtil.screenHeight());
    }
}
