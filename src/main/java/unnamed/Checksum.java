package unnamed;

/**
 * A running 32-bit checksum of text, started from a seed. The text given at construction is kept
 * as the checksum's name.
 */
public final class Checksum
{
    private final String text;

    private int value;

    public Checksum(String text, int seed)
    {
        this.text = text;
        value = seed;
    }

    public String getText()
    {
        return text;
    }

    /** Adds each char of s; null adds nothing. */
    public void update(String s)
    {
        if (s != null)
        {
            value = CodeUtil.encode(value, s);
        }
    }

    public int getValue()
    {
        return value;
    }

    /** The value as 8 hex digits. */
    public String getDigest()
    {
        String hex = Integer.toHexString(value);
        return "00000000".substring(hex.length()) + hex;
    }

    /**
     * A version such as "1.2.3" as a number that orders versions: each of the first three parts
     * takes three decimal digits, and a missing part counts as 0.
     */
    public static long versionCode(String version)
    {
        StringSplitter parts = new StringSplitter(version, '.');
        long code = 0;
        for (int i = 0; i < 3; i++)
        {
            int part = i < parts.size() ? Integer.parseInt((String) parts.elementAt(i)) : 0;
            if (part < 0 || part > 999)
            {
                throw new IllegalArgumentException(version);
            }
            code = code * 1000 + part;
        }
        return code;
    }
}
