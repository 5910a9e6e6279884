package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * Mutable request passed between screens and action handlers. Every field is public and may be
 * null until a caller sets it.
 */
public class ScreenRequest
{
    public int mode;

    public Object data;

    /** The action name read by the action handlers. */
    public String action;

    public Item item;

    public Object extra;

    public int flags;

    public Command command;

    public String title;

    public String heading;

    public String help;

    public Command backCommand;

    /** The select command of a List screen. */
    public Command defaultCommand;

    public String defaultTarget;

    public ScreenRequest()
    {
    }

    public ScreenRequest(String title)
    {
        this.title = title;
    }

    public ScreenRequest(String title, Object data)
    {
        this.title = title;
        this.data = data;
    }

    public ScreenRequest(String title, Object data, Object extra)
    {
        this.title = title;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Title, data and extra are kept as given.
     */
    public ScreenRequest(String title, Object data, Object extra, int flags)
    {
        this.title = title;
        this.data = data;
        this.extra = extra;
        // The flags argument is not stored; the mode is always 6
        mode = 6;
    }
}
