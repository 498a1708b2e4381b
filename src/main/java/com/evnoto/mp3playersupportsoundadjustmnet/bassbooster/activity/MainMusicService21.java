package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;

import com.evnoto.mp3playersupportsoundadjustmnet.R;

import audio.AudioFocusHelper;
import audio.AudioFocusListener;
import e2.NowPlaying;

import h2.BarRenderer;

import player.AudioEffects;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Plays the current track and owns the MediaPlayer, the audio focus state and the effect objects.
 * Track lists, the visualizer view and the balance seekbar are static fields of EqualizerActivtiy
 * and are read directly, so they must be set before a track is prepared.
 */
public class MainMusicService21 extends Service implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnErrorListener, AudioFocusListener
{

    public NotificationCompat.Builder mBuilder;
    public NotificationChannel mChannel;
    public LayoutInflater inflater;

    public NotificationManager mNotificationManager;

    public class LocalBinder extends Binder
    {
        public MainMusicService21 getService() {
            return MainMusicService21.this;
        }
    }

    public static enum AudioFocus
    {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
                                // ("ducking")
        Focused           // we have full audio focus
    }

    public static  enum PlaybackState
    {
        Stopped,    // playback stopped completely
        Preparing,  // preparing to play
        Playing,    // playback active
        Paused // playback paused at current position
    }


    public static  enum PauseReason {
        UserRequest,  // paused by user request
        FocusLoss,    // paused because of audio focus loss
    }

    public int currentTrackIndex = 0;
    public PlaybackState state;
    /**
     * Set whenever a new player is made, so the visualizer is linked to that player's session on
     * its first preparation.
     */
    public boolean needsVisualizerAttach = true;

    public MediaPlayer mediaPlayer = null;

    /**
     * Starts without focus. Only requestAudioFocus and onFocusGained set Focused.
     */
    public AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

    public MainMusicService21() {
        state = PlaybackState.Stopped;
    }


    public final IBinder mBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * A reused player goes through reset(), which returns it to the Idle state so setDataSource
     * can be called again. Wake mode and listeners are set, and the visualizer marked for linking,
     * only when a new player is made.
     */
    public void createOrResetPlayer() {

        if(mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running during playback with the screen off. It
            // needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            needsVisualizerAttach = true;
            Log.e("","create player");
        }
        Log.e("","player reset ");
    }


    /**
     * Drops to NoFocusNoDuck only if the abandon call is granted. Otherwise the state stays
     * Focused.
     */
    public void giveUpAudioFocus() {
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null
                && audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }



    @SuppressLint("NewApi")
    public void prepareCurrentTrack() throws IOException {

        state = PlaybackState.Stopped;
        needsEffectsSetup = true;

        // Leaves the foreground but keeps the player, which is reused below.
        stopForegroundPlayback(false);


        //reset position after stopping
        resumePosition = 0;

        if (EqualizerActivtiy.trackIds.length != 0) {

            createOrResetPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // The data source comes from NowPlaying.trackId, while the album art below uses
            // currentTrackIndex. Both must point at the same track.
            mediaPlayer.setDataSource(getApplicationContext(),
                    ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, NowPlaying.trackId));


            if (mediaPlayer != null && needsVisualizerAttach) {
                EqualizerActivtiy.visualizerView.link(mediaPlayer, 0);
                setupVisualizer();
                needsVisualizerAttach = false;
            }

            try (InputStream art = getApplicationContext().getContentResolver()
                    .openInputStream(getAlbumArtUri(EqualizerActivtiy.albumIds[currentTrackIndex]))) {
                NowPlaying.albumArt = BitmapFactory
                        .decodeStream(art);
            } catch (FileNotFoundException e) {
                // A track without album art shows the launcher icon instead.
                NowPlaying.albumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            //update state
            state = PlaybackState.Preparing;
            mediaPlayer.setOnPreparedListener(this);
            // onPrepared fires later on success and onError on failure.
            mediaPlayer.prepareAsync();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AudioEffects.supported) {
                EqualizerActivtiy.balanceSeekBar.setProgress(0);
            } else {
                EqualizerActivtiy.balanceSeekBar.setProgress(501);
            }

        requestAudioFocus();


        // Each equalizer is released before the next one takes its place.
        if (AudioEffects.equalizer != null) AudioEffects.equalizer.release();
        AudioEffects.equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        AudioEffects.equalizer.setEnabled(true);

        AudioEffects.equalizer.release();
        AudioEffects.equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());

