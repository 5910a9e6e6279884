package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens HTTP connections for the tasks.
 */
public final class Http
{
    /**
     * Opens the url and lets the listener send its request on it.
     */
    public static HttpConnection open(String url, TaskListener listener) throws IOException
    {
        HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        listener.sendPost(connection);
        return connection;
    }

    /**
     * Opens the reply, which must have come with HTTP status OK.
     */
    public static InputStream openInput(HttpConnection connection) throws IOException
    {
        int status = connection.getResponseCode();
        if (status != HttpConnection.HTTP_OK)
        {
            throw new IOException("HTTP " + status);
        }
        return connection.openInputStream();
    }
}
