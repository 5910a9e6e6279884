package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Host services the app uses: display, lifecycle, record stores and device identity.
 */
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
     * Asks the host to bring a paused app back to the foreground.
     */
    void resumeRequest();

    boolean platformRequest(String url);

    RecordStore openRecordStore(String filename, boolean create);

    void deleteRecordStore(String filename);

    String titleOf(Displayable d);

    void setListCommand(List list, Command command);

    String getBluetoothAddress();

    String getDeviceID();

    Vector getMenuItems();

}
