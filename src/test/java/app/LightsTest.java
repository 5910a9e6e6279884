/*
 * Checks the main screen of a licensed app: the lights timer, Off and On, and the Hide and Auto
 * Hide paths. Before each test the stores are cleared, System.out is sent to a buffer, and the app
 * starts with a year's licence; the lights calls show up in that buffer as printed lines. After
 * each test System.out is put back. autoHide reads Setup through SettingsTest.shown and keeps the
 * text from the Auto Hide line on.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LightsTest
{
    private final PrintStream out = System.out;

    /** What the app prints, which the lights stand-in tells of. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void licensed() throws Exception
    {
        Phone.clearStores();
        // Autoflush makes each print reach the buffer while the app keeps running.
        System.setOut(new PrintStream(printed, true));
        Phone.startLicensed(365);
        Phone.await("Backlight");
    }

    @After
    public void restoreOut()
    {
        System.setOut(out);
    }

    static String autoHide() throws Exception
    {
        String shown = SettingsTest.shown();
        return shown.substring(shown.indexOf("Auto Hide"));
    }

    @Test
    public void theTimerStartsAndTheLightsAreSetAtOnceAndEvery10s() throws Exception
    {
        Phone.awaitCommand("Off");
        Thread.sleep(11500);
        // With limit -1 trailing empty parts stay, so parts minus one counts the lines: one at
        // once and one after 10 s in the 11.5 s wait give 2.
        assertEquals(2, printed.toString().split("DeviceControl lights 0 level 100", -1).length - 1);
    }

    @Test
    public void offStopsAndOnStartsAgainUntilTheTimeout() throws Exception
    {
        Phone.press("Off");
        Phone.awaitCommand("On");
        Phone.press("On");
        Phone.awaitCommand("Hide");
        // A one-minute timeout ends the timer: the 58 s sleep plus up to 15 s in awaitCommand
        // spans that minute.
        SettingsTest.setup("1", "OK");
        Phone.awaitCommand("Off");
        Thread.sleep(58000);
        Phone.awaitCommand("On");
    }

    @Test
    public void hideWhereTheHostKeepsTheAppInFrontWarnsAndSetsAutoHideNo() throws Exception
    {
        // The emulator keeps the app in front, so Hide only warns and Auto Hide is stored as No.
        Phone.press("Hide");
        Phone.awaitText("Hide disallowed");
        Phone.press("Dismiss");
        Phone.await("Backlight");
        assertEquals("Auto Hide No\n", autoHide());
    }

    @Test
    public void autoHideOffersHideNowAndCancelAndHidesWithoutAnAnswer() throws Exception
    {
        // Index 0 of Auto Hide starts a 5 s countdown; with no answer it runs out and warns as
        // Hide does.
        for (String answer : new String[] { "Cancel", null })
        {
            Phone.press("Setup");
            Phone.await("Setup");
            ((ChoiceGroup) Phone.item("Auto Hide")).setSelectedIndex(0, true);
            Phone.press("OK");
            Phone.await("Auto Hide in 5s");
            assertEquals("[Hide Now, Cancel]", Phone.labels(Phone.current()).toString());
            if (answer != null)
            {
                Phone.press(answer);
            }
            else
            {
                Phone.awaitText("Hide disallowed");
                Phone.press("Dismiss");
            }
            Phone.await("Backlight");
            assertEquals("Auto Hide No\n", autoHide());
        }
    }
}
