/*
 * Walks the app's screens: the main menu of a licensed app, About with Engineer Mode, Help, Exit,
 * the Licence Menu of an unlicensed app, and Licence Removed. Before each test the stores are
 * cleared and the static uninstall code is set back to zero, since one test sets it and later
 * licence blocks would carry it. startLicensed writes a licence block for the given days before
 * the app starts; start alone, after clearing, opens with no licence.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest
{
    @Before
    public void newPhone() throws Exception
    {
        Phone.clearStores();
        Phone.Licensed.uninstall = 0;
    }

    @Test
    public void mainMenuAndAboutWithEngineerModeOnTheFourthVisit() throws Exception
    {
        Phone.startLicensed(10);
        Phone.await("Backlight");
        // Compared as sets, so the order of the commands does not matter.
        assertEquals(new HashSet(Arrays.asList("Off", "Hide", "Setup", "About", "Licence Menu",
                "Exit", "Help")), new HashSet(Phone.labels(Phone.current())));
        for (int visit = 1; visit <= 4; visit++)
        {
            Phone.press("About");
            String about = Phone.text(Phone.await("About"));
            assertTrue(about, about.contains("Backlight 1.0.0\n\nvendor.example\n")
                    && about.contains("Copyright (c) 2010") && about.contains("Build 20100920 1520")
                    && about.contains("Licensed until"));
            // The visit count carries over the Back presses, so only the fourth visit offers
            // Engineer Mode.
            assertEquals(visit == 4, Phone.labels(Phone.current()).contains("Engineer Mode"));
            Phone.press("Back");
            Phone.await("Backlight");
        }
    }

    @Test
    public void helpShowsTheTextOfTheScreenAndItsCommands() throws Exception
    {
        Phone.startLicensed(365);
        Phone.await("Backlight");
        Phone.press("Help");
        String help = Phone.text(Phone.await("Help"));
        assertTrue(help, help.startsWith("Many mobile devices conserve battery power")
                && help.contains("Off: Stops timer") && help.contains("Hide: Hides this application"));
        Phone.press("Back");
        Phone.await("Backlight");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.startLicensed(365);
        Phone.await("Backlight");
        Phone.press("Exit");
        // Waits up to 5 s, 100 steps of 50 ms, for the emulator to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof Backlight; i++)
        {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Backlight);
    }

    @Test
    public void licenceMenuWhileExpiredLeadsToItsScreens() throws Exception
    {
        Phone.start();
        // The Welcome screen has no title, so await(null) finds it.
        String welcome = Phone.text(Phone.await(null));
        assertTrue(welcome, welcome.contains("Welcome to Backlight"));
        Phone.press("Dismiss");
        String[] entries = { "Request Trial Key", "Request Licence Key", "Set Licence Key" };
        for (int i = 0; i < entries.length; i++)
        {
            Phone.await("Licence Menu");
            // While expired, the Licence Menu offers only these commands; its entries are chosen
            // through the List.
            assertEquals(new HashSet(Arrays.asList("About", "Exit", "Help")),
                    new HashSet(Phone.labels(Phone.current())));
            Phone.select(entries[i]);
            Phone.await(entries[i]);
            Phone.press("Back");
        }
        Phone.await("Licence Menu");
        Phone.press("Help");
        // Help here shows the text that Registry registers under id 3255.
        assertTrue(Phone.text(Phone.await("Help")).startsWith("Request Trial Key asks"));
    }

    @Test
    public void aRemovedLicenceShowsThePhoneAndUninstallCodesAndLeadsToTheLicenceMenu() throws Exception
    {
        // A non-zero uninstall code marks the licence as removed, so the app opens Licence Removed
        // instead of its main screen.
        Phone.Licensed.uninstall = 424242;
        Phone.startLicensed(365);
        String removed = Phone.text(Phone.await("Licence Removed"));
        // (?s) lets .* cross line breaks, so the two code lines may sit anywhere in the text.
        assertTrue(removed, removed.matches("(?s).*Phone Code 2\\d+\nUninstall Code 424242\n.*"));
        Phone.press("Licence Menu");
        Phone.await("Licence Menu");
    }
}
