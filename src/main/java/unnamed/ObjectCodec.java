/*
 * The encode and decode methods wrap a byte array in a data stream and hand it to write or
 * readFrom. Those two can also work on a caller's stream, set through setOutput. The last output
 * and the last decoded object are kept in fields, so concurrent calls on one instance would mix
 * them. Reading is a static recursive descent that mirrors writeObject branch for branch.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Binary encoding of null, String, Integer, Long, Byte, byte[], Vector and Packet. Each object is
 * a type byte followed by its value; a Vector or Packet holds further objects.
 */
public final class ObjectCodec
{
    /**
     * These values are part of the byte format, so changing one makes data written before
     * unreadable.
     */
    private static final int NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, BYTE = 4, BYTES = 5,
            VECTOR = 6, PACKET = 7;

    private DataOutput output;

    private Object object;

    public byte[] encode(Object o)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        setOutput(new DataOutputStream(bytes));
        write(o);
        // Integer 5, for example, encodes to five bytes: 2, then 0, 0, 0, 5.
        return bytes.toByteArray();
    }

    public Object decode(byte[] data) throws IOException
    {
        readFrom(new DataInputStream(new ByteArrayInputStream(data)));
        return object;
    }

    public void setOutput(DataOutput output)
    {
        this.output = output;
    }

    /**
     * Writes one object to the output. A write failure or a type outside the encoding is thrown
     * as a RuntimeException.
     */
    public void write(Object o)
    {
        try
        {
            writeObject(o);
        }
        catch (IOException e)
        {
            // Only the text of the cause is kept in the new exception.
            throw new RuntimeException(e.toString());
        }
    }

    private void writeObject(Object o) throws IOException
    {
        DataOutput out = output;
        if (o == null)
        {
            out.writeByte(NULL);
        }
        else if (o instanceof String)
        {
            out.writeByte(STRING);
            // writeUTF writes a two-byte length and then modified UTF-8, so a string over 65535
            // encoded bytes throws and reaches the caller through write as a RuntimeException.
            out.writeUTF((String) o);
        }
        else if (o instanceof Integer)
        {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) o).intValue());
        }
        else if (o instanceof Long)
        {
            out.writeByte(LONG);
            out.writeLong(((Long) o).longValue());
        }
        else if (o instanceof Byte)
        {
            out.writeByte(BYTE);
            out.writeByte(((Byte) o).byteValue());
        }
        else if (o instanceof byte[])
        {
            byte[] b = (byte[]) o;
            out.writeByte(BYTES);
            out.writeInt(b.length);
            out.write(b);
        }
        else if (o instanceof Vector)
        {
            Vector v = (Vector) o;
            out.writeByte(VECTOR);
            // Vector of "a" and null: 6, the size 0 0 0 2, then 1 0 1 'a', then 0, which makes ten
            // bytes in all.
            out.writeInt(v.size());
            for (int i = 0; i < v.size(); i++)
            {
                writeObject(v.elementAt(i));
            }
        }
        else if (o instanceof Packet)
        {
            out.writeByte(PACKET);
            out.writeLong(((Packet) o).id);
            // The payload is written recursively, so it must itself be one of the encodable types.
            writeObject(((Packet) o).getPayload());
        }
        else
        {
            // The value is non-null here, because null is handled first.
            throw new IOException("Cannot encode " + o.getClass().getName());
        }
    }

    /**
     * Reads one object, which getObject then returns.
     */
    public void readFrom(DataInput input) throws IOException
    {
        object = read(input);
    }

    public Object getObject()
    {
        return object;
    }

    private static Object read(DataInput in) throws IOException
    {
        // readByte is signed, so a type byte above 127 reads as a negative number and falls to the
        // default case.
        int type = in.readByte();
        switch (type)
        {
        case NULL:
            return null;
        case STRING:
            return in.readUTF();
        case INTEGER:
            return new Integer(in.readInt());
        case LONG:
            return new Long(in.readLong());
        case BYTE:
            return new Byte(in.readByte());
        case BYTES:
            byte[] b = new byte[in.readInt()];
            // readFully throws EOFException when the data ends before the stated length.
            in.readFully(b);
            return b;
        case VECTOR:
            int size = in.readInt();
            Vector v = new Vector();
            for (int i = 0; i < size; i++)
            {
                v.addElement(read(in));
            }
            return v;
        case PACKET:
            long id = in.readLong();
            return new Packet(id, read(in));
        default:
            throw new IOException("Unknown type " + type);
        }
    }
}
