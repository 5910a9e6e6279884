package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Wraps the Nokia DeviceControl backlight call.
 */
public final class DeviceLights
{
    /**
     * Attempts to set the backlight level.
     * 
     * @return true only when the call succeeded
     */
    public static boolean setLights(int level)
    {
        // Any exception from the call is reported as false.
        boolean ok = false;
        try
        {
            DeviceControl.setLights(0, level);
            ok = true;
        }
        catch (Exception e)
        {
        }
        return ok;
    }
}
