/*
 * Fills static AppConstants fields when the class loads, and supplies a BacklightScreen built on
 * the given Platform as the app's screen.
 */
package app;

import unnamed.AppConstants;
import unnamed.AppMidlet;
import unnamed.BacklightScreen;
import unnamed.LicenceManager;
import unnamed.Platform;

public class Backlight extends AppMidlet 
{
    static 
    {
        AppConstants.secret = "";
        AppConstants.buildDate = Integer.parseInt("20100920");
        AppConstants.buildTime = Integer.parseInt("1520");
    }

    protected final LicenceManager createScreen(Platform midlet)
    {
        return new BacklightScreen(midlet);
    }
}
