/*
 * The app-side view of the MIDlet and device: display and current screen, lifecycle calls, record
 * stores, platform requests, device identity and menu items. BacklightScreen uses setCurrent,
 * notifyPaused, getCurrent and resumeRequest to hide itself and come back; SettingsBase uses
 * deleteRecordStore to recreate a broken store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public interface Platform
{
    String getVersion();

    String getAppName();

    void pauseApp();

    Display getDisplay();

    boolean isPaused();

    void setCurrent(final Displayable nextDisplayable);

    Displayable getCurrent();

    void notifyPaused();

    void notifyDestroyed();

    /**
     * BacklightScreen calls this when its canvas keeps being shown while the app is stopped.
     */
    void resumeRequest();

    boolean platformRequest(String url) throws ConnectionNotFoundException;

    RecordStore openRecordStore(String filename, boolean create) throws RecordStoreException;

    void deleteRecordStore(String filename) throws RecordStoreException;

    String titleOf(Displayable d);

    void setListCommand(List list, Command command);

    String getBluetoothAddress();

    String getDeviceID();

    Vector getMenuItems();

    /** Build information shown on the About screen. */
    Object getInfo();

    /** Description of the device, sent with a registration. */
    String getDeviceInfo();

    /** Shows the main screen while the app is stopped. */
    void showMain();

}
