package unnamed;

import java.util.Vector;

/**
 * The parts of a string split at a separator char. Two separators side by side give an empty part.
 */
public final class StringSplitter extends Vector
{
    public StringSplitter(String text, char separator)
    {
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0)
        {
            addElement(text.substring(start, end));
            start = end + 1;
        }
        addElement(text.substring(start));
    }
}
