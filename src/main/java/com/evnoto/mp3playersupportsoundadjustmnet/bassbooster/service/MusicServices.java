/*
 * Runs music playback as a bound service. A background task reads the device's audio tracks from
 * MediaStore into parallel arrays, and prepareSong plays the track whose ID is in CurrentSong,
 * using the MediaPlayer held statically in AudioEffects. prepareSong sets Preparing and onPrepared
 * sets Playing; togglePlayPause moves between Playing, Paused and Stopped, and onCompletion picks
 * the next index by the shuffle and repeat settings before preparing again. Focus events from
 * AudioFocusHelper update audioFocusState, which updatePlayback turns into a pause, a duck or full
 * volume; notifications go out under ID 1112.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evnoto.mp3playersupportsoundadjustmnet.R;

import settings.PlayerSettings;
import audio.AudioFocusHelper;
import audio.AudioFocusListener;
import audio.CurrentSong;
import player.AudioEffects;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MusicServices extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        AudioFocusListener
{
    /**
     * Records how much audio focus the service holds. After the constructor's initial value, only
     * requestAudioFocus, abandonAudioFocus, onFocusGained and onFocusLost change it, and
     * updatePlayback reads it.
     */
    public enum AudioFocusState
    {
        NoFocusNoDuck,
        NoFocusCanDuck, // we don't have focus, but can play at a low volume
        // ("ducking") if we wanted to
        Focused, // we have full audio focus
    }

    /**
     * Returned by onBind. getService hands out this service instance directly, which works only
     * for clients in the same process.
     */
    public final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder
    {
        public MusicServices getService()
        {
            return MusicServices.this;
        }
    }

    /**
     * Created in onCreate with this service as its listener. requestAudioFocus and
     * abandonAudioFocus skip their focus calls while it is null.
     */
    public AudioFocusHelper audioFocusHelper = null;

    // The possible states of the MediaPlayer
    public enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    /**
     * Playback state of the service
     */
    public PlaybackState playbackState;

    public enum StopReason
    {
        UserRequest,
        FocusLoss,
    }

    /**
     * Replaced by a new builder on every showNotification call.
     */
    public Notification.Builder notificationBuilder;

    // track Information
    public Long[] albumIds;
    public String[] artistNames;
    public Integer[] trackIndices;
    public ArrayList songIdList;
    /**
     * Track IDs in title order. After each row that LoadSongsTask reads, this array is rebuilt
     * from songIdList. It stays null until the first row is done, and prepareSong treats null or
     * empty as no music.
     */
    public Long[] songIds;
    /**
     * Parallel to songIds. onCompletion copies the entry at currentIndex into
     * CurrentSong.songTitle.
     */
    public String[] titles;
    /**
     * One album art path per track row, or the string nocover when the album has no art or no
     * album row was found. prepareSong reads it at currentIndex.
     */
    public ArrayList coverPaths;
    /**
     * Position of the current track in songIds. prepareSong uses it only to look up the cover; the
     * audio itself comes from CurrentSong.songId.
     */
    public int currentIndex = 0;
    public AudioFocusState audioFocusState;
    /**
     * Decoded by prepareSong and used as the notification's large icon.
     */
    public Bitmap albumArt;
    public int seekPosition = 0;

    /* CONSTRUCTOR */
    public MusicServices()
    {
        // AudioEffects.mediaPlayer is static, so it is cleared here to make prepareMediaPlayer
        // create a new player for this instance.
        AudioEffects.mediaPlayer = null;
        audioFocusHelper = null;
        playbackState = PlaybackState.Stopped;
        audioFocusState = AudioFocusState.NoFocusNoDuck; // no focus
    }

    /* ON COMPLETION */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The media player finished playing the current song, so we go ahead and start
        // the next.
        if (PlayerSettings.shuffle == 1 && (songIds.length - 1 > currentIndex)) {
            // shuffle is on - play a random song
            Random rand = new Random();
            // nextInt((length - 1) + 1) is nextInt(length), so any index can come up, including
            // the song just played; with 5 songs it returns 0 to 4. This branch runs only while
            // the current index is not the last, so shuffle at the last index falls through to the
            // repeat or wrap branches.
            currentIndex = rand.nextInt((songIds.length - 1) + 1);
            CurrentSong.songId = songIds[currentIndex];
            CurrentSong.songTitle = titles[currentIndex];

        } else if (PlayerSettings.repeat == 1) {
            // With repeat on, currentIndex is kept, so the same song is prepared again.
            CurrentSong.songId = songIds[currentIndex];
            CurrentSong.songTitle = titles[currentIndex];
        } else if (PlayerSettings.shuffle == 1 && PlayerSettings.repeat == 1) {
            // shuffle is on - play a random song
            Random rand = new Random();
            currentIndex = rand.nextInt((songIds.length - 1) + 1);
            CurrentSong.songId = songIds[currentIndex];
            CurrentSong.songTitle = titles[currentIndex];
        } else {
            // get next in playlist
            if (songIds.length - 1 > currentIndex) {
                currentIndex = currentIndex + 1;
                CurrentSong.songId = songIds[currentIndex];
                CurrentSong.songTitle = titles[currentIndex];
            } else {
                // else play first song
                currentIndex = 0;
                // After the last song, playback wraps to the start: with 5 songs, index 4
                // finishing leads to index 0.
                CurrentSong.songId = songIds[currentIndex];
                CurrentSong.songTitle = titles[currentIndex];
            }
        }
        // prepareSong plays whatever CurrentSong holds and takes the cover from currentIndex, so
        // both must be set before this call.
        prepareSong();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because onDestroy, togglePlayPause, showNotification and
        // onTaskRemoved all use it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        LoadSongsTask listFiller = new LoadSongsTask();

        // The task fills songIds and the other arrays off the main thread, so they can still be
        // null or partial when playback is first requested.
        listFiller.execute();

        // The helper gets this service as its AudioFocusListener, so onFocusGained and onFocusLost
        // are called through it.
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);

    }

    /** This method gets called when the service needs to be stopped. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        playbackState = PlaybackState.Stopped;
        // cancelAll removes every notification this app posted, not just ID 1112. The player is
        // then released and focus is given back.
        notificationManager.cancelAll();
        stopPlayer(true);
        abandonAudioFocus();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    public android.app.NotificationManager notificationManager;
    public Notification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so the null intent of a restart is simply ignored.
        return START_STICKY;
    }

    /**
     * Loads the device's audio tracks and their album art paths in the background.
     */
    public class LoadSongsTask extends AsyncTask
    {
        public Cursor c;
        public ArrayList titleList, artistList, durationList, albumIdList, indexList, coverList;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground. songIdList belongs to
            // the outer service, so each new task restarts it from empty.
            titleList = new ArrayList();
            songIdList = new ArrayList();
            albumIdList = new ArrayList();
            durationList = new ArrayList();
            artistList = new ArrayList();
            indexList = new ArrayList();
            coverList = new ArrayList();
        }

        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            ContentResolver musicResolver =
                    getApplicationContext().getContentResolver();
            Uri musicUri =
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] columns = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // Rows come back sorted by title, and that order fixes the order of every array built
            // below.
            c = musicResolver.query(musicUri, columns, null, null,
                    MediaStore.Audio.Media.TITLE + " ASC");
            // Each run replaces the outer coverPaths list, so covers are collected from scratch
            // alongside the new songIdList.
            coverPaths = new ArrayList<String>();
            if (c.moveToFirst())
            {
                int titleColumn = c
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idColumn = c.getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = c
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int durationColumn = c
                        .getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumIdColumn = c
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int index = 0;
                do {

                    String thisTitle = c.getString(titleColumn);
                    titleList.add(thisTitle);
                    Long songID = c.getLong(idColumn);
                    songIdList.add(songID);
                    String thisArtist = c.getString(artistColumn);
                    artistList.add(thisArtist);
                    Long thisDuration = c.getLong(durationColumn);
                    durationList.add(thisDuration);

                    Long thisAlbumID = c.getLong(albumIdColumn);
                    albumIdList.add(thisAlbumID);

                    Uri artworkUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

                    Cursor albumCursor = null;

                    try
                    {
                        // Album art comes from a second query on the album table, filtered by this
                        // track's album ID, so each track row costs one extra query.
                        String selection = MediaStore.Audio.Albums._ID + "="
                                + thisAlbumID;

                        albumCursor = getApplicationContext()
                                .getContentResolver()
                                .query(artworkUri,
                                        new String[]
                                                {
                                                        BaseColumns._ID,
                                                        MediaStore.Audio.AlbumColumns.ALBUM_ART
                                                },
                                        selection, null, null);

                        int nextIndex;
                        // A null cursor or an album with no row goes to the else branch, which
                        // records nocover, just as a null art path does.
                        if (albumCursor != null && albumCursor.moveToFirst())
                        {
                            String data = albumCursor.getString(albumCursor
                                    .getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                            albumCursor.close();
                            if (data != null)
                            {
                                coverList.add(data);
                                coverPaths.add(data);
                            } else
                            {
                                coverList.add("nocover");
                                coverPaths.add("nocover");
                            }
                            indexList.add(index);
                            // The arrays are rebuilt from the lists after every row. Code reading
                            // songIds or titles while loading runs sees them grow one track at a
                            // time.
                            songIds = (Long[]) songIdList
                                    .toArray(new Long[songIdList.size()]);
                            titles = (String[]) titleList
                                    .toArray(new String[titleList.size()]);
                            artistNames = (String[]) artistList
                                    .toArray(new String[artistList.size()]);
                            albumIds = (Long[]) albumIdList
                                    .toArray(new Long[albumIdList.size()]);
                            trackIndices = (Integer[]) indexList
                                    .toArray(new Integer[indexList.size()]);
                            nextIndex = index;

                        } else
                        {
                            if (albumCursor != null)
                            {
                                albumCursor.close();
                            }
                            coverList.add("nocover");
                            coverPaths.add("nocover");
                            nextIndex = index + 1;
                            indexList.add(index);
                            songIds = (Long[]) songIdList
                                    .toArray(new Long[songIdList.size()]);
                            titles = (String[]) titleList
                                    .toArray(new String[titleList.size()]);
                            artistNames = (String[]) artistList
                                    .toArray(new String[artistList.size()]);
                            albumIds = (Long[]) albumIdList
                                    .toArray(new Long[albumIdList.size()]);
                            trackIndices = (Integer[]) indexList
                                    .toArray(new Integer[indexList.size()]);
                        }
                        index = nextIndex;
                    } catch (Exception e)
                    {

                        // Errors from the album lookup are printed, and the loop continues with
                        // the next track row.
                        System.out.println("Exception : " + e.getMessage());
                    }
                }
                while (c
                        .moveToNext());

            }
            // The track cursor is closed after the loop. The result is null because onPostExecute
            // does nothing with it.
            c.close();
            return null;
        }
    }

    /**
     * Returns the shared player's position in milliseconds, or 0 when no player exists, such as
     * before the first prepareSong or after a release.
     */
    public int getPlayerPosition()
    {
        if (AudioEffects.mediaPlayer != null)
        {
            return AudioEffects.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void prepareSong()
    {
        // stopPlayer(false) only leaves the foreground state; the player itself is kept and reset
        // by prepareMediaPlayer below.
        playbackState = PlaybackState.Stopped;
        stopPlayer(false);
        seekPosition = 0;

        // songIds stays null until LoadSongsTask has read a row, so a call before that only shows
        // the toast.
        if (songIds != null && songIds.length > 0)
        {
            prepareMediaPlayer();
            // The stream type is set while the player is idle, before setDataSource.
            AudioEffects.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try
            {
                // The content URI is built from CurrentSong.songId, so callers must set that
                // first. For example, ID 42 gives the external audio URI with /42 appended.
                AudioEffects.mediaPlayer.setDataSource(getApplicationContext(), ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CurrentSong.songId));

                // The cover is looked up by currentIndex. A null entry, nocover, a single space,
                // or a path to a missing file all fall back to default_player for both albumArt
                // and PlayerSettings.albumArt.
                String pathCover = (String) coverPaths.get(currentIndex);
                if (pathCover == null)
                {
                    albumArt = BitmapFactory.decodeResource(
                            getResources(), R.drawable.default_player);
                    PlayerSettings.albumArt = BitmapFactory.decodeResource(
                            getResources(), R.drawable.default_player);

                }
                else if (pathCover.equals("nocover")
                        || pathCover.equals(" "))
                {
                    albumArt = BitmapFactory.decodeResource(
                            getResources(), R.drawable.default_player);
                    PlayerSettings.albumArt = BitmapFactory.decodeResource(
                            getResources(), R.drawable.default_player);
                }
                else if (pathCover != null)
                {
                    File file = new File(pathCover);
                    if (file != null && file.exists())
                    {
                        albumArt = BitmapFactory.decodeFile(file
                                .getAbsolutePath());
                        PlayerSettings.albumArt = BitmapFactory
                                .decodeFile(file.getAbsolutePath());

                    }
                    else
                    {
                        albumArt = BitmapFactory.decodeResource(
                                getResources(), R.drawable.default_player);
                        PlayerSettings.albumArt = BitmapFactory.decodeResource(
                                getResources(), R.drawable.default_player);

                    }
                }
                // Preparing is set before prepareAsync, so a toggle during preparation takes the
                // Preparing case. onPrepared runs later, once preparation completes.
                playbackState = PlaybackState.Preparing;

                AudioEffects.mediaPlayer.prepareAsync();
                if (AudioEffects.mediaPlayer != null)
                {
                    // The player's session exists before it is prepared, so the equalizer is
                    // attached while the track prepares. The last track's equalizer is released.
                    if (AudioEffects.equalizer != null)
                    {
                        AudioEffects.equalizer.release();
                    }
                    AudioEffects.equalizer = new android.media.audiofx.Equalizer(0,
                            AudioEffects.mediaPlayer.getAudioSessionId());

                    // equalizerState 0 turns the new equalizer on; any other value leaves it off.
                    if (PlayerSettings.equalizerState == 0)
                    {
                        AudioEffects.equalizer.setEnabled(true);
                    } else
                    {
                        AudioEffects.equalizer
                                .setEnabled(false);
                    }
                }
            } catch (Exception e)
            {
                BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
            }

        } else
        {
            // Reached when no track has been loaded yet or the query found none.
            Toast.makeText(getApplicationContext(),
                    "There is no music in your device", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * onError calls this after a media server death, once the old player is released. prepareSong
     * then builds a new player for the same CurrentSong.
     */
    public void retryPlayback()
    {
        requestAudioFocus();
        prepareSong();
    }

    public void abandonAudioFocus()
    {
        // The state drops to NoFocusNoDuck only when focus is held and the release is granted;
        // otherwise it is left unchanged.
        if (audioFocusState == AudioFocusState.Focused
                && audioFocusHelper != null
                && audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper)
                        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            audioFocusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. The player is released. Only a dead media server is recovered from by a
        // new player, so only then is the current song prepared again; a track that fails by
        // itself stays stopped.
        playbackState = PlaybackState.Stopped;
        stopPlayer(true);
        this.abandonAudioFocus();
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            retryPlayback();
        }
        return true;
    }

    public void updatePlayback()
    {
        // Needs a non-null AudioEffects.mediaPlayer. Without focus and without leave to duck, it
        // only pauses and returns, leaving playbackState as it was.
        if (audioFocusState == AudioFocusState.NoFocusNoDuck)
        {
            // If we have no audio focus and can't duck, we have to pause,
            // even if mState is State.Playing. But we stay in the Playing
            // state
            // so that we know we have to resume playback once we get the
            // focus back.
            if (AudioEffects.mediaPlayer.isPlaying())
            {
                AudioEffects.mediaPlayer.pause();
            }
            return;
        } else if (audioFocusState
                == AudioFocusState.NoFocusCanDuck)
        {
            // we have no focus, but we are allowed to keep playing ("ducking") at a low volume
            AudioEffects.mediaPlayer
                    .setVolume(0.1f, 0.1f);
        } else
        {
            // Full focus restores full volume on both channels, undoing a duck at 0.1f.
            AudioEffects.mediaPlayer.setVolume(1.0f, 1.0f);
        }

        // If we were playing when we lost focus, we need to resume playing.
        if (!AudioEffects.mediaPlayer.isPlaying())
        {
            // Covers both the first start after onPrepared and a resume after focus returns.
            AudioEffects.mediaPlayer.start();
        }
    }

    public void stopPlayer(boolean releaseOverride)
    {
        // stopForeground(true) runs on every call. With false, the player is kept, so a paused
        // track can resume from the same position.
        stopForeground(true);
        if (releaseOverride)
        {
            if (AudioEffects.mediaPlayer != null)
            {
                // Reset, then release frees the native player. Setting the field to null makes the
                // next prepareMediaPlayer build a new one.
                AudioEffects.mediaPlayer.reset();
                AudioEffects.mediaPlayer.release();
                AudioEffects.mediaPlayer = null;
            }
        }
    }

    public void seekTo(int newPosition)
    {
        if (AudioEffects.mediaPlayer != null)
        {
            // newPosition is in milliseconds. The call is ignored when no player exists.
            AudioEffects.mediaPlayer.seekTo(newPosition);
        }
    }

    public void togglePlayPause()
    {
        // Chooses the action from playbackState: Playing pauses, Stopped prepares the current
        // song, Paused resumes, and Preparing marks the track to stay paused.
        switch (playbackState)
        {
            case Playing:
            {
                playbackState = PlaybackState.Paused;
                AudioEffects.mediaPlayer.pause();
                PlayerSettings.paused = true;
                stopPlayer(false);
                abandonAudioFocus();
                // Re-posts, under ID 1112, the notification built by the last showNotification
                // call.
                notificationManager.notify(1112, notification);

            }
            break;
            case Stopped:
                // Stopped covers the first play and any stop after an error. Focus is requested
                // before preparing, so the updatePlayback run from onPrepared can start the sound.
                requestAudioFocus();
                prepareSong();
                break;
            case Paused:
                // If focus is refused, audioFocusState stays NoFocusNoDuck, and updatePlayback
                // leaves the player paused while playbackState reads Playing. A later
                // onFocusGained then starts it.
                requestAudioFocus();
                playbackState = PlaybackState.Playing;
                updatePlayback();
                notificationManager.notify(1112, notification);

                break;
            case Preparing:
                // A preparing player may not be paused. onPrepared sees Paused and leaves the track
                // prepared until the Paused case starts it.
                playbackState = PlaybackState.Paused;
                if (AudioEffects.mediaPlayer.isPlaying())
                {
                    AudioEffects.mediaPlayer.pause();
                }
                PlayerSettings.paused = true;
                stopPlayer(false);
                abandonAudioFocus();
                // The first track has no notification until it is prepared.
                if (notification != null)
                {
                    notificationManager.notify(1112, notification);
                }
                break;
        }

    }


    /**
     * Asks for lasting focus on the music stream only when not already focused. The state becomes
     * Focused only on a granted request; a refusal leaves the earlier value.
     */
    public void requestAudioFocus()
    {
        if (audioFocusState != AudioFocusState.Focused
                && audioFocusHelper != null
                && audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    public void prepareMediaPlayer()
    {
        // A new player gets a partial wake lock, which keeps the CPU running during playback with
        // the screen off. It also gets this service as its prepared, completion and error
        // listener.
        if (AudioEffects.mediaPlayer == null)
        {
            AudioEffects.mediaPlayer = new MediaPlayer();
            AudioEffects.mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            AudioEffects.mediaPlayer.setOnPreparedListener(this);
            AudioEffects.mediaPlayer.setOnCompletionListener(this);
            AudioEffects.mediaPlayer.setOnErrorListener(this);
        } else
        {
            // An existing player is reset to the idle state, so setDataSource can be called on it
            // again.
            AudioEffects.mediaPlayer.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Reached after prepareAsync completes. A pause tapped while preparing keeps the track
        // paused. Otherwise the state must be Playing before the notification and updatePlayback
        // run.
        if (playbackState == PlaybackState.Paused)
        {
            showNotification(CurrentSong.songTitle);
            return;
        }
        playbackState = PlaybackState.Playing;
        showNotification(CurrentSong.songTitle);
        updatePlayback();
    }

    public RemoteViews bigContentView;

    public void showNotification(String message)
    {
        // Builds a fresh notification on every call and stores it in notification, where
        // togglePlayPause re-posts it.
        notificationBuilder = new android.app.Notification.Builder(this);

        Intent launchNowPlayingIntent = new Intent();
        launchNowPlayingIntent
                .setAction("com.evnoto.bassbooster.ACTION_LAUNCH_NOW_PLAYING");
        // Tapping the notification sends a broadcast with the launch-now-playing action rather
        // than starting an activity directly.
        PendingIntent launchNowPlayingPendingIntent = PendingIntent
                .getBroadcast(this, 0, launchNowPlayingIntent, 0);

        Intent stopServiceIntent = new Intent();
        stopServiceIntent
                .setAction(
                        "com.evnoto.bassbooster.ACTION_STOP_SERVICE");
        stopServiceIntent.putExtra("notificationId", 1112);
        PendingIntent stopServiceIntentPending = PendingIntent
                .getBroadcast(this, 0, stopServiceIntent, 0);

        Intent nextIntent = new Intent();
        nextIntent
                .setAction("com.evnoto.bassbooster.ACTION_SONG_NEXT");
        PendingIntent nextServiceIntentPending = PendingIntent
                .getBroadcast(this, 0, nextIntent, 0);

        Intent previousIntent = new Intent();
        previousIntent
                .setAction("com.evnoto.bassbooster.ACTION_SONG_PREVIOUS");
        PendingIntent previousServiceIntentPending = PendingIntent
                .getBroadcast(this, 0, previousIntent, 0);

        Intent playIntent = new Intent();
        playIntent
                .setAction("com.evnoto.bassbooster.ACTION_SONG_PLAY");
        PendingIntent playServiceIntentPending = PendingIntent
                .getBroadcast(this, 0, playIntent, 0);
        notificationBuilder
                .setTicker(getResources().getString(R.string.custom_notification));
        notificationBuilder.setSmallIcon(R.drawable.icon);
        // albumArt is whatever prepareSong last decoded, so the icon follows the current track.
        notificationBuilder.setLargeIcon(albumArt);
        notificationBuilder.setContentIntent(launchNowPlayingPendingIntent);
        notificationBuilder.setContentText(message);
        // An ongoing notification cannot be swiped away by the user.
        notificationBuilder.setOngoing(true);
        notification = notificationBuilder.build();
        notification.bigContentView = bigContentView;
        if (notification != null)
        {
            notificationManager.notify(1112, notification);

        }
    }

    @Override
    public void onFocusGained()
    {
        audioFocusState = AudioFocusState.Focused;
        // playbackState stays Playing while the player is paused for focus loss, so that case is
        // resumed here. A user pause leaves Paused, which is not resumed.
        if (playbackState == PlaybackState.Playing) {
            // If we were playing, we have to resume playing.
            updatePlayback();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck)
    {
        audioFocusState =
                (canDuck ? AudioFocusState.NoFocusCanDuck
                        : AudioFocusState.NoFocusNoDuck);
        // Only a player that is actually playing is paused or ducked now. Otherwise the new focus
        // state is just recorded for the next updatePlayback.
        if (AudioEffects.mediaPlayer != null && AudioEffects.mediaPlayer.isPlaying())
        {
            updatePlayback();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Removes the player notification when the app's task is swiped away. The player and the
        // service are not stopped here.
        notificationManager.cancel(1112);
    }

}
