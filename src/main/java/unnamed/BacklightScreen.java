/*
 * Runs a timer that keeps the device backlight on. startTimer sets a deadline from the timeout
 * setting and marks the timer active. processState runs on each tick: every 10 seconds it
 * re-applies the lights through the device control, it updates the canvas progress, it may offer
 * the auto hide, and it clears active once the deadline passes. The On, Off and Hide menu commands
 * come back through describeAction by label. Settings are bytes in the SettingsBase array: the
 * auto-hide choice sits at offset 1 and the timeout in minutes in two bytes at offset 2. Setup
 * writes clamped values and restarts the timer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import app.ScreenRequest;

public final class BacklightScreen extends SettingsBase implements
        SettingStrings
{
    /**
     * Byte offsets into settings.
     */
    private final static int OFFSET_AUTOHIDE = 1;

    private final static int OFFSET_TIMEOUT = 2;

    /**
     * These items are shared by all instances and built by the static block below. That block runs
     * when the class is initialised, so both items exist before the instance fields hand them to
     * Registry.
     */
    private static ChoiceGroup autoHideGroup;

    private static TextField timeoutField;

    private Registry autoHideItem = new Registry(OFFSET_AUTOHIDE, 1, 1,
            autoHideGroup);

    private Registry timeoutItem = new Registry(OFFSET_TIMEOUT, 2, 10,
            timeoutField);

    /**
     * onReset, showSetup and applySetup all walk this array, so setup shows the timeout first and
     * the auto hide second.
     */
    private Registry[] items = { timeoutItem, autoHideItem };

    static
    {
        // Index 0 ("5s") means auto hide is on. processState offers the auto hide only while byte
        // OFFSET_AUTOHIDE is 0, and a cancel stores 1 ("No").
        autoHideGroup = new ChoiceGroup("Auto Hide", LicenceManager.choiceType,
                new String[] { "5s", "No" }, null);
        // A numeric entry of at most 5 characters; applySetup later clamps its value to 1 to 1000
        // minutes.
        timeoutField = new TextField("Timeout (Minutes)", "", 5,
                TextField.NUMERIC);
    }

    /**
     * The labels On, Hide and Off matter, because describeAction dispatches on these same strings.
     */
    private Command onCommand = new Command("On", LicenceManager.platformType, 1);

    private Command hideCommand = new Command("Hide",
            LicenceManager.platformType, 1);

    private Command offCommand = new Command("Off",
            LicenceManager.platformType, 2);

    private Displayable canvas;

    /**
     * The wall-clock time in millis at which the timer ends. It stays 0 until the first
     * startTimer, which is how startApp starts the timer only once.
     */
    private long hideDeadline;

    /**
     * The time of the last backlight re-apply. Its starting 0 makes the first active tick apply
     * the lights at once.
     */
    private long lastLightsCheck;

    /**
     * Set when the deadline passes, so that the end of processState calls requestAction exactly
     * once and clears the flag.
     */
    private boolean pendingSave = false;

    private boolean active = false;

    private boolean lightsUnsupported = false;

    /**
     * startTimer and each action set this 5 s ahead, and hideApp sets it to 0. Only whether it is
     * nonzero is tested; a nonzero value lets processState offer the auto hide.
     */
    private long ignoreUntil;

    /**
     * Counts ticks seen while the app is stopped; it decides when processState asks the platform
     * to resume the app.
     */
    private int misses;

    public BacklightScreen(Platform midlet)
    {
        super(midlet);

        // settingStrings holds label and help pairs, so i steps by 2 and i + 1 is the help text
        // for label i.
        for (int i = 0; i < settingStrings.length; i += 2)
        {
            Dialogs.registerHelp(settingStrings[i], settingStrings[i + 1]);
        }
    }

    protected final String getSecret()
    {
        return "uk.co.infologic.midp.backlight.Backlight";
    }

    protected final String getTitle()
    {
        return "155090";
    }

    protected final boolean supportsTrial()
    {
        return true;
    }

    protected final byte[] loadLicenceData(byte[] licence)
    {
        // With no licence data, a welcome screen with the icon, the bulb image and usage text is
        // shown before the base class handles the licence.
        if (licence == null)
        {
            showMessage(null, new Object[] { //
                            new ImageItem(null, loadImage("/images/backlightIcon48.png"),
                                    Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null),
                            "Welcome to " + getName(),
                            new ImageItem(null, loadImage("/images/lightBulbOn.png"), 
                                    Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | 
                                    Item.LAYOUT_NEWLINE_AFTER, null),
                            "Many mobile devices conserve battery power by switching off " + 
                            "the display screen or showing a screensaver after a small time. " + 
                            "\n\nBacklight will disable your mobile phone's screensaver and show " + 
                            "a bright display screen, which can be used as a torch lamp, until the timeout " + 
                            "delay is reached." + 
                            "\n\nThe timer starts automatically as soon as the app is started. " +
                            "Use the [Timeout] setting if you want to change the default 10 minute timeout." + 
                            "\n\nBacklight can also be used to disable the screensaver for other apps if " + 
                            "your mobile devices supports multiple concurrent apps. " + 
                            "Use [Hide] or [Auto Hide] to return to your main app. Backlight will continue " + 
                            "to run as a background process, disabling the screensaver until the timeout is reached." + 
                            "\n\nBacklight can be started before you run your chosen app, or at any point after - " + 
                            "simply switch to your mobile's application menu and run Backlight"});
        }

        return super.loadLicenceData(licence);
    }

    protected final void onReset()
    {
        super.onReset();

        // A fresh 100-byte array meets the minimum size that SettingsBase checks for; each item's
        // default is then written at its own offset and length.
        settings = new byte[100];
        for (int i = 0; i < items.length; i++)
        {
            Registry register = items[i];
            setLong(register.offset, register.length, register.defaultValue);
        }
    }

    protected final void writeRecords() throws RecordStoreException
    {
        super.writeRecords();
    }

    public final void startApp(boolean resumed)
    {
        super.startApp(resumed);

        // Only a fresh start copies the stored settings into the shared setup items; a resume
        // leaves them as they are.
        if (!resumed)
        {
            autoHideGroup.setSelectedIndex(getSetting(OFFSET_AUTOHIDE), true);
            timeoutField.setString("" + getLong(OFFSET_TIMEOUT, 2));
        }
        // hideDeadline is 0 only before the first startTimer, so resuming never restarts a running
        // or finished timer.
        if (hideDeadline == 0)
        {
            startTimer();
        }
    }

    protected final void addMenuCommands(Vector menuItems)
    {
        // While the timer runs, the menu offers Off and Hide; otherwise it offers On. Setup and
        // the base class commands follow in both cases.
        if (active)
        {
            menuItems.addElement(offCommand);
            menuItems.addElement(hideCommand);
        }
        else
        {
            menuItems.addElement(onCommand);
        }
        menuItems.addElement(LicenceManager.setupCommand);
        super.addMenuCommands(menuItems);
    }

    protected final void onSetup()
    {
        super.showSetup(items);
    }

    protected final void applySetup(Registry[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            // Enter the item values into the settings
            Registry register = items[i];
            int value = register.getValue();

            // Integer.MIN_VALUE from getValue marks an item with no usable value, and its stored
            // setting is left unchanged.
            if (value != Integer.MIN_VALUE)
            {
                // The timeout is held to 1 to 1000 minutes. For example, 5000 becomes 1000, and 0
                // or a negative entry becomes 1.
                if (register == timeoutItem)
                {
                    if (value > 1000)
                    {
                        value = 1000;
                    }
                    if (value <= 0)
                    {
                        value = 1;
                    }
                }
                setLong(register.offset, register.length, value);

                // A changed timeout restarts the timer from now and calls requestAction, the same
                // steps as the On action.
                if (register == timeoutItem)
                {
                    startTimer();
                    requestAction();
                }
            }
        }
    }

    public final String describeAction(ScreenRequest screenRequest)
    {
        String action = screenRequest.action;
        // Every action pushes ignoreUntil 5 s ahead before dispatch, which keeps the auto hide
        // prompt open to later ticks.
        ignoreUntil = System.currentTimeMillis() + 5000;
        if (action.equals("On"))
        {
            startTimer();
            requestAction();
        }
        else if (action.equals("Off"))
        {
            active = false;
            requestAction();
        }
        else if (action.equals("Hide"))
        {
            hideApp();
        }
        else
        {
            // Any label other than On, Off or Hide goes to the base class, and its result is
            // returned. The three handled actions return null.
            return super.describeAction(screenRequest);
        }
        return null;
    }

    public final void handleAction(ScreenRequest screenRequest)
    {
        // The title, not the action field, is compared with the app name after the base class has
        // handled the request; only a match replaces the heading.
        String action = screenRequest.title;
        ignoreUntil = System.currentTimeMillis() + 5000;
        super.handleAction(screenRequest);
        if (action.equals(getName()))
        {
            screenRequest.heading = "Backlight";
        }
    }

    protected final void showMenu()
    {
        super.showMenu();

        ((Canvas) canvas).repaint();
    }

    /**
     * Creates the bulb canvas on first use and returns it.
     */
    protected final Displayable createMainScreen()
    {
        // The canvas is built once and reused, so BulbCanvas keeps its progress value across
        // calls.
        if (canvas == null)
        {
            canvas = new BulbCanvas(this);
        }
        return canvas;
    }

    private void startTimer()
    {
        long time = System.currentTimeMillis();
        // For example, a 10-minute timeout puts the deadline 600000 ms from now.
        hideDeadline = time + getTimeoutSeconds() * 1000;
        ignoreUntil = time + 5000;
        active = true;
    }

    /**
     * Called on each tick. Brings the app back when the canvas stays shown
     * while stopped, offers the auto hide, keeps the lights on every 10
     * seconds and stops the timer once the timeout is reached.
     */
    public final void processState(long tick)
    {
        long time = System.currentTimeMillis();
        // While stopped, each tick adds a miss. A tick that finds the canvas shown once misses has
        // reached 2 asks the platform to resume, resets the count and returns early, skipping the
        // rest including super.processState. Example: three shown ticks give 0→1, 1→2, then the
        // resume.
        if (isStopped() && canvas != null)
        {
            if (!canvas.isShown())
            {
                if (misses < 0)
                    misses = 0;
                misses++;
            }
            else if (misses >= 2)
            {
                midlet.resumeRequest();
                misses = 0;
                return;
            }
            else
            {
                misses++;
            }
        }
        if (canvas != null)
        {
            // Whole seconds left before the deadline; this is 0 or negative once the deadline has
            // passed.
            int seconds = (int) ((hideDeadline - time) / 1000);
            int minutes = 0;
            if (seconds > 0)
            {
                minutes =  seconds / 60 + 1;
            }
            String data = null;
            if (minutes > 0)
            {
                data =  minutes + " mins";
            }

            if (active)
            {
                if (ignoreUntil != 0)
                {
                    // With auto hide on, the user gets a 5 s timed choice, or a warning instead
                    // when the lights could not be set.
                    if (getSetting(OFFSET_AUTOHIDE) == 0)
                    {
                        Command choice;
                        if (lightsUnsupported)
                        {
                            super.showMessage("Warning", "The screensaver can not be disabled on this device");
                            choice = Commands.cancelCommand;
                        }
                        else
                        {
                            choice = Dialogs.showTimedChoice(
                                    "Auto Hide in 5s", new Command[] {
                                            Commands.hideNow, Commands.cancelCommand },
                                    5000);
                        }
                        // Cancel, whether picked or forced after the warning, turns auto hide off
                        // by storing 1. Any other result hides the app.
                        if (choice == Commands.cancelCommand)
                        {
                            setSetting(OFFSET_AUTOHIDE, 1);
                        }
                        else
                        {
                            hideApp();
                        }
                    }
                }

                // lastLightsCheck starts at 0, so the first active tick re-applies the lights at
                // once and then every 10 s.
                if (seconds > 0)
                {
                    // every 10 seconds
                    if (lastLightsCheck + 10000 < time)
                    {
                        lastLightsCheck = time;
                        // A failed light call warns only once. lightsUnsupported then also blocks
                        // hideApp and turns the auto hide prompt into a warning.
                        if (!tryDisableLights(100))
                        {
                            if (!lightsUnsupported)
                            {
                                super.showMessage("Warning", "The screensaver can not be disabled on this device");
                                lightsUnsupported = true;
                            }
                        }
                        else
                        {
                            // The elapsed share as a percent. For example, timeout 600 with 450 s
                            // left gives (600-450)*100/600 = 25.
                            int timeout = getTimeoutSeconds();
                            ((BulbCanvas) canvas).setProgress((timeout - seconds)*100/timeout);
                        }
                    }
                }
                else
                {
                    // At the deadline the timer stops, and pendingSave leads to one requestAction
                    // below.
                    active = false;
                    pendingSave = true;
                }
            }
            if (pendingSave)
            {
                requestAction();
                pendingSave = false;
            }
        }
        // The base class tick runs on every call except the early return after a resume request.
        super.processState(tick);
    }

    final boolean isActive()
    {
        return active;
    }

    // Pauses the app, then checks after 2 seconds whether the device really
    // moved it to the background
    private void hideApp()
    {
        // Hiding is refused outright where the lights cannot be controlled, since the screensaver
        // would not stay off in the background.
        if (lightsUnsupported)
        {
            super.showMessage("Warning", "The screensaver can not be disabled on this device");
            return;
        }
        // The display is cleared, the app is destroyed and the platform is told it is paused.
        // ignoreUntil is then zeroed so that the auto hide is not offered again.
        midlet.setCurrent(null);
        destroyApp();
        midlet.notifyPaused();

        ignoreUntil = 0;
        try
        {
            // The 2 s wait gives the device time to move the app away. If the app is still stopped
            // yet its current displayable is shown, the device ignored the request: auto hide is
            // switched off and the app restarts with a warning. Any exception here is swallowed.
            Thread.sleep(2000);
            Displayable current;
            if (isStopped() && (current = midlet.getCurrent()) != null && current.isShown())
            {
                setSetting(OFFSET_AUTOHIDE, 1);
                startApp(true);
                super.showMessage("Warning", "This device is ignoring requests to run in the background, Hide disallowed");
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Whether the Nokia DeviceControl class is present. It is looked up with
     * Class.forName so the app also runs where the class is missing.
     */
    private static Boolean hasDeviceControl;

    private static boolean tryDisableLights(int level)
    {
        boolean result = false;
        // The class lookup happens only on the first call, and its result is cached for all later
        // calls.
        if (hasDeviceControl == null)
        {
            hasDeviceControl = new Boolean(false);
            try
            {
                // Class.forName throws when the class is absent, which leaves the cached value
                // false, so DeviceLights is called only where the class exists.
                Class clazz = Class.forName("com.nokia.mid.ui.DeviceControl");
                if (clazz != null)
                {
                    hasDeviceControl = new Boolean(true);
                }
            }
            catch (Exception e)
            {
            }
        }
        if (hasDeviceControl.booleanValue())
        {
            // The result is true only when DeviceLights reports that the setLights call succeeded;
            // otherwise it stays false.
            result = DeviceLights.setLights(100);
        }
        return result;
    }

    private int getTimeoutSeconds()
    {
        // The stored minutes times 60, with a floor of 60. For example, 10 gives 600 and 0 gives
        // 60.
        int time = (int) super.getLong(OFFSET_TIMEOUT, 2) * 60;
        if (time < 60)
        {
            time = 60;
        }
        return time;
    }
}
