/*
 * Writer thread for a NetConnection. enqueue() appends strings to a FIFO Vector and wakes the
 * thread; run() removes them in order, writing each one's bytes and flushing. Both methods
 * synchronize on this thread object, and run() holds the monitor except inside wait(). An
 * enqueue() call therefore blocks until the writer is waiting. A write failure passes the string
 * to the listener and stops the thread.
 */
package app.net;

import java.util.Vector;

/**
 * Thread that writes queued commands to the output stream of a
 * NetConnection.
 */

public class OutputThread extends Thread
{
    NetConnection conn;
    ConnectionListener coreListener;
    /**
     * True only while run() is in wait(); enqueue() notifies only then.
     */
    boolean waiting = false;
    boolean running = true;
    Vector commands = new Vector();
    
    public OutputThread(final NetConnection conn, final ConnectionListener coreListener) 
    {
        this.conn = conn;
        this.coreListener = coreListener;
        if(!conn.isConnected())
        {
            return;
        }
        this.start();
    }
    
    /**
     * Write Thread operation
     */
    public synchronized void run()
    {
        String pop = null;
        while(conn.isConnected() && running)
        {
            try
            {
                // Waits only when the queue is empty; after waking, it goes on to take the first
                // element.
                if(commands.size()==0)
                {
                    waiting=true;
                    this.wait();
                }
                waiting=false;
                if(!conn.isConnected())
                {
                    continue;
                }
                pop = (String)commands.elementAt(0);
                commands.removeElementAt(0);
                // No terminator is added here, so callers end each message with its own "\n".
                conn.outputStream.write((pop).getBytes());
                conn.outputStream.flush();                
            }
            catch(Exception exData)
            {
                // Passes the string whose write failed; the loop then ends because running is
                // false.
                coreListener.onWriteError(pop);
                running = false;
            }
        }
    }
    
    /**
     * Send commands through the asynchronous channel.
     * 
     * @param writeToken        Command token for remote channel.
     */
    public synchronized void enqueue(final String writeToken)
    {
        // Appends at the end, so messages go out in the order they were enqueued.
        commands.addElement(writeToken);
        if(waiting)
        {
            this.notify();
        }
    }
}
