/*
 * Empty holder that a NetConnection stores as its context; the client passes null for it.
 */
package app.net;

public class ConnectionContext 
{
    public ConnectionContext()
    {
        
    }
}
