package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * A setting: where it lies in the settings bytes, its default, and the form item that shows it.
 * The class also fills the message table.
 */
public final class Registry
{
    /** Byte offset of the setting. */
    public final int offset;

    /** Byte count of the setting. */
    public final int length;

    public final int defaultValue;

    private final Item item;

    public Registry(int offset, int length, int defaultValue, Item item)
    {
        this.offset = offset;
        this.length = length;
        this.defaultValue = defaultValue;
        this.item = item;
    }

    /**
     * Shows value in the item: the number in a TextField, the selected index of a ChoiceGroup.
     */
    public Item createItem(int value)
    {
        if (item instanceof ChoiceGroup)
        {
            ((ChoiceGroup) item).setSelectedIndex(value, true);
        }
        else
        {
            ((TextField) item).setString(String.valueOf(value));
        }
        return item;
    }

    /**
     * The value the item shows, or Integer.MIN_VALUE where it has no usable value.
     */
    public int getValue()
    {
        if (item instanceof ChoiceGroup)
        {
            int index = ((ChoiceGroup) item).getSelectedIndex();
            return index < 0 ? Integer.MIN_VALUE : index;
        }
        try
        {
            return Integer.parseInt(((TextField) item).getString().trim());
        }
        catch (NumberFormatException e)
        {
            return Integer.MIN_VALUE;
        }
    }

    /** Puts the messages that the app asks for by id. */
    public static void register(ErrorMessages messages)
    {
        messages.putMessage(32, "Registration failed");
        messages.putMessage(3204, "Invalid code");
        messages.putMessage(3207, "Registration is not permitted on this device.");
        messages.putMessage(3252, "A licence key has already been received.");
        messages.putMessage(3904, "It can be entered with Set Licence Key.");
        messages.putMessage(3253,
                "Enter the email address and the purchase reference of your order.");
        messages.putMessage(3254, "Licences can be obtained from");
        messages.putMessage(3255, "Request Trial Key asks for a free trial key for this phone. "
                + "Request Licence Key asks for the key of a licence you have bought. "
                + "Set Licence Key enters a key you have received.");
        messages.putMessage(3260, "Select OK to send your request to the registration server.");
        messages.putMessage(3261, "Enter your email address to receive a trial key.");
        messages.putMessage(3262, "Registration server:");
        messages.putMessage(3263, "A trial key is being requested for this phone.");
        messages.putMessage(3264, "A newer version of this application is required.");
        messages.putMessage(3265, "Select OK to exit and install it.");
        messages.putMessage(3266, "Your request has been sent.");
    }
}
