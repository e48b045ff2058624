/*
 * Callbacks from the network threads: each received line with its stream, a failed write, and end
 * of stream.
 */
package app.net;

import java.io.InputStream;

public interface ConnectionListener 
{
    public void onMessage(final NetConnection conn, final InputStream in, final String message);
    public void onWriteError(final String message);
    public void onClosed();
}
