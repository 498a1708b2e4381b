/*
 * Wraps a string in a new StringBuilder.
 */
package v0;

public class StringUtils
{
    /** A StringBuilder that starts with the given string. */
    public static StringBuilder build(String start)
    {
        return new StringBuilder(start);
    }
}
