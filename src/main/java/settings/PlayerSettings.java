/*
 * Holds process-wide static player state. The shuffle and repeat toggles are written as 0 or 1 by
 * the screens. It also holds a pause flag, the album art that MP3PlayerActivity shows as its
 * cover, and the permissions that PermissionHelper checks.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.service.MusicServices;

/**
 * Player settings shared by the screens, MusicServices and the receivers.
 */
public class PlayerSettings
{
    /**
     * The tracks need the storage permission and the visualizer's capture needs the microphone.
     */
    public static final String[] requiredPermissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    // 1 is on, 0 is off.
    public static int shuffle = 0;
    public static int repeat = 0;
    // 0 enables the equalizer; any other value disables it.
    public static int equalizerState = 0;
    public static boolean paused = false;
    /**
     * MP3PlayerActivity shows this as the cover when a row is picked; a reset clears it to null.
     */
    public static Bitmap albumArt;

    /**
     * Puts the settings back to their starting values and stops MusicServices.
     */
    public static void resetSettings(Context context)
    {
        shuffle = 0;
        repeat = 0;
        equalizerState = 0;
        paused = false;
        albumArt = null;
        // Stopping ends the started state; a service that is still bound keeps running until its
        // clients unbind.
        context.stopService(new Intent(context, MusicServices.class));
    }
}
