/*
 * Turns the system's audio focus changes into AudioFocusListener calls. A gain becomes
 * onFocusGained. A full or transient loss becomes onFocusLost(false), and a loss that still allows
 * ducking becomes onFocusLost(true).
 */
package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The listener the services pass to requestAudioFocus and abandonAudioFocus. It turns the
 * system's focus changes into calls on an AudioFocusListener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    public AudioManager audioManager;
    public AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener)
    {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Values outside the four cases reach the listener not at all; the listener must be
        // non-null, or the first matched change throws.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onFocusLost(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onFocusLost(true);
                break;
        }
    }
}
