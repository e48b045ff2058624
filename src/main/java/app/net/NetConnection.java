package app.net;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class NetConnection 
{
    public InputStream inputStream;
    public OutputStream outputStream;
    public StreamConnection connection;
    
    public ConnectionContext context;
    public String name;
    public String port;
    public String host;
    
    public InputThread reader;
    public OutputThread writer;
    public ConnectionListener listener;
    
    boolean server;
    /**
     * Set only by connect() and cleared only by disconnect(); both worker threads poll it through
     * isConnected().
     */
    boolean connected;
    
    public NetConnection(final String host, final String port, 
                         final ConnectionListener listener, 
                         final ConnectionContext context, 
                         final boolean serverSocket)
    {
        this.context = context;
        this.host = host;
        this.port = port;
        this.listener = listener;
        this.server = serverSocket;
        this.connected = false;
    }
    
    /**
     * Set by connect() and cleared by stop(); the keep-alive thread loops while it is true.
     */
    boolean running = false;
    public void open()throws Exception
    {
        if(server)
        {
            this.listen();
        }
        else
        {
            this.connect();
        }
        // Threads start only after a successful connect; if connect() throws, the exception leaves
        // open() before this point.
        if(this.isConnected())
        {
            this.startThreads();
            if(running)
            {
                this.startKeepAlive();
            }
        }
    }
    
    public void stop() throws Exception
    {
        if(this.server)
        {
            this.accept();
        }
        else
        {
            this.disconnect();
        }
        // Cleared after disconnect(), so the keep-alive thread ends within one 5000 ms sleep.
        running = false;
    }
    
    public void startThreads()
    {
        reader = new InputThread(this, this.listener);
        writer = new OutputThread(this, this.listener);
    }
    public void stopThreads()
    {
        if(null != writer)
        {
            writer.running = false;
            // Enqueueing null also notifies a writer blocked in wait(), so it wakes and checks its
            // loop condition again.
            writer.enqueue(null);
        }
        if(null != reader)
        {
            reader.running = false;
        }
    }
    
    /**
     * Server mode; not implemented.
     */
    public void listen() throws Exception
    {
        
    }
    
    /**
     * Server mode; not implemented.
     */
    public void accept() throws Exception
    {
        
    }
    
    /**
     * Open a socket connection to the configured host and port.
     */
    public void connect() throws Exception
    {
        connection = (StreamConnection)Connector.open("socket://" + host + ":" + port);
        inputStream = connection.openInputStream();
        outputStream = connection.openOutputStream();
        // Both flags are set only after both streams opened; an exception before here leaves
        // connected false.
        connected = true;
        running = true;
    }
    
    /**
     * Start a thread that idles while the connection is running.
     */
    public void startKeepAlive()
    {
        new Thread()
        {
            public void run()
            {
                while(running)
                {
                    try
                    {
                        // Only sleeps in 5000 ms steps while running is true; an interrupt prints
                        // the exception and ends the loop.
                        sleep(5000);
                    }
                    catch(Exception e)
                    {
                        System.out.println(e);
                        break;
                    }
                }
            }
        }.start();
    }
    
    public void disconnect() throws Exception
    {
        if(!this.isConnected())
        {
            return;
        }
        // The "$ext" line is written before closing, and each step ignores its own error so that
        // the remaining closes still run.
        try{outputStream.write(("$ext\n").getBytes());}catch(Exception ex){}
        try{outputStream.flush();}catch(Exception ex){}
        try{outputStream.close();}catch(Exception ex){}
        try{inputStream.close();}catch(Exception ex){}
        try{connection.close();}catch(Exception ex){}
        outputStream = null;
        inputStream = null;
        connection = null;
        // The streams are already closed and nulled here; only afterwards is connected cleared.
        stopThreads();
        connected = false;
    }
    
    public boolean isConnected()
    {
        if(server)
        {
            // Server mode never reports a connection, whatever the connected flag holds.
            return false;
        }
        return this.connected;
    }
}
