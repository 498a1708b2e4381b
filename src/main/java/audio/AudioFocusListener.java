/*
 * Focus callbacks; canDuck tells whether playback may go on at a lowered volume.
 */
package audio;

/**
 * Told by AudioFocusHelper when the audio focus comes and goes.
 */
public interface AudioFocusListener
{
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