        // An equalizerOffState of 0 enables the equalizer; any other value disables it.
        if(EqualizerActivtiy.equalizerOffState == 0) {
            AudioEffects.equalizer.setEnabled(true);
        } else {
            AudioEffects.equalizer.setEnabled(false);
        }
        }
    }

    public boolean needsEffectsSetup;


    public void restartTrack() throws IOException {
        requestAudioFocus();
        prepareCurrentTrack();
    }


    /**
     * Stopped prepares the current track. Preparing or Playing pauses and drops focus. Paused
     * regains focus and resumes from the kept position, or starts a track paused while preparing.
     */
    public void togglePlayback() throws IOException {
            switch (state) {
                case Stopped:

                    requestAudioFocus();
                    prepareCurrentTrack();

                    EqualizerActivtiy.visualizerView.reset();

                    break;
                case Preparing:
                case Playing:
                    state = PlaybackState.Paused;

                    Log.e("","prepating");
                    // A player that is still preparing, or waiting for DelayedStartTask, may not
                    // be paused; onPrepared and DelayedStartTask see Paused and do not start it.
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();

                    showForegroundNotification();
                    stopForegroundPlayback(false);
                    giveUpAudioFocus();
                    break;
                case Paused:
                    requestAudioFocus();
                    state = PlaybackState.Playing;
                    showForegroundNotification();
                    play();
                    Log.e("","paused");
                    break;
            }
    }

    public int resumePosition = 0;

    /**
     * Returns 0 when there is no player, for example after onError or onDestroy has released it.
     */
    public int getPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void refreshVisualizer() {
        if (mediaPlayer != null) {
            EqualizerActivtiy.visualizerView.reset();
            setupVisualizer();
        }
    }


    @SuppressLint("WrongConstant")
    public void showForegroundNotification() {
        mBuilder = new NotificationCompat.Builder(this, null);
        // Set Icon
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));


        Intent notificationIntent = new Intent(this, EqualizerActivtiy.class);
        // SINGLE_TOP reuses an EqualizerActivtiy already on top instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes both notification methods share one
        // PendingIntent, updated in place.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentTitle("Music Player");

        mBuilder.setContentText(NowPlaying.title);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Replaces the stored bitmap with the scaled one, so later calls scale an image that is
        // already 72x72.
        NowPlaying.albumArt = Bitmap.createScaledBitmap(NowPlaying.albumArt, 72, 72, true);
        // loading the album cover if exists
        mBuilder.setLargeIcon(NowPlaying.albumArt);

        mBuilder.setContentIntent(intent);
        mBuilder.setOngoing(true);

        // On O and later the foreground notification uses id 2 on this channel. Below O it uses id
        // 1 with mBuilder. updateNotification always posts id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            String channelId = "com.tixonic.bassequalizer";

            String channelName = "My Background Service";
            // With IMPORTANCE_NONE, notifications on this channel are not shown in the shade.
            mChannel =
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.createNotificationChannel(mChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId );
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle("App is running in background");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setCategory("service");
            startForeground(2, notificationBuilder.build());

        }else
            startForeground(1,
                    mBuilder.build());
    }


    public AudioFocusHelper audioFocusHelper = null;

    /**
     * Asks only when not already focused. The state changes only on a granted request, so after a
     * denial play() keeps playback paused.
     */
    public void requestAudioFocus() {

        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null
                && audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AudioFocus.Focused;
        }



    }


    @Override
    public void onCompletion(MediaPlayer _mediaPlayer) {



        // Shuffle applies when repeatMode is 1 and this is not the last track. It picks any index
        // from 0 to length-1, the current one included; for example, 5 tracks give nextInt(5),
        // which is 0 to 4. On the last track it wraps to 0 as in normal mode.
        if (EqualizerActivtiy.repeatMode == 1 && EqualizerActivtiy.trackIds.length - 1 > this.currentTrackIndex) {

            Random rand = new Random();

            int randInt = rand.nextInt((EqualizerActivtiy.trackIds.length - 1) - 0 + 1) + 0;

            this.currentTrackIndex = randInt;

            NowPlaying.trackId = EqualizerActivtiy.trackIds[this.currentTrackIndex];
            NowPlaying.title = EqualizerActivtiy.songTitles[this.currentTrackIndex];

        }
        //enable autoplay
        else if (EqualizerActivtiy.trackIds.length - 1 > this.currentTrackIndex) {

            // Normal advance. After the last track, the else branch wraps to index 0.
            this.currentTrackIndex = (this.currentTrackIndex + 1);

            NowPlaying.trackId = EqualizerActivtiy.trackIds[this.currentTrackIndex];
            NowPlaying.title = EqualizerActivtiy.songTitles[this.currentTrackIndex];

        } else {

            this.currentTrackIndex = 0;

            NowPlaying.trackId = EqualizerActivtiy.trackIds[this.currentTrackIndex];
            NowPlaying.title = EqualizerActivtiy.songTitles[this.currentTrackIndex];

        }


        try {
            // A failed preparation is only logged, and no track plays.
            prepareCurrentTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_main21, null);


        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    // Called when we need to play, play based on audio focus state
    @Override
    public void onFocusGained()
    {
        audioFocus = AudioFocus.Focused;

        if (state == PlaybackState.Playing) {
            play();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated until a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onFocusLost(boolean canDuck) {

        // The state stays Playing here. play() then pauses or adjusts volume, and
        // onFocusGained resumes later.
        audioFocus = canDuck
                ?AudioFocus.NoFocusCanDuck
                : AudioFocus.NoFocusNoDuck;

        // Now we consider we lost focus, act according to the type of focus request above
        // This can be duck or pause, depending on how the request was made
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            play();
    }

    @SuppressLint("WrongConstant")
    public void play() {
        // Without audio focus, pause playback
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();

            return;
        } else if (audioFocus == AudioFocus.NoFocusCanDuck) {
            // Ducking: keep playing at a low volume
            mediaPlayer.setVolume(0.1f, 0.1f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        if (!mediaPlayer.isPlaying()) {
                if (needsEffectsSetup) {
                    // The last track's effects are released before new ones are made.
                    if (AudioEffects.virtualizer != null) AudioEffects.virtualizer.release();
                    if (AudioEffects.bassBoost != null) AudioEffects.bassBoost.release();
                    if (AudioEffects.presetReverb != null) AudioEffects.presetReverb.release();
                    AudioEffects.virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
                    AudioEffects.bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
                    // Priority is Integer.MAX_VALUE, and session 0 attaches the reverb to the
                    // global output mix, not to this player's session.
                    AudioEffects.presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);

                    mediaPlayer.setAuxEffectSendLevel(1.0f);

                    AudioEffects.presetReverb.setEnabled(false);
                    AudioEffects.bassBoost.setEnabled(true);
                    AudioEffects.virtualizer.setEnabled(true);


                    // Effects start enabled at zero strength, so they change nothing until a
                    // strength is set.
                    AudioEffects.bassBoost.setStrength((short) 0);
                    AudioEffects.virtualizer.setStrength((short) 0);

                    Log.e("","set up effects State" + state);
                    needsEffectsSetup = false;
                }

                // start playback after a short delay on a background thread
                new Thread(new DelayedStartTask()).start();
        }
    }

    /**
     * start() runs about 40 ms later off the main thread. An interrupt skips the wait but still
     * starts playback. Nothing starts if by then the player is gone or the state left Playing.
     */
    public class DelayedStartTask implements Runnable {

        @Override
        public void run() {

            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mediaPlayer != null && state == PlaybackState.Playing)
                mediaPlayer.start();
        }
    }



    @Override
    public void onDestroy() {

        state = PlaybackState.Stopped;
        // Releases the player first, then the effect objects. The static fields are nulled so
        // later null checks see them as gone.
        stopForegroundPlayback(true);

        Log.e("","release effects");

        if(AudioEffects.bassBoost!= null) {
            AudioEffects.bassBoost.release();
        }
        if (AudioEffects.virtualizer!= null) {
            AudioEffects.virtualizer.release();
        }

        if(AudioEffects.presetReverb != null) {
            AudioEffects.presetReverb.release();
        }

        AudioEffects.bassBoost = null;
        AudioEffects.virtualizer = null;
        AudioEffects.presetReverb = null;



        giveUpAudioFocus();
    }




    @Override
    public void onPrepared(MediaPlayer mp) {
        // A pause tapped while preparing keeps the track paused until the Paused case plays it.
        if (state == PlaybackState.Paused)
            return;
        // Playing is set before play(), so a later focus gain resumes this track.
        state = PlaybackState.Playing;
        updateNotification();
        play();
    }

    public void updateNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, null);


        Intent notificationIntent = new Intent(this, EqualizerActivtiy.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentTitle("Music Player");
        mBuilder.setContentText(NowPlaying.title);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        NowPlaying.albumArt = Bitmap.createScaledBitmap(NowPlaying.albumArt, 72, 72, true);
        // loading the album cover if exists
        mBuilder.setLargeIcon(NowPlaying.albumArt);

        mBuilder.setContentIntent(intent);
        mBuilder.setOngoing(true);

        // Uses id 1, the same id as the foreground notification below O, so it replaces that
        // notification in place.
        mNotificationManager.notify(1, mBuilder.build());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        state = PlaybackState.Stopped;

        stopForegroundPlayback(true);
        giveUpAudioFocus();

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            try {
                restartTrack();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returning true marks the error as handled, so onCompletion is not called for it. The
        // player has just been released. Only a dead media server is recovered from by a new
        // player, so only then does restartTrack build one for the same track; a track that fails
        // by itself stays stopped.
        return true;
    }


    /**
     * stopForeground(true) also removes the notification. The player is released only when asked;
     * false keeps it for reuse.
     */
    public void stopForegroundPlayback(boolean releasePlayer) {

        //no longer in foreground service
        stopForeground(true);

        if (releasePlayer && mediaPlayer != null) {

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    public final void setupVisualizer() {
        EqualizerActivtiy.visualizerView.setEnabled(true);


        Paint paint2 = new Paint();
        paint2.setStrokeWidth(3f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(200, 0, 222, 255));

        BarRenderer renderer2 = new BarRenderer(2, paint2, false);
        // Each call adds one more renderer to the view.
        EqualizerActivtiy.visualizerView.addRenderer(renderer2);
    }

    public Uri getAlbumArtUri(Long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);

    }
}
