/*
 * Static holders for one MediaPlayer and its four effects, null until assigned; EqualizerActivtiy
 * checks equalizer for null before using it.
 */
package player;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The player and the effects on its audio session, shared by the services and the screens.
 */
public class AudioEffects
{
    public static MediaPlayer mediaPlayer;
    public static Equalizer equalizer;
    /** Whether the device lists any audio effect. */
    public static boolean supported;
    public static Virtualizer virtualizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;
}
