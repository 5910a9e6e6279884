/*
 * Sends the app's registration requests to a local RegistrationServer through the HTTP proxy
 * properties and checks what the app shows. Each test starts as on a new phone and reaches the
 * Licence Menu; request chooses a request screen, fills it and presses OK. The tests cover a
 * refused request, the form details kept after a restart, a port where nothing listens, and the
 * shop link handed to the host.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.RegistrationServer;

public class RegistrationTest
{
    /**
     * The proxy properties route the app's HTTP requests to the given local port.
     */
    static void useProxy(int port)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Fills and sends the request form; a null reference leaves that field as it is. */
    static void request(String title, String email, String reference) throws Exception
    {
        Phone.select(title);
        Phone.await(title);
        ((TextField) Phone.item("Email")).setString(email);
        if (reference != null)
        {
            ((TextField) Phone.item("Purchase Reference")).setString(reference);
        }
        Phone.press("OK");
    }

    @Test
    public void requestsAreSentAndTheRefusalShownAndTheDetailsKept() throws Exception
    {
        // Port 0 lets the system pick a free port, read back from the server's address.
        HttpServer server = RegistrationServer.start(0);
        try
        {
            useProxy(server.getAddress().getPort());
            Phone.startNew();
            Phone.await("Licence Menu");
            request("Request Licence Key", "me@example.org", "REF-42");
            String phoneCode = Phone.text(Phone.await("Registration"));
            // The refusal repeats the phone code and reference the server received, so both are
            // checked to have arrived.
            assertTrue(phoneCode, phoneCode.matches(
                    "Registration refused for phone code 2\\d+, reference REF-42\\.\n"));
            Phone.press("Back");
            Phone.await("Licence Menu");
            // With no reference given, the reply names reference TRIAL.
            request("Request Trial Key", "me@example.org", null);
            assertTrue(Phone.text(Phone.await("Registration")).contains("reference TRIAL."));
            Phone.press("Back");
            Phone.await("Licence Menu");
            Phone.press("Exit");
            Thread.sleep(500);
            // After the restart the form must show the stored details; the trial request left the
            // reference alone, so REF-42 from the first request is still there.
            Phone.start();
            Phone.await("Licence Menu");
            Phone.select("Request Licence Key");
            Phone.await("Request Licence Key");
            assertEquals("me@example.org", ((TextField) Phone.item("Email")).getString());
            assertEquals("REF-42", ((TextField) Phone.item("Purchase Reference")).getString());
        }
        finally
        {
            // Stopped in finally so a failed assertion also frees the port.
            server.stop(0);
        }
    }

    @Test
    public void aFailedConnectionIsShown() throws Exception
    {
        HttpServer server = RegistrationServer.start(0);
        // The stopped server's port is still known but nothing listens there, so the app's
        // connection fails.
        server.stop(0);
        useProxy(server.getAddress().getPort());
        Phone.startNew();
        Phone.await("Licence Menu");
        request("Request Licence Key", "me@example.org", "REF-42");
        assertTrue(Phone.text(Phone.await("OTA registration")).startsWith("Registration failed"));
    }

    @Test
    public void theShopLinkIsHandedToTheHostAndTheAppStaysWhenItDeclines() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The emulator prints the app's platform request to System.out, so it is captured and
        // restored in finally.
        System.setOut(new PrintStream(printed, true));
        try
        {
            Phone.startNew();
            Phone.await("Licence Menu");
            Phone.select("Request Licence Key");
            Phone.await("Request Licence Key");
            assertEquals("Open", Phone.pressLink("http://vendor.example/shop.html"));
            Phone.until("asking the host", d -> printed.toString().contains("MIDlet requests that "
                    + "the device handle the following URL: http://vendor.example/shop.html"));
            // The pause gives the app time to act on the host's answer; the request screen must
            // still be current afterwards.
            Thread.sleep(500);
            Phone.await("Request Licence Key");
        }
        finally
        {
            System.setOut(out);
        }
    }
}
