/*
 * Gates the player screen behind runtime permissions with one click handler that has three
 * outcomes. If every permission is granted, MP3PlayerActivity opens. If not, the first click shows
 * the system dialog, and later clicks open the app's details page in the system settings. The
 * asked field carries this state from click to click, and handleResult puts it back.
 */
package i2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MP3PlayerActivity;

import settings.PlayerSettings;

/**
 * The launcher's start button: opens MP3PlayerActivity once PlayerSettings.requiredPermissions
 * are granted. The first time they are missing it asks with the system dialog; after that it
 * opens the app's screen in the system settings, whose result arrives under request code 1.
 */
public class PermissionHelper
{
    public Activity activity;
    /** Set once the dialog was shown; handleResult clears it. */
    public boolean asked = false;

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            requestPermissions();
        }
    };

    public PermissionHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    public boolean hasPermissions(String[] permissions)
    {
        for (String permission : permissions)
        {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions()
    {
        if (hasPermissions(PlayerSettings.requiredPermissions))
        {
            activity.startActivity(new Intent(activity, MP3PlayerActivity.class));
        }
        else if (!asked)
        {
            asked = true;
            // Request code 0 marks the dialog's result, apart from code 1 used for the settings
            // screen.
            activity.requestPermissions(PlayerSettings.requiredPermissions, 0);
        }
        else
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Started for a result, so the owning activity hears back under code 1 when the user
            // returns.
            activity.startActivityForResult(intent, 1);
        }
    }

    /** Runs after every returned screen, so the next start click asks with the dialog again. */
    public void handleResult()
    {
        asked = false;
    }
}
