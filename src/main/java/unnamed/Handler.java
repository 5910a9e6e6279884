package unnamed;

/**
 * Receives the result of a StreamTask: the decoded reply, or the exception that stopped it.
 */
public interface Handler
{
    void onResult(Object result);
}
