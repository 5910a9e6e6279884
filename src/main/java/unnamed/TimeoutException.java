package unnamed;

/**
 * Thrown while waiting for a command once the screens have no handler any more, so that the
 * waiting worker ends.
 */
public final class TimeoutException extends RuntimeException
{
}
