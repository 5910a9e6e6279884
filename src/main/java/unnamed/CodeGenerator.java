package unnamed;

/**
 * Reads the commands that a code carries. A code is its text followed by four base-36 check
 * chars; the commands in the text are separated by '.'.
 */
public final class CodeGenerator
{
    private final Checksum checksum;

    public CodeGenerator(Checksum checksum)
    {
        this.checksum = checksum;
    }

    /**
     * Returns the code's commands, each starting with a char whose high bit is set, where the
     * check chars match the text for this secret and phone code; throws otherwise.
     */
    public String generate(String secret, String phoneCode, String code)
    {
        int length = code.length() - 4;
        if (length < 1)
        {
            throw new IllegalArgumentException("Invalid code");
        }
        String text = code.substring(0, length);
        Checksum check = new Checksum(checksum.getText(), 0);
        check.update(secret);
        check.update(phoneCode);
        check.update(text);
        String expected = Long.toString((check.getValue() & 0x7fffffffL) % 1679616, 36);
        if (!("0000".substring(expected.length()) + expected).equals(code.substring(length)))
        {
            throw new IllegalArgumentException("Invalid code");
        }
        StringBuffer commands = new StringBuffer();
        StringSplitter parts = new StringSplitter(text, '.');
        for (int i = 0; i < parts.size(); i++)
        {
            String part = (String) parts.elementAt(i);
            if (part.length() == 0)
            {
                throw new IllegalArgumentException("Invalid code");
            }
            commands.append((char) (part.charAt(0) | 0x80)).append(part.substring(1));
        }
        return commands.toString();
    }
}
