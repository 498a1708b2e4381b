/*
 * Shared static choice; a null songId means no track has been picked yet.
 */
package audio;

/**
 * The track MusicServices plays next: prepareSong reads songId.
 */
public class CurrentSong
{
    public static Long songId;
    public static String songTitle;
}
