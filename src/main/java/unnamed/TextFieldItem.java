/*
 * A TextField subclass whose constructor passes all its arguments to TextField unchanged.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TextFieldItem extends TextField
{
    public TextFieldItem(String label, String text, int maxSize, int constraints)
    {
        super(label, text, maxSize, constraints);
    }
}
