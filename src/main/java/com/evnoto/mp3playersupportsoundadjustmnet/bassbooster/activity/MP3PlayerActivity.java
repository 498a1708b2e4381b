/*
 * Runs the player screen on top of MusicServices. It starts and binds the service, then fills the
 * list from the service's parallel songIds, titles and artistNames arrays once the service's
 * background loading has drained through AsyncTask's serial executor. Picking a row writes the
 * index and CurrentSong before asking the service to play. The play button and the shuffle/repeat
 * toggles act through CurrentSong and PlayerSettings. Views are only touched on the main thread.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoto.mp3playersupportsoundadjustmnet.R;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.service.MusicServices;

import audio.CurrentSong;
import settings.PlayerSettings;

/**
 * Player screen: starts and binds MusicServices, lists the tracks it loaded and plays the one
 * chosen.
 */
public class MP3PlayerActivity extends Activity
{
    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    public MusicServices musicService;
    public ListView trackList;
    public TextView titleView;
    public ImageView coverView;

    public ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            musicService = ((MusicServices.LocalBinder) binder).getService();
            // The service loads its tracks in an AsyncTask on the serial executor, so this runs
            // once they are loaded.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The executor's thread may not touch views, so the list is built back on the
                    // main thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showTracks();
                        }
                    });
                }
            });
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
        setContentView(R.layout.activity_mp3player);
        trackList = findViewById(R.id.list);
        titleView = findViewById(R.id.title);
        coverView = findViewById(R.id.cover);

        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Index, id and title are set together before retryPlayback, so the service sees
                // the chosen row. The position matches the service arrays because showTracks
                // builds its rows in their order.
                musicService.currentIndex = position;
                CurrentSong.songId = musicService.songIds[position];
                CurrentSong.songTitle = musicService.titles[position];
                musicService.retryPlayback();
                titleView.setText(CurrentSong.songTitle);
                // Shows whatever PlayerSettings.albumArt holds right after retryPlayback returns.
                coverView.setImageBitmap(PlayerSettings.albumArt);
            }
        });
        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // prepareSong plays CurrentSong, so nothing chosen yet means the current track.
                if (CurrentSong.songId == null && musicService.songIds != null
                        && musicService.songIds.length > 0)
                {
                    CurrentSong.songId = musicService.songIds[musicService.currentIndex];
                    CurrentSong.songTitle = musicService.titles[musicService.currentIndex];
                }
                musicService.togglePlayPause();
            }
        });
        CompoundButton shuffle = findViewById(R.id.shuffle);
        CompoundButton repeat = findViewById(R.id.repeat);
        // Checked states are set before the listeners are attached, so restoring them does not
        // write back.
        shuffle.setChecked(PlayerSettings.shuffle == 1);
        repeat.setChecked(PlayerSettings.repeat == 1);
        shuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on)
            {
                PlayerSettings.shuffle = on ? 1 : 0;
            }
        });
        repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on)
            {
                PlayerSettings.repeat = on ? 1 : 0;
            }
        });

        Intent intent = new Intent(this, MusicServices.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    public void showTracks()
    {
        // A null songIds gives an empty list; titles and artistNames must be at least as long as
        // songIds.
        String[] rows = new String[musicService.songIds == null ? 0 : musicService.songIds.length];
        for (int i = 0; i < rows.length; i++)
        {
            // Each row shows the title and the artist on a second line, e.g. "Alpha" above "Artist
            // A".
            rows[i] = musicService.titles[i] + "\n" + musicService.artistNames[i];
        }
        trackList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onDestroy()
    {
        // Only unbinds; the service was also started, so it outlives the screen.
        unbindService(connection);
        super.onDestroy();
    }
}
