/*
 * Background reader for a NetConnection. It reads one newline-terminated line at a time and hands
 * it to the listener together with the raw stream, so the listener can read a message body before
 * the next line is read. End of stream reports closure and stops the loop.
 */
package app.net;

import app.util.CanvasUtil;

/**
 * Thread that reads newline-terminated messages from the input stream of a
 * NetConnection and passes them to the listener.
 */

public class InputThread extends Thread
{
    NetConnection conn;
    ConnectionListener coreListener;
    boolean running = true;
    
    public InputThread(final NetConnection conn, final ConnectionListener coreListener) 
    {
        this.conn = conn;
        this.coreListener = coreListener;
        // The thread starts only on an open connection, so startThreads() must come after
        // connect().
        if(!conn.isConnected())
        {
            return;
        }
        this.start();
    }
    
    /**
     * Read Thread operation
     */
    public void run()
    {
        String readValue = null;
        while(conn.isConnected() && running)
        {
            try
            {
                // A null result means the stream ended with nothing read; an empty line still
                // arrives as an empty string. Exceptions are ignored, and the loop condition is
                // checked again.
                readValue = CanvasUtil.readLine(conn.inputStream, '\n');
                if(null == readValue)
                {
                    running = false;
                    coreListener.onClosed();
                    continue;
                }
                coreListener.onMessage(conn, conn.inputStream, readValue);
            }
            catch(Exception exData)
            {
            }
        }
        System.gc();
    }
}
