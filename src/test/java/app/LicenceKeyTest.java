/*
 * Drives the licence screens of an app started with empty stores, which opens expired on its
 * Licence Menu. open reaches a screen through the List, or through About for Engineer Mode, and
 * reads its Phone Code; enter types a code, presses OK and times the way back. The tests check
 * that the phone code keeps its value across a restart and between screens, and that each refused
 * code takes longer than the one before.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class LicenceKeyTest
{
    /** Opens the screen from the Licence Menu of an expired app and returns its phone code. */
    static String open(String title) throws Exception
    {
        Phone.await("Licence Menu");
        if (title.equals("Engineer Mode"))
        {
            // Engineer Mode is offered on About only on the fourth visit, so the first three
            // visits go back and the fourth stays on About to press it.
            for (int i = 0; i < 4; i++)
            {
                Phone.press("About");
                Phone.await("About");
                if (i < 3)
                {
                    Phone.press("Back");
                    Phone.await("Licence Menu");
                }
            }
            Phone.press("Engineer Mode");
        }
        else
        {
            Phone.select(title);
        }
        Phone.await(title);
        // The label has a trailing space, which the exact match in Phone.item needs.
        return ((StringItem) Phone.item("Phone Code ")).getText();
    }

    /** Enters the code, presses OK and returns the ms until the screen before is back. */
    static long enter(String code, String answer, String before) throws Exception
    {
        ((TextField) ((Form) Phone.current()).get(0)).setString(code);
        // Timing starts just before OK, so the result includes the app's delay after a refused
        // code.
        long start = System.currentTimeMillis();
        Phone.press("OK");
        // A null answer means no message is expected, as for the empty code below.
        if (answer != null)
        {
            Phone.awaitText(answer);
        }
        Phone.await(before);
        return System.currentTimeMillis() - start;
    }

    @Test
    public void phoneCodeStaysTheSameAcrossRestartsAndScreens() throws Exception
    {
        Phone.startNew();
        String phoneCode = open("Set Licence Key");
        // Phone codes are a 2 followed by digits; the code is the assertion message, so a failure
        // shows it.
        assertTrue(phoneCode, phoneCode.matches("2\\d+"));
        Phone.press("Back");
        Phone.await("Licence Menu");
        Phone.press("Exit");
        Thread.sleep(500);
        Phone.start();
        assertEquals(phoneCode, open("Set Licence Key"));
        Phone.press("Back");
        assertEquals(phoneCode, open("Engineer Mode"));
        ((TextField) Phone.item("Code")).setString("gpj001");
        Phone.press("OK");
        Phone.awaitText(phoneCode + " uk.c o.in");
    }

    @Test
    public void wrongCodesAreRefusedAndEachRetryWaitsLonger() throws Exception
    {
        Phone.startNew();
        open("Set Licence Key");
        long first = enter("abcdefgh", "Invalid Licence Key!", "Licence Menu");
        open("Set Licence Key");
        long second = enter("12345678", "Invalid Licence Key!", "Licence Menu");
        // E.g. 2100 ms for the first refusal needs at least 2900 ms for the second.
        assertTrue(first + " then " + second, first >= 2000 && second >= first + 800);
        open("Set Licence Key");
        // An empty code returns at once, far below the 2 s of a refusal.
        assertTrue(enter("", null, "Licence Menu") < 1500);
        open("Engineer Mode");
        // A refused code in Engineer Mode goes back to About, where the mode was opened.
        enter("gpj", "Invalid Code!", "About");
    }
}
