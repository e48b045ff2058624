package app.util;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasUtil extends Canvas 
{
    // singleton property
    private static CanvasUtil instance = new CanvasUtil();

    // private constructor so no one else can instantiate the class
    private CanvasUtil() {}
    
    protected void paint(Graphics g) 
    {
        
    }
    /**
     * Get the width of the canvas.
     * @return The canvas width.
     */
    public static int screenWidth()
    {
        return instance.getWidth();
    }
    
    /**
     * Get the height of the canvas.
     * @return The canvas height.
     */
    public static int screenHeight()
    {
        return instance.getHeight();
    }
    
    /**
     * Read an image from an external stream.
     * @param in - The stream to read from.
     * @param maxSize - The size of the read buffer.
     * @return An Image instance, or null on failure.
     */
    public static Image readImage(InputStream in, int maxSize)
    {
        System.gc();
        try
        {
            byte[] data = new byte[maxSize];
            int read = 0;
            int total = 0;

            while (total < data.length && (read = in.read(data, total, data.length - total)) != -1) 
            {
                total += read;
            }
            Image img = Image.createImage(data, 0, total);
            data = null;
            return img;
        }
        catch(Throwable _t)
        {
            return null;
        }
    }
    
    /**
     * Load an image from the given ResourcePath.
     * @param ownerInstance - An Object.
     * @param resourcePath - A valid Resource Path, IE: images/mediumgradient.png
     * @param maxSize - The size of the read buffer.
     * @return An Image instance, or null on failure.
     */
    public static Image loadImage(Object ownerInstance, 
                                  String resourcePath, int maxSize)
    {
        System.gc();
        try
        {
            byte[] data = new byte[maxSize];
            InputStream in = ownerInstance.getClass().getResourceAsStream(resourcePath); //In Package Resources
            if(in == null)
            {
                in = ownerInstance.getClass().getResourceAsStream("/" + resourcePath); //In Default Path Resources
            }
            if(in == null)
            {
                in = ownerInstance.getClass().getResourceAsStream("\\" + resourcePath); //In Default Path Resources
            }
            if(in == null)
            {
                in = ownerInstance.getClass().getResourceAsStream("." + resourcePath); //In Default Path Resources
            }
            if(in == null)
            {
                in = ownerInstance.getClass().getResourceAsStream("./" + resourcePath); //In Default Path Resources
            }
            if(in == null)
            {
                in = ownerInstance.getClass().getResourceAsStream(".\\" + resourcePath); //In Default Path Resources
            }

            int read = 0;
            int total = 0;

            while (total < data.length && (read = in.read(data, total, data.length - total)) != -1) 
            {
                total += read;
            }
            in.close();
            Image img = Image.createImage(data, 0, total);
            data = null;
            return img;
        }
        catch(Throwable _t)
        {
            return null;
        }
    }
    
    /**
     * Scale an image by resizing its width and height to the 
     * mentioned values.
     * 
     * @param img The Image to scale.
     * @param width The Width of the resized image.
     * @param height The height of the resized image.
     * @param lazyScaling - Ignored.
     * @return The scaled image.
     */
    public static Image scaleImage(Image img, int width, int height, 
            boolean lazyScaling) 
    {
        if(null == img)
        {
            return null;
        }
        if ((img.getWidth() == width) && (img.getHeight() == height)) 
        {
            return img;
        }
        int sourceWidth = img.getWidth();
        int sourceHeight = img.getHeight();
        Image offimg = Image.createImage(width, sourceHeight);
        Graphics offg = offimg.getGraphics();
        int xd = ((sourceWidth) << 16) / (width);
         // destination x coord (fixed-point)
        int dx_fp = xd / 2;
        for(int x=0; x < width; x++)
        {
            offg.setClip(x, 0, 1, sourceHeight);
            offg.drawImage(img, x - (dx_fp >> 16), 0,
                              Graphics.TOP | Graphics.LEFT);
            dx_fp += xd;
        }
        Image finalImage = Image.createImage(width, height);
        Graphics finalG = finalImage.getGraphics();

        // y step (fixed-point)
        int yd = ((sourceHeight) << 16) / (height);
         // destination y coord (fixed-point)
        int dy_fp = yd / 2;
        for(int y=0; y < height; y++)
        {
             finalG.setClip(0, y, width, 1);
                finalG.drawImage(offimg, 0, y - (dy_fp >> 16),
                              Graphics.TOP | Graphics.LEFT);
            dy_fp += yd;
        }
        offimg = null;
        return finalImage;
    }
    
    public static String newline = "\r\n";
    
    /**
     * Read a line from the inputstream.
     * @param in The InputStream to read from.
     * @param c The line terminator.
     * @return The string read, or null at end of stream with nothing read.
     */
    public static String readLine(InputStream in, char c)
    {
        StringBuffer sBuf = new StringBuffer();
        int read = -1;
        try
        {
            while((read = in.read()) != -1)
            {
                if(read == c)
                {
                    break;
                }
                sBuf.append((char)read);
            }
        }
        catch(Exception e)
        {
        }
        String val = sBuf.toString();
        sBuf = null;
        if(val.length() > 0)
        {
            return val;
        }
        if(read == -1)
        {
            return null;
        }
        else
        {
            return val;
        }
        
    }
    
    
}
