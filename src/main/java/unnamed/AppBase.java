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

    protected final String getAppId()
    {
        return "\nCopyright (c) 2010 Sample Apps Co.\n"
                + "All rights reserved\n";
    }

    /**
     * Returns one of two image resource paths, depending on masterCode.
     */
    protected final String getPartCode(boolean masterCode)
    {
        if (masterCode)
        {
            return "/images/islogob.png";
        }
        return "/images/islogobBW.png";
    }
}
