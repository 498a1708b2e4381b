/*
 * Builds the equalizer screen. It reads every audio row from the media store, sorted by title,
 * into three parallel static arrays and seeds NowPlaying with the first row. Play/pause, the
 * equalizer switch and the repeat/shuffle toggle are wired to the service and to shared static
 * state. MainMusicService21 is started and then bound, so the play button reaches it through the
 * binder once connected; onDestroy only unbinds.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.evnoto.mp3playersupportsoundadjustmnet.R;

import e2.NowPlaying;
import h2.VisualizerView;
import player.AudioEffects;

import java.io.IOException;

/**
 * Equalizer screen: loads the device's tracks into the static lists that MainMusicService21
 * reads, then starts and binds that service, which plays them.
 */
public class EqualizerActivtiy extends Activity
{
    /**
     * Parallel to songTitles and albumIds: index i of each array describes the same media row, in
     * title order.
     */
    public static Long[] trackIds;
    public static String[] songTitles;
    public static Long[] albumIds;
    public static VisualizerView visualizerView;
    /**
     * Exposed statically; each onCreate replaces them with the views of the newly inflated layout.
     */
    public static SeekBar balanceSeekBar;
    /** 0 is on, 1 is off. */
    public static int equalizerOffState = 0;
    /** 1 shuffles when a track ends. */
    public static int repeatMode = 0;

    public MainMusicService21 musicService;

    public ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The cast holds only for MainMusicService21's LocalBinder; musicService stays null
            // until this runs.
            musicService = ((MainMusicService21.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            musicService = null;
        }
    };

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main21);

        // Sorting by title fixes the order of positions, so tracks stored as ids 3, 1, 2 titled
        // Charlie, Alpha, Bravo load as ids 1, 2, 3.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM_ID},
                null, null, MediaStore.Audio.Media.TITLE + " ASC");
        // The arrays are sized from the row count up front and filled by cursor position, so no
        // resizing is needed.
        trackIds = new Long[c.getCount()];
        songTitles = new String[c.getCount()];
        albumIds = new Long[c.getCount()];
        while (c.moveToNext())
        {
            trackIds[c.getPosition()] = c.getLong(0);
            songTitles[c.getPosition()] = c.getString(1);
            albumIds[c.getPosition()] = c.getLong(2);
        }
        c.close();
        // With no rows, NowPlaying keeps whatever it held before.
        if (trackIds.length > 0)
        {
            NowPlaying.trackId = trackIds[0];
            NowPlaying.title = songTitles[0];
        }

        visualizerView = findViewById(R.id.visualizer);
        balanceSeekBar = findViewById(R.id.balance);
        // Decided once per screen creation from the device's list of effects.
        AudioEffects.supported = AudioEffect.queryEffects().length > 0;

        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    musicService.togglePlayback();
                } catch (IOException e)
                {
                    Log.e("Equalizer", "can't play " + NowPlaying.title, e);
                }
            }
        });
        CompoundButton equalizerSwitch = findViewById(R.id.equalizer_switch);
        CompoundButton repeatToggle = findViewById(R.id.repeat_shuffle);
        // States are restored before the listeners are attached, so restoring them writes nothing
        // back and leaves the equalizer untouched.
        equalizerSwitch.setChecked(equalizerOffState == 0);
        repeatToggle.setChecked(repeatMode == 1);
        equalizerSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean on)
                    {
                        equalizerOffState = on ? 0 : 1;
                        // Before any equalizer exists, the flag alone records the choice.
                        if (AudioEffects.equalizer != null)
                        {
                            AudioEffects.equalizer.setEnabled(on);
                        }
                    }
                });
        repeatToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean on)
                    {
                        repeatMode = on ? 1 : 0;
                    }
                });

        Intent intent = new Intent(this, MainMusicService21.class);
        // Starting before binding keeps the service running after this screen unbinds in
        // onDestroy.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        unbindService(connection);
        super.onDestroy();
    }
}
