package unnamed;

public abstract class AppBase extends LicenceManager
{
    /**
     * One Checksum instance serves both getVersion and checksum.
     */
    private Checksum vendor = new Checksum("vendor.example", 1);

    public AppBase(Platform midlet)
    {
        super(midlet);
    }

    public final String getVersion()
    {
        return vendor.getText();
    }

    protected final Checksum checksum()
    {
        return vendor;
    }

    protected final String getCopyright()
    {
        return "\nCopyright (c) 2010 Sample Apps Co.\n"
                + "All rights reserved\n";
    }

    /**
     * Returns the logo's image resource path, in colour where the display shows colour.
     */
    protected final String getLogoPath(boolean color)
    {
        if (color)
        {
            return "/images/islogob.png";
        }
        return "/images/islogobBW.png";
    }
}
