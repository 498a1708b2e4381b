/*
 * Click handler that starts EqualizerActivtiy from the activity it was built with.
 */
package e2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.EqualizerActivtiy;

/**
 * The launcher's equalizer button: opens EqualizerActivtiy.
 */
public class QualizerClickListener implements View.OnClickListener
{
    public Activity activity;

    public QualizerClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The held activity also serves as the Context, so it has to stay alive while the listener
        // is attached.
        activity.startActivity(new Intent(activity, EqualizerActivtiy.class));
    }
}
