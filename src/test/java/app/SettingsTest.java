/*
 * Checks the Setup screen of a licensed app: what it shows, how it limits the timeout, Reset to
 * defaults, and that values survive a restart. shown opens Setup, reads its items as text and
 * leaves with OK, so each reading also saves the same values again. Stores are cleared before each
 * test, so each starts from the defaults, a timeout of 10 and Auto Hide No.
 */
package app;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest
{
    @Before
    public void newPhone() throws Exception
    {
        Phone.clearStores();
    }

    /** Opens Setup, sets the timeout field when text is given, and presses the command. */
    static void setup(String timeout, String command) throws Exception
    {
        Phone.press("Setup");
        Phone.await("Setup");
        if (timeout != null)
        {
            ((TextField) Phone.item("Timeout (Minutes)")).setString(timeout);
        }
        Phone.press(command);
    }

    static String shown() throws Exception
    {
        Phone.press("Setup");
        String values = Phone.text(Phone.await("Setup"));
        Phone.press("OK");
        Phone.await("Backlight");
        return values;
    }

    @Test
    public void setupShowsAndStoresTheValues() throws Exception
    {
        Phone.startLicensed(365);
        Phone.await("Backlight");
        assertEquals("Timeout (Minutes) 10\nAuto Hide No\n", shown());
        // Each pair is the text entered and the value shown after it: 2000 is held to 1000, an
        // empty field leaves the 1000 before it, 0 is raised to 1, and 25 is kept.
        String[][] cases = { { "2000", "1000" }, { "", "1000" }, { "0", "1" }, { "25", "25" } };
        for (int i = 0; i < cases.length; i++)
        {
            setup(cases[i][0], "OK");
            Phone.await("Backlight");
            assertEquals("Timeout (Minutes) " + cases[i][1] + "\nAuto Hide No\n", shown());
        }
        // Pressing OK in Setup while the timer is off starts it again, so Off is offered.
        Phone.press("Off");
        Phone.awaitCommand("On");
        setup("5", "OK");
        Phone.awaitCommand("Off");
    }

    @Test
    public void resetAsksThenRestoresTheDefaults() throws Exception
    {
        Phone.startLicensed(365);
        Phone.await("Backlight");
        setup("30", "OK");
        Phone.await("Backlight");
        for (String answer : new String[] { "No", "OK" })
        {
            setup(null, "Reset to defaults");
            Phone.awaitText("Do you want to reset all settings?");
            Phone.press(answer);
            Phone.await("Backlight");
            // The pause lets the app finish any reset before shown reads the values.
            Thread.sleep(1500);
            // No keeps the 30, while OK brings back the default of 10.
            assertEquals("No".equals(answer) ? "Timeout (Minutes) 30\nAuto Hide No\n"
                    : "Timeout (Minutes) 10\nAuto Hide No\n", shown());
        }
    }

    @Test
    public void valuesSurviveExitAndANewStart() throws Exception
    {
        Phone.startLicensed(365);
        Phone.await("Backlight");
        setup("42", "OK");
        Phone.await("Backlight");
        Phone.press("Exit");
        // The pause lets the app end before the new start reads the same stores.
        Thread.sleep(500);
        Phone.start();
        Phone.await("Backlight");
        assertEquals("Timeout (Minutes) 42\nAuto Hide No\n", shown());
    }
}
