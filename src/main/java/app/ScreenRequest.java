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

    public Object content;

    /** The action name read by the action handlers. */
    public String action;

    public Item item;

    public Object commands;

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

    public ScreenRequest(String title, Object content)
    {
        this.title = title;
        this.content = content;
    }

    public ScreenRequest(String title, Object content, Object commands)
    {
        this.title = title;
        this.content = content;
        this.commands = commands;
    }

    /**
     * Title, content and commands are kept as given.
     */
    public ScreenRequest(String title, Object content, Object commands, int flags)
    {
        this.title = title;
        this.content = content;
        this.commands = commands;
        // The flags argument is not stored; the mode is always 6
        mode = 6;
    }
}
