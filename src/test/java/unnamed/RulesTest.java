/*
 * Unit tests check three rules: CodeUtil.parsePeriod turns a count and a unit into a negative day
 * offset, Checksum.versionCode maps dotted versions to numbers that order correctly, and
 * ObjectCodec reads back a Packet and a byte array unchanged. Each test also expects malformed
 * input to throw.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class RulesTest
{
    @Test
    public void parsePeriodReadsACountAndAUnitAsDaysBeforeTodayAndRefusesTheRest()
    {
        assertEquals(-3, CodeUtil.parsePeriod("3d"));
        assertEquals(-14, CodeUtil.parsePeriod("2w"));
        // With 2m giving -60 and 1y giving -365, a month counts as 30 days.
        assertEquals(-60, CodeUtil.parsePeriod("2m"));
        assertEquals(-365, CodeUtil.parsePeriod("1y"));
        assertEquals(0, CodeUtil.parsePeriod("0d"));
        // The test expects refusal of an unknown unit, a non-digit count, a missing unit, two
        // digits and a sign.
        for (String bad : new String[] { "3x", "xd", "3", "12d", "-1d" })
        {
            assertThrows(bad, RuntimeException.class, () -> CodeUtil.parsePeriod(bad));
        }
    }

    @Test
    public void versionCodeOrdersVersions()
    {
        assertTrue(Checksum.versionCode("1.10.0") > Checksum.versionCode("1.9.999"));
        assertTrue(Checksum.versionCode("2.0") > Checksum.versionCode("1.999.999"));
        assertEquals(Checksum.versionCode("1.0"), Checksum.versionCode("1.0.0"));
        // A part of 1000 must be refused, while 999 is accepted.
        for (String bad : new String[] { "1.x", "1.1000.0", "" })
        {
            assertThrows(bad, RuntimeException.class, () -> Checksum.versionCode(bad));
        }
    }

    @Test
    public void theCodecReadsBackWhatItWrites() throws IOException
    {
        Vector v = new Vector();
        v.addElement("text");
        v.addElement(null);
        v.addElement(new Integer(-7));
        v.addElement(new Long(1L << 40));
        v.addElement(new Byte((byte) -1));
        Packet p = (Packet) new ObjectCodec().decode(new ObjectCodec().encode(new Packet(99, v)));
        // The test still expects matches to be true when it is given a null payload.
        assertTrue(p.matches(new Packet(99, null)));
        assertEquals(v, p.getPayload());
        byte[] bytes = { 1, 2, -3 };
        assertArrayEquals(bytes, (byte[]) new ObjectCodec().decode(new ObjectCodec().encode(bytes)));
        // Decode must raise IOException on the single byte 42.
        assertThrows(IOException.class, () -> new ObjectCodec().decode(new byte[] { 42 }));
        assertThrows(RuntimeException.class, () -> new ObjectCodec().encode(new Object()));
    }
}
