package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Sends a task's request on a connection that Http has just opened.
 */
public interface TaskListener
{
    void sendPost(HttpConnection connection) throws IOException;
}
