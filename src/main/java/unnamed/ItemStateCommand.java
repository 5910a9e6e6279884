/*
 * A Command labelled ItemStateChange, of type OK with priority 9.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public final class ItemStateCommand extends Command
{
    ItemStateCommand(Item item)
    {
        super("ItemStateChange", Command.OK, 9);
    }
}
