/*
 * Shared static state; EqualizerActivtiy seeds trackId and title with its first track.
 */
package e2;

import android.graphics.Bitmap;

/**
 * The track MainMusicService21 plays.
 */
public class NowPlaying
{
    public static Long trackId;
    public static String title;
    public static Bitmap albumArt;
}
