/*
 * Dismisses the player notification and resets the player settings when its broadcast arrives.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import settings.PlayerSettings;

public class StopServiceBroadcastReceiver extends BroadcastReceiver
{
    public Context context;

    public StopServiceBroadcastReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The ID to cancel comes from the intent's notificationId extra and falls back to 1112,
        // the ID MusicServices posts under. PlayerSettings.resetSettings then runs with the
        // received context.
        this.context = context;
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notificationId", 1112));
        PlayerSettings.resetSettings(this.context);
    }
}
