package unnamed;

/**
 * Build constants, set by the MIDlet class when it loads.
 */
public final class AppConstants
{
    public static String secret;

    /** Build date as yyyymmdd. */
    public static int buildDate;

    /** Build time as hhmm. */
    public static int buildTime;
}
