package unnamed;

/**
 * Helpers for phone codes, device ids and the codes that an engineer or a licence key carries.
 */
public final class CodeUtil
{
    /** The letters and digits of a device id, in lower case. */
    public static String normalize(String id)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < id.length(); i++)
        {
            char c = id.charAt(i);
            if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c))
            {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /** A hash of text, started from seed. */
    public static int encode(int seed, String text)
    {
        int hash = seed;
        for (int i = 0; i < text.length(); i++)
        {
            hash = 31 * hash + text.charAt(i);
        }
        return hash;
    }

    /** Mixes the bits of value over the given rounds; the result is never negative. */
    public static int scramble(int value, int rounds)
    {
        for (int i = 0; i < rounds; i++)
        {
            value ^= value << 13;
            value ^= value >>> 17;
            value ^= value << 5;
            value += 0x9E3779B9;
        }
        return value & 0x7fffffff;
    }

    /** The text in groups of four chars, separated by spaces. */
    public static String format(String text)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i += 4)
        {
            if (i > 0)
            {
                sb.append(' ');
            }
            sb.append(text.substring(i, Math.min(i + 4, text.length())));
        }
        return sb.toString();
    }

    /**
     * The text form of a code that was typed as digits: the digits are the code's base-36 value.
     */
    public static String fromNumber(long number)
    {
        return Long.toString(number, 36);
    }

    /**
     * Reads a count digit and a unit (d days, w weeks, m months, y years) as minus that number of
     * days, a period from today as resolveExpiryDay reads it.
     */
    public static int parsePeriod(String period)
    {
        int count = period.charAt(0) - '0';
        int days = "dwmy".indexOf(period.charAt(1));
        if (period.length() != 2 || count < 0 || count > 9 || days < 0)
        {
            throw new IllegalArgumentException("Invalid period " + period);
        }
        return -count * new int[] { 1, 7, 30, 365 }[days];
    }

    /** The code that shows a licence was removed from this phone; never 0. */
    public int uninstallCode(int phoneCode, String appName)
    {
        return scramble(encode(phoneCode, appName), 3) % 999999 + 1;
    }
}
