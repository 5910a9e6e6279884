package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import app.ScreenRequest;

/**
 * Shows the app's screens and hands the commands pressed on them to the thread that waits for
 * them, never handling them on the host's event thread. The screens that commands lead to form a
 * stack: "Back" returns to the screen before, "Main" to the first. A dialog (showMessage, askCommand
 * and the like) stays in front of them until one of its commands is pressed.
 */
public final class Commands implements CommandListener, ItemCommandListener
{
    public static final Command okCommand = new Command("OK", Command.OK, 1);

    public static final Command backCommand = new Command("Back", Command.BACK, 2);

    /** The command of a StringItem that holds an http address. */
    public static final Command linkCommand = new Command("Open", Command.ITEM, 1);

    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    public static final Command dismissCommand = new Command("Dismiss", Command.OK, 1);

    public static final Command hideNow = new Command("Hide Now", Command.OK, 1);

    private static final Command helpCommand = new Command("Help", Command.HELP, 40);

    static Commands instance;

    private final Platform platform;

    private ActionHandler handler;

    /** The screens that commands led to, the main screen first. */
    private final Vector stack = new Vector();

    /** The dialogs in front, the newest last. */
    private final Vector dialogs = new Vector();

    /** Displayable to the ScreenRequest it was built from. */
    private final Hashtable requests = new Hashtable();

    /** Displayable to the commands added to it. */
    private final Hashtable added = new Hashtable();

    /** Pressed commands not yet taken, each { Command, Displayable, Item }. */
    private final Vector events = new Vector();

    /** Reply screens to show after the command being handled. */
    private final Vector posted = new Vector();

    private Commands(Platform platform, ActionHandler handler)
    {
        this.platform = platform;
        this.handler = handler;
    }

    public static Commands create(LicenceManager owner)
    {
        instance = new Commands(owner.getMidlet(), owner);
        Colors.init(owner.getMidlet().getDisplay());
        return instance;
    }

    /** A word-wrapped text item; text that starts with "\n" starts a new line. */
    public static Item createText(String text)
    {
        return new TextField2(null, text);
    }

    /** Shows a message with the item and a Cancel command, without waiting. */
    public static void showWaitScreen(String message, Object content, Item item)
    {
        Commands c = instance;
        c.platform.setCurrent(c.createScreen(new ScreenRequest(message,
                new Object[] { content, item }, cancelCommand)));
    }

    /** Repaints the current screen where it is a Canvas. */
    public static void refresh()
    {
        Displayable d = instance.platform.getCurrent();
        if (d instanceof Canvas)
        {
            ((Canvas) d).repaint();
        }
    }

    public void setDescription(String title, String text)
    {
        Dialogs.registerHelp(title, text);
    }

    public synchronized void setHandler(ActionHandler handler)
    {
        this.handler = handler;
        notifyAll();
    }

    /** Shows a status line on the current screen; null clears it. */
    public void setStatus(String status)
    {
        Displayable d = platform.getCurrent();
        if (d != null)
        {
            d.setTicker(status == null ? null : new Ticker(status));
        }
    }

    /** Forgets the screens and the commands not yet taken, for a new start. */
    public synchronized Commands renew()
    {
        stack.removeAllElements();
        events.removeAllElements();
        posted.removeAllElements();
        return this;
    }

    /** Shows the screen of the request; with mode 0x10 it is the main screen. */
    public void show(ScreenRequest request)
    {
        Displayable d = createScreen(request);
        synchronized (this)
        {
            if ((request.mode & 0x10) != 0)
            {
                stack.removeAllElements();
            }
            stack.addElement(d);
        }
        restoreDisplay();
    }

    public void showScreen(int kind, Displayable d)
    {
        platform.setCurrent(d);
    }

    /** Shows the request's screen after the command being handled. */
    public void post(ScreenRequest request)
    {
        posted.addElement(request);
    }

    public void showError(String title, Throwable t)
    {
        showMessage(title, t instanceof AppException ? t.getMessage() : t.toString(),
                dismissCommand);
    }

    public Command showMessage(String title, Object message, Command command)
    {
        return ask(new ScreenRequest(title, message, command));
    }

    public Command askCommand(String title, String message, Command[] commands)
    {
        return ask(new ScreenRequest(title, message, commands));
    }

    /** Shows the choices, Strings or Commands, and returns the one pressed. */
    public Command askChoice(String title, String message, Object[] choices)
    {
        return ask(new ScreenRequest(title, message, choices));
    }

