package unnamed;

import java.util.Hashtable;

/**
 * Central error message hashtable. Every error message is stored against
 * integer values.
 */
public final class ErrorMessages extends Hashtable
{
    /** Shared instance of the Error Messages table*/
    public static ErrorMessages instance;
    private String newline = "\n";
    
    static
    {
        instance = new ErrorMessages();
    }
    
    /**
     * Sets a String equivalent for the passed error code value. The Hashtable
     * uses the Integer Object wrapper.
     * 
     * @param errcode int Errorcode
     * @param message String Error Message
     */
    public final void putMessage(int errcode, String message)
    {
        // Keys are boxed, so Hashtable lookups match by Integer value.
        put(new Integer(errcode), message);
    } 

    /**
     * Retrieves a short description of an error code. Bits 0-15 select the
     * stored message; bit 16 inserts a preceding newline, bit 17 adds a
     * trailing newline, bit 18 inserts a preceding space and bit 19 adds a
     * trailing space.
     * 
     * @return Short description of the error code.
     */
    public static String describe(int code)
    {
        ErrorMessages items = instance;
        Integer key;
        String message;
        int control;
        key = new Integer(code);
        // The high 16 bits are formatting flags and the low 16 bits the message key. For example,
        // 0x30005 looks up 5 and adds a newline before and after it.
        control = key.intValue() & 0xFFFF0000;
        if(control == 0)
        {
            message = (String) items.get(key);
        }
        else
        {
            key = new Integer(key.intValue() & 0xFFFF);
            StringBuffer msg = new StringBuffer((String) items.get(key));
    
            if((control & (1 << 16)) != 0)
            {
                msg.insert(0, items.newline);
            }
            if((control & (1 << 17)) != 0)
            {
                msg.append(items.newline);
            }
            if((control & (1 << 18)) != 0)
            {
                // Inserted after any leading newline, so with both flags the text starts with a
                // space and then the newline.
                msg.insert(0, " ");
            }
            if((control & (1 << 19)) != 0)
            {
                msg.append(" ");
            }
            message = msg.toString();
        }
            return message;
     }
}
