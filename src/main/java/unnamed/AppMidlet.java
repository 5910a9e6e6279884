/*
 * Adapts the MIDP host to the Platform interface, so that descriptor entries, system properties,
 * the display and record stores are all reached through it. startApp has the subclass build the
 * LicenceManager the first time only, then starts it on every call, so a resume after a pause
 * reuses the same instance. pauseApp, destroyApp, isPaused and showMain all use that instance, so
 * each depends on startApp having run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet base: creates the app's screen once and passes the host's lifecycle calls to it.
 */
public abstract class AppMidlet extends MIDlet implements Platform
{
    private LicenceManager screen;

    protected abstract LicenceManager createScreen(Platform midlet);

    protected void startApp()
    {
        if (screen == null)
        {
            screen = createScreen(this);
        }
        screen.start();
    }

    public void pauseApp()
    {
        screen.destroyApp();
    }

    protected void destroyApp(boolean unconditional)
    {
        screen.shutdown(unconditional);
    }

    public String getVersion()
    {
        return getAppProperty("MIDlet-Version");
    }

    public String getAppName()
    {
        return getAppProperty("MIDlet-Name");
    }

    public Display getDisplay()
    {
        return Display.getDisplay(this);
    }

    public boolean isPaused()
    {
        return screen.isStopped();
    }

    public void setCurrent(Displayable nextDisplayable)
    {
        getDisplay().setCurrent(nextDisplayable);
    }

    public Displayable getCurrent()
    {
        return getDisplay().getCurrent();
    }

    public RecordStore openRecordStore(String filename, boolean create) throws RecordStoreException
    {
        return RecordStore.openRecordStore(filename, create);
    }

    public void deleteRecordStore(String filename) throws RecordStoreException
    {
        RecordStore.deleteRecordStore(filename);
    }

    public String titleOf(Displayable d)
    {
        return d.getTitle();
    }

    public void setListCommand(List list, Command command)
    {
        list.setSelectCommand(command);
    }

    /** There is no Bluetooth stack to ask. */
    public String getBluetoothAddress()
    {
        return null;
    }

    /** The phone's IMEI where the host gives it. */
    public String getDeviceID()
    {
        return System.getProperty("com.nokia.mid.imei");
    }

    /** The MIDlet entries of the descriptor. */
    public Vector getMenuItems()
    {
        Vector items = new Vector();
        String item;
        // Reads MIDlet-1, MIDlet-2 and so on up to the first index the descriptor lacks, so a gap
        // in the numbering ends the list.
        for (int i = 1; (item = getAppProperty("MIDlet-" + i)) != null; i++)
        {
            items.addElement(item);
        }
        return items;
    }

    public Object getInfo()
    {
        // Both ints print in decimal, so a time of hhmm 0930 shows as 930.
        return "Build " + AppConstants.buildDate + " " + AppConstants.buildTime;
    }

    public String getDeviceInfo()
    {
        // A property the host does not give appears as "null" in the joined string.
        return System.getProperty("microedition.platform") + " "
                + System.getProperty("microedition.profiles") + " "
                + System.getProperty("microedition.locale");
    }

    public void showMain()
    {
        setCurrent(screen.createMainScreen());
    }
}
