package com.nokia.mid.ui;

/**
 * Stand-in for the phone's device control API, which no registry serves: there are no lights
 * here, so it keeps the level it is given and prints it.
 */
public class DeviceControl
{
    private static int level;

    public static void setLights(int num, int level)
    {
        DeviceControl.level = level;
        System.out.println("DeviceControl lights " + num + " level " + DeviceControl.level);
    }
}
