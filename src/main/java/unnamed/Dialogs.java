package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import app.ScreenRequest;

/**
 * Dialogs shown through the Commands of the app, and the help registered for titles, commands and
 * items.
 */
public final class Dialogs
{
    /** Label or title to its help text. */
    static final Hashtable help = new Hashtable();

    public static void registerHelp(Object key, Object text)
    {
        help.put(key, text);
    }

    /** Shows the choices and returns the one pressed, or the first once timeout ms have passed. */
    public static Command showTimedChoice(String title, Command[] commands, int timeout)
    {
        Command c = Commands.instance.dialog(new ScreenRequest(title, null, commands), timeout);
        Commands.instance.restoreDisplay();
        return c == null ? commands[0] : c;
    }

    /** Shows the request's screen and returns the command pressed; the screen stays shown. */
    public static Command show(ScreenRequest request)
    {
        return Commands.instance.dialog(request, 0);
    }

    /** Shows the form; no caller passes the other arguments, which are not used. */
    public static void showForm(Form form, Object title, Object commands, Object listener,
            Object item)
    {
        Commands.instance.showScreen(0, form);
    }

    /** Shows the screen that was in front before the dialogs. */
    public static void restoreDisplay()
    {
        Commands.instance.restoreDisplay();
    }
}