    public Command askItems(String title, Item[] items, Command[] commands)
    {
        return ask(new ScreenRequest(title, items, commands));
    }

    private Command ask(ScreenRequest request)
    {
        Command c = dialog(request, 0);
        restoreDisplay();
        return c;
    }

    /**
     * Shows the request as a dialog and waits for one of its commands; returns null where timeout
     * ms (0 waits as long as it takes) pass first. Help is answered on the way.
     */
    Command dialog(ScreenRequest request, int timeout)
    {
        Displayable d = createScreen(request);
        dialogs.addElement(d);
        try
        {
            Object[] event;
            while (true)
            {
                platform.setCurrent(d);
                event = next(d, timeout);
                if (event == null || event[0] != helpCommand)
                {
                    return event == null ? null : (Command) event[0];
                }
                showHelp(d);
            }
        }
        finally
        {
            dialogs.removeElement(d);
            requests.remove(d);
            added.remove(d);
        }
    }

    /**
     * Shows the newest dialog, else the screen on top of the stack, and waits up to a second for
     * the host to show it, so that the screen left is painted no more once this returns.
     */
    void restoreDisplay()
    {
        Vector screens = dialogs.isEmpty() ? stack : dialogs;
        Displayable d = screens.isEmpty() ? null : (Displayable) screens.lastElement();
        if (d != null && d != platform.getCurrent())
        {
            platform.setCurrent(d);
            for (int i = 0; i < 40 && platform.getCurrent() != d; i++)
            {
                try
                {
                    Thread.sleep(25);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    /** Waits up to timeout ms for a command; null when none came. */
    public Command waitForCommand(Object screen, int timeout)
    {
        Object[] event = next(null, timeout);
        return event == null ? null : (Command) event[0];
    }

    /**
     * Waits up to timeout ms for a command on the screens that commands led to, and handles it:
     * the handler describes the action, and the name it gives, else the command's label, names
     * the next screen.
     */
    public void processEvents(Object screen, int timeout)
    {
        Object[] event = next(null, timeout);
        if (event == null)
        {
            return;
        }
        Displayable d = (Displayable) event[1];
        ScreenRequest from = (ScreenRequest) requests.get(d);
        if (from == null || !stack.contains(d))
        {
            return;
        }
        Command command = (Command) event[0];
        if (command == helpCommand)
        {
            showHelp(d);
            restoreDisplay();
            return;
        }
        ScreenRequest request = new ScreenRequest(from.title);
        request.action = command.getLabel();
        request.command = command;
        request.item = (Item) event[2];
        String next = handler.describeAction(request);
        go(next != null ? next : request.action);
    }

    /**
     * Shows the screen of that title and handles its commands until it is left or the screens
     * have no handler any more.
     */
    public void open(ActionHandler handler, String title)
    {
        setHandler(handler);
        go(title);
        Object screen = stack.isEmpty() ? null : stack.lastElement();
        while (stack.contains(screen))
        {
            processEvents(null, 1000);
        }
    }

    private void go(String name)
    {
        ActionHandler h = handler;
        if (h == null)
        {
            return;
        }
        if (name.equals("Back") || name.equals("Main"))
        {
            synchronized (this)
            {
                int keep = name.equals("Main") ? 1 : stack.size() - 1;
                while (stack.size() > Math.max(keep, 0))
                {
                    Object left = stack.lastElement();
                    stack.removeElementAt(stack.size() - 1);
                    requests.remove(left);
                    added.remove(left);
                }
            }
        }
        else
        {
            ScreenRequest request = new ScreenRequest(name);
            h.handleAction(request);
            if (request.content != null)
            {
                stack.addElement(createScreen(request));
            }
        }
        while (!posted.isEmpty())
        {
            stack.addElement(createScreen((ScreenRequest) posted.elementAt(0)));
            posted.removeElementAt(0);
        }
        restoreDisplay();
    }

    /**
     * Builds the request's screen: its content as it is where that is a Displayable, else a Form
     * of it; its commands, a String becoming a command with that very label; and a Help
     * command where help is registered for it.
     */
    public Displayable createScreen(ScreenRequest request)
    {
        String title = request.heading != null ? request.heading : request.title;
        Displayable d;
        if (request.content instanceof Displayable)
        {
            d = (Displayable) request.content;
            if (request.heading != null)
            {
                d.setTitle(title);
            }
        }
        else
        {
            Form form = new Form(title);
            append(form, request.content);
            d = form;
        }
        Vector commands = new Vector();
        addCommands(commands, request.commands);
        if (request.defaultCommand != null && d instanceof List)
        {
            platform.setListCommand((List) d, request.defaultCommand);
        }
        requests.put(d, request);
        if (helpText(d, commands) != null)
        {
            commands.addElement(helpCommand);
        }
        // Only the commands that change are removed or added, as the host may be showing d.
        Vector old = (Vector) added.get(d);
        for (int i = 0; old != null && i < old.size(); i++)
        {
            if (!commands.contains(old.elementAt(i)))
            {
                d.removeCommand((Command) old.elementAt(i));
            }
        }
        for (int i = 0; i < commands.size(); i++)
        {
            if (old == null || !old.contains(commands.elementAt(i)))
            {
                d.addCommand((Command) commands.elementAt(i));
            }
        }
        added.put(d, commands);
        d.setCommandListener(this);
        return d;
    }

    private void append(Form form, Object data)
    {
        Object[] all = elements(data);
        for (int i = 0; all != null && i < all.length; i++)
        {
            append(form, all[i]);
        }
        if (data instanceof Item)
        {
            Item item = (Item) data;
            if (item instanceof StringItem && ((StringItem) item).getText() != null
                    && ((StringItem) item).getText().startsWith("http://"))
            {
                item.setDefaultCommand(linkCommand);
                item.setItemCommandListener(this);
            }
            form.append(item);
        }
        else if (data != null && all == null)
        {
            form.append(createText(data.toString()));
        }
    }

    private static void addCommands(Vector commands, Object extra)
    {
        Object[] all = elements(extra);
        for (int i = 0; all != null && i < all.length; i++)
        {
            addCommands(commands, all[i]);
        }
        if (extra instanceof Command)
        {
            commands.addElement(extra);
        }
        else if (extra instanceof String)
        {
            commands.addElement(new Command((String) extra, Command.SCREEN, commands.size() + 1));
        }
    }

    /** The elements of an array or a Vector; null for anything else. */
    private static Object[] elements(Object o)
    {
        if (o instanceof Vector)
        {
            Object[] all = new Object[((Vector) o).size()];
            ((Vector) o).copyInto(all);
            return all;
        }
        return o instanceof Object[] ? (Object[]) o : null;
    }

    /**
     * The help registered for the screen's title, its own help, and that of its commands and
     * items, each under its label; null where there is none.
     */
    private String helpText(Displayable d, Vector commands)
    {
        ScreenRequest request = (ScreenRequest) requests.get(d);
        StringBuffer sb = new StringBuffer();
        appendHelp(sb, null, Dialogs.help.get(request.title == null ? "" : request.title));
        appendHelp(sb, null, request.help);
        for (int i = 0; i < commands.size(); i++)
        {
            String label = ((Command) commands.elementAt(i)).getLabel();
            appendHelp(sb, label, Dialogs.help.get(label));
        }
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++)
        {
            String label = ((Form) d).get(i).getLabel();
            appendHelp(sb, label, label == null ? null : Dialogs.help.get(label));
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void appendHelp(StringBuffer sb, String label, Object text)
    {
        if (text != null)
        {
            sb.append(sb.length() > 0 ? "\n\n" : "").append(label != null ? label + ": " : "")
                    .append(text);
        }
    }

    private void showHelp(Displayable d)
    {
        dialog(new ScreenRequest("Help", helpText(d, (Vector) added.get(d)), backCommand), 0);
    }

    /**
     * Takes the next command pressed on the screen, or, for a null screen, on any screen but a
     * dialog; waits up to timeout ms for it (0 waits as long as it takes) and returns null when
     * none came. Throws TimeoutException once there is no handler any more.
     */
    private synchronized Object[] next(Displayable screen, long timeout)
    {
        long end = System.currentTimeMillis() + timeout;
        while (true)
        {
            if (handler == null)
            {
                throw new TimeoutException();
            }
            for (int i = 0; i < events.size(); i++)
            {
                Object[] event = (Object[]) events.elementAt(i);
                if (screen == null ? !dialogs.contains(event[1]) : event[1] == screen)
                {
                    events.removeElementAt(i);
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0)
            {
                return null;
            }
            try
            {
                wait(timeout > 0 ? left : 0);
            }
            catch (InterruptedException e)
            {
                return null;
            }
        }
    }

    public synchronized void commandAction(Command command, Displayable d)
    {
        events.addElement(new Object[] { command, d, null });
        notifyAll();
    }

    public synchronized void commandAction(Command command, Item item)
    {
        events.addElement(new Object[] { command, platform.getCurrent(), item });
        notifyAll();
    }
}
