package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the registration server, a licence server that can't be had here. It serves HTTP on
 * 127.0.0.1 at the port given (8090 by default), reads a registration with the app's own codec and
 * always refuses it: the reply has the request's id and the payload [no key, a refusal text,
 * flags 0]. The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090).
 */
public final class RegistrationServer implements HttpHandler
{
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/servlet/registration", new RegistrationServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Registration stand-in listening on 127.0.0.1:"
                + (args.length > 0 ? args[0] : "8090"));
    }

    /** Reads the request's items (service, version code, type, then the Packet) and refuses. */
    public void handle(HttpExchange exchange) throws IOException
    {
        ObjectCodec codec = new ObjectCodec();
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        Packet request = null;
        for (int i = 0; i < 4; i++)
        {
            codec.readFrom(in);
            if (codec.getObject() instanceof Packet)
            {
                request = (Packet) codec.getObject();
            }
        }
        Vector details = (Vector) request.getPayload();
        Vector reply = new Vector();
        reply.addElement(null);
        reply.addElement("Registration refused for phone code " + details.elementAt(0)
                + ", reference " + details.elementAt(5) + ".");
        reply.addElement(new Integer(0));
        byte[] bytes = codec.encode(new Packet(request.id, reply));
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
