/*
 * Something that reports whether it is enabled and gives a label.
 */
package unnamed;

public interface Nameable
{
    boolean isEnabled();

    String getLabel();
}
