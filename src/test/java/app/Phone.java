package app;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Commands;
import unnamed.LicenceManager;
import unnamed.ObjectCodec;
import unnamed.Packet;

/**
 * Runs app.Backlight inside MicroEmulator in this JVM, with its record stores on file in a new
 * folder, and works its screens as a user would.
 */
final class Phone
{
    private static final File home = new File("target/phone-" + System.nanoTime());

    static
    {
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
    }

    /** Ends the app where it runs and deletes the record stores, as on a new phone. */
    static void clearStores() throws Exception
    {
        if (MIDletBridge.getCurrentMIDlet() instanceof Backlight)
        {
            stop();
        }
        File[] stores = new File(home, ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++)
        {
            stores[i].delete();
        }
    }

    /** Starts a MIDlet class of this classpath in the emulator, on a thread of its own. */
    static Thread run(final String midlet)
    {
        Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", midlet,
                "--propertiesjad", "src/main/resources/Backlight.jad" }));
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void start()
    {
        run("app.Backlight");
    }

    /** Starts as on a new phone, and dismisses the Welcome. */
    static void startNew() throws Exception
    {
        clearStores();
        start();
        await(null);
        press("Dismiss");
    }

    /** Starts from a licence block for that many days, which test code writes. */
    static void startLicensed(int days) throws Exception
    {
        Licensed.days = days;
        run("app.Phone$Licensed").join();
        start();
    }

    /** Ends the running MIDlet as the host does. */
    static void stop() throws Exception
    {
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    static Displayable current()
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null
                : access.getDisplayAccess().getCurrent();
    }

    interface Check
    {
        boolean on(Displayable d) throws Exception;
    }

    /** Waits up to 15 s for the current screen to pass the check. */
    static Displayable until(String what, Check check) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            Displayable d = current();
            if (d != null && check.on(d))
            {
                return d;
            }
            Thread.sleep(50);
        }
        Displayable d = current();
        fail("no screen " + what + ", found " + (d == null ? null
                : d.getTitle() + " " + labels(d) + ": " + text(d)));
        return null;
    }

    static Displayable await(String title) throws Exception
    {
        return until(title, d -> Objects.equals(title, d.getTitle()));
    }

    static Displayable awaitText(String text) throws Exception
    {
        return until("showing " + text, d -> text(d).contains(text));
    }

    static Displayable awaitCommand(String label) throws Exception
    {
        return until("offering " + label, d -> labels(d).contains(label));
    }

    /** The item with that label on the current Form. */
    static Item item(String label)
    {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
        {
            if (label.equals(form.get(i).getLabel()))
            {
                return form.get(i);
            }
        }
        fail("no item " + label);
        return null;
    }

    /** The texts of a screen's items, one a line. */
    static String text(Displayable d)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++)
        {
            Item item = ((Form) d).get(i);
            sb.append(item.getLabel() == null ? "" : item.getLabel() + " ");
            sb.append(item instanceof StringItem ? ((StringItem) item).getText()
                    : item instanceof TextField ? ((TextField) item).getString()
                    : item instanceof ChoiceGroup ? ((ChoiceGroup) item)
                            .getString(((ChoiceGroup) item).getSelectedIndex())
                    : item instanceof CustomItem ? item.toString().substring(13) : "");
            sb.append('\n');
        }
        for (int i = 0; d instanceof List && i < ((List) d).size(); i++)
        {
            sb.append(((List) d).getString(i)).append('\n');
        }
        return sb.toString();
    }

    static Vector labels(Displayable d) throws Exception
    {
        Vector labels = new Vector();
        for (Object c : commands(d))
        {
            labels.addElement(((Command) c).getLabel());
        }
        return labels;
    }

    private static Vector commands(Displayable d) throws Exception
    {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Presses the command with that label on the current screen. */
    static void press(String label) throws Exception
    {
        Displayable d = current();
        for (Object c : commands(d))
        {
            if (label.equals(((Command) c).getLabel()))
            {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle() + " " + labels(d) + ": " + text(d));
    }

    /**
     * Presses the link with that text on the current Form, as a phone does: its default command
     * goes to its ItemCommandListener. Returns that command's label.
     */
    static String pressLink(String url) throws Exception
    {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
        {
            Item item = form.get(i);
            if (item instanceof StringItem && url.equals(((StringItem) item).getText()))
            {
                Command command = (Command) field(item, "defaultCommand");
                ((ItemCommandListener) field(item, "commandListener")).commandAction(command, item);
                return command.getLabel();
            }
        }
        fail("no link " + url);
        return null;
    }

    private static Object field(Item item, String name) throws Exception
    {
        Field f = Item.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(item);
    }

    /** Selects an entry of the current List, which answers with its select command, OK. */
    static void select(String entry) throws Exception
    {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
        {
            if (entry.equals(list.getString(i)))
            {
                list.setSelectedIndex(i, true);
            }
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Commands.okCommand, list);
    }

    /**
     * Writes a licence block, licensed for a year, into the app's store before it starts, as a
     * MIDlet of the same suite; a non-zero uninstall code marks the licence as removed.
     */
    public static final class Licensed extends MIDlet
    {
        static int days = 365;

        static int uninstall;

        protected void startApp()
        {
            try
            {
                try
                {
                    RecordStore.deleteRecordStore("BacklightERS");
                }
                catch (RecordStoreException e)
                {
                }
                byte[] block = new byte[100];
                LicenceManager.writeLong(118, block, 0, 1);
                LicenceManager.writeLong(3, block, 1, 2);
                LicenceManager.writeLong(System.currentTimeMillis() / 86400000L + days, block, 29, 2);
                LicenceManager.writeLong(uninstall, block, 31, 4);
                block[35] = 1;
                byte[] data = new ObjectCodec().encode(new Packet(1, block));
                RecordStore rs = RecordStore.openRecordStore("BacklightERS", true);
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        protected void pauseApp()
        {
        }

        protected void destroyApp(boolean unconditional)
        {
        }
    }
}
