package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

/**
 * The About screen of a LicenceManager.
 */
public final class MenuScreen
{
    private final LicenceManager owner;

    private final Object info;

    public MenuScreen(LicenceManager owner, Object info)
    {
        this.owner = owner;
        this.info = info;
    }

    /**
     * The logo, the name and version, the vendor, the copyright, the build and the licence state.
     */
    public Vector getContent()
    {
        Platform midlet = owner.getMidlet();
        Vector content = new Vector();
        content.addElement(new ImageItem(null,
                LicenceManager.loadImage(owner.getLogoPath(midlet.getDisplay().isColor())),
                Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null));
        content.addElement(owner.getName() + " " + midlet.getVersion());
        content.addElement("\n" + owner.getVersion());
        content.addElement(owner.getCopyright());
        content.addElement("\n" + info);
        owner.appendLicenceText(content);
        return content;
    }
}
