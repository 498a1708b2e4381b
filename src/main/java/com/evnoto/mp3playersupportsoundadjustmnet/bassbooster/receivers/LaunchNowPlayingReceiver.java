/*
 * Opens MP3PlayerActivity when its broadcast arrives. It starts a new task if needed, or brings an
 * already running instance of that activity to the front.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MP3PlayerActivity;

public class LaunchNowPlayingReceiver extends android.content.BroadcastReceiver
{

    public LaunchNowPlayingReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent newIntent = new Intent(context, MP3PlayerActivity.class);
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // one. REORDER_TO_FRONT reuses a running instance instead of stacking a second copy.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(newIntent);
    }
}
