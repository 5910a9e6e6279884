/*
 * Runs one HTTP exchange on its own: run opens the connection for url, reads the response through
 * receive, closes everything and hands the listener a single result. The result is either the
 * response object or the Throwable that stopped it. sendPost writes the outgoing data as an
 * octet-stream POST.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

/**
 * A Task which posts a data stream over HTTP and passes the received
 * response, or the failure, to the listener.
 */
public final class PostTask extends StreamTask implements TaskListener
{
    public final void run()
    {
        Object result;
        try
        {
            HttpConnection connection = Http.open(url, this);
            this.connection = connection;
            input = Http.openInput(connection);
            result = receive();
        }
        catch (Exception e)
        {
            result = e;
        }
        catch (Throwable e)
        {
            // Other Throwables pass through LicenceManager.rethrowUnchecked first; if that
            // returns, the Throwable becomes the result.
            LicenceManager.rethrowUnchecked(e);
            result = e;
        }
        finally
        {
            close();
        }
        listener.onResult(result);
    }

    /**
     * The method and content type must be set before openOutputStream, because after that an
     * HttpConnection leaves its setup state.
     */
    public final void sendPost(HttpConnection connection) throws java.io.IOException
    {
        this.connection = connection;
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("content-type",
                "application/octet-stream");
        output = connection.openOutputStream();
        sendAll();
    }
}
