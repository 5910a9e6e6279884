package unnamed;

/**
 * A payload with an id. A reply matches its request when both have the same id.
 */
public final class Packet
{
    final long id;

    private final Object payload;

    public Packet(long id, Object payload)
    {
        this.id = id;
        this.payload = payload;
    }

    public Object getPayload()
    {
        return payload;
    }

    public boolean matches(Packet other)
    {
        return other != null && other.id == id;
    }
}
