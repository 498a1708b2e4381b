/*
 * Exercises the player screen together with the music service: listing tracks from the media
 * store, choosing and playing them, play/pause, track end with wrap, repeat and shuffle, audio
 * focus, seeking, errors and the notification. Each test sets up the device's tracks, calls
 * openPlayer, then acts and reads state from the service, the screen, the shared statics in
 * CurrentSong, PlayerSettings and AudioEffects, and the notification manager. Work posted to the
 * main looper is driven by idle(), so asserts sit after the idle that lets that work run.
 */
package com.evnoto.mp3playersupportsoundadjustmnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MP3PlayerActivity;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.service.MusicServices;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.service.MusicServices.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import audio.CurrentSong;
import player.AudioEffects;
import settings.PlayerSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
    private Application app;
    private MusicServices service;
    private MP3PlayerActivity screen;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so each test starts from default settings and no
        // current song.
        PlayerSettings.resetSettings(app);
        CurrentSong.songId = null;
    }

    private void openPlayer() throws Exception
    {
        // The service is taken before the screen is set up, and awaitBackground comes before any
        // assert because tests read the service's lists right after openPlayer.
        service = Device.bindable(MusicServices.class);
        screen = Robolectric.setupActivity(MP3PlayerActivity.class);
        Device.awaitBackground();
    }

    private void choose(int position)
    {
        // The click passes no view and uses the position as the id; the idle then runs what the
        // click posted, so callers can assert on the new track straight away.
        screen.trackList.performItemClick(null, position, position);
        idle(Duration.ZERO);
    }

    private void idle(Duration duration)
    {
        // Moves the main looper's clock forward by the duration and runs every task due by then;
        // Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Notification posted()
    {
        // Reads the notification posted under id 1112; null when none is showing under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1112);
    }

    private void playPause()
    {
        screen.findViewById(R.id.play_pause).performClick();
        idle(Duration.ZERO);
    }

    @Test
    public void playerListsEveryTrackInTitleOrder() throws Exception
    {
        Device.withTracks();
        openPlayer();
        assertEquals(MusicServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertArrayEquals(new Long[]{1L, 2L, 3L}, service.songIds);
        // Cover paths follow the track order: the first track has none ("nocover"), the second
        // points at a file that does not exist, the third at Device.COVER.
        assertArrayEquals(new Object[]{"nocover", "/nowhere/cover.png", Device.COVER}, service.coverPaths.toArray());
        assertEquals(3, screen.trackList.getAdapter().getCount());
        assertEquals("Alpha\nArtist A", screen.trackList.getAdapter().getItem(0));
    }

    @Test
    public void choosingATrackPlaysItAndShowsItsTitleCoverAndNotification() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(2);
        assertEquals(2, service.currentIndex);
        assertEquals(Long.valueOf(3), CurrentSong.songId);
        assertEquals(PlaybackState.Playing, service.playbackState);
        assertTrue(AudioEffects.mediaPlayer.isPlaying());
        assertEquals("Charlie", screen.titleView.getText().toString());
        // The cover view shows the very bitmap kept in PlayerSettings.albumArt; its width of 48
        // tells it apart from the 96-pixel default image expected in the cover test below.
        assertSame(PlayerSettings.albumArt, ((BitmapDrawable) screen.coverView.getDrawable()).getBitmap());
        assertEquals(48, PlayerSettings.albumArt.getWidth());
        assertEquals("Charlie", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachTrackGetsAnEnabledEqualizerAndTheLastOneIsReleased() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        Equalizer first = AudioEffects.equalizer;
        assertTrue(first.getEnabled());
        choose(2);
        // Choosing another track must release the previous equalizer, while the one now in
        // AudioEffects is enabled.
        assertTrue(Device.released(first));
        assertTrue(AudioEffects.equalizer.getEnabled());
    }

    @Test
    public void aTrackWithoutCoverOrWithAMissingCoverFileShowsTheDefaultImage() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        assertEquals(96, PlayerSettings.albumArt.getWidth());
        // Clearing the bitmap ensures the next width of 96 comes from loading track 1, whose cover
        // file is missing, not from track 0's leftover default.
        PlayerSettings.albumArt = null;
        choose(1);
        assertEquals(96, PlayerSettings.albumArt.getWidth());
    }

    @Test
    public void playWithNoMusicToasts() throws Exception
    {
        Device.mediaStore();
        openPlayer();
        playPause();
        assertEquals("There is no music in your device", ShadowToast.getTextOfLatestToast());
        assertNull(AudioEffects.mediaPlayer);
    }

    @Test
    public void playPauseMovesStoppedToPlayingToPausedAndBack() throws Exception
    {
        Device.withTracks();
        openPlayer();
        playPause();
        assertEquals(Long.valueOf(1), CurrentSong.songId);
        assertEquals(PlaybackState.Playing, service.playbackState);
        // Half a second of playback, so the paused position checked below is a moved one.
        idle(Duration.ofMillis(500));
        playPause();
        assertEquals(PlaybackState.Paused, service.playbackState);
        assertTrue(PlayerSettings.paused);
        assertFalse(AudioEffects.mediaPlayer.isPlaying());
        int position = service.getPlayerPosition();
        idle(Duration.ofMillis(500));
        assertEquals(position, service.getPlayerPosition());
        playPause();
        assertEquals(PlaybackState.Playing, service.playbackState);
        assertTrue(AudioEffects.mediaPlayer.isPlaying());
    }

    @Test
    public void pauseWhilePreparingKeepsTheTrackPausedUntilPlay() throws Exception
    {
        Device.withTracks();
        openPlayer();
        // Unlike choose(), no idle follows the click, so the press lands while the new track is
        // still preparing; the track must stay paused after preparing completes, until the next
        // press.
        screen.trackList.performItemClick(null, 0, 0);
        playPause();
        assertEquals(PlaybackState.Paused, service.playbackState);
        assertFalse(AudioEffects.mediaPlayer.isPlaying());
        playPause();
        assertTrue(AudioEffects.mediaPlayer.isPlaying());
    }

    @Test
    public void onlyADeadMediaServerMakesAFailedTrackPlayAgain() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        // MEDIA_ERROR_SERVER_DIED leads, once the looper runs, back to Playing.
        service.onError(AudioEffects.mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle(Duration.ZERO);
        assertEquals(PlaybackState.Playing, service.playbackState);
        // Any other error is reported as handled (true), which in Android keeps MediaPlayer from
        // also calling onCompletion; the service ends Stopped with no player.
        assertTrue(service.onError(AudioEffects.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                MediaPlayer.MEDIA_ERROR_MALFORMED));
        idle(Duration.ZERO);
        assertEquals(PlaybackState.Stopped, service.playbackState);
        assertNull(AudioEffects.mediaPlayer);
    }

    @Test
    public void theEndOfATrackPlaysTheNext() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        // 3100 ms of clock lets the first track reach its end; its completion moves to index 1 and
        // starts the track with id 2.
        idle(Duration.ofMillis(3100));
        assertEquals(1, service.currentIndex);
        assertEquals(Long.valueOf(2), CurrentSong.songId);
        assertTrue(AudioEffects.mediaPlayer.isPlaying());
    }

    @Test
    public void trackEndWrapsRepeatsAndShufflesAsTheScreenSets() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(2);
        // Completion of the last track (index 2) wraps to index 0. The handler is called with
        // null, so it is expected to work from the service's own state.
        service.onCompletion(null);
        assertEquals(0, service.currentIndex);
        assertEquals("Alpha", CurrentSong.songTitle);

        screen.findViewById(R.id.repeat).performClick();
        // One click turns repeat on (1), and completion then replays index 0 instead of moving on.
        assertEquals(1, PlayerSettings.repeat);
        service.onCompletion(null);
        assertEquals(0, service.currentIndex);

        screen.findViewById(R.id.repeat).performClick();
        screen.findViewById(R.id.shuffle).performClick();
        assertEquals(1, PlayerSettings.shuffle);
        // Shuffle is random, so each of the ten runs from index 1 only checks that the next index
        // lies in 0..2 and that the current song id matches it.
        for (int i = 0; i < 10; i++)
        {
            service.currentIndex = 1;
            service.onCompletion(null);
            assertTrue(service.currentIndex >= 0 && service.currentIndex <= 2);
            assertEquals(service.songIds[service.currentIndex], CurrentSong.songId);
        }
    }

    @Test
    public void focusLossPausesDuckingKeepsPlayingAndGainResumesOnlyPlayback() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        // A duckable loss keeps the player running; a full loss pauses it but leaves playbackState
        // at Playing, so the later gain resumes it.
        service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(AudioEffects.mediaPlayer.isPlaying());
        service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(AudioEffects.mediaPlayer.isPlaying());
        assertEquals(PlaybackState.Playing, service.playbackState);
        service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AudioEffects.mediaPlayer.isPlaying());

        // After a pause by the user, regaining focus must not restart playback.
        playPause();
        service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(AudioEffects.mediaPlayer.isPlaying());
    }

    @Test
    public void seekMovesThePositionWhichIsZeroWithoutAPlayer() throws Exception
    {
        Device.withTracks();
        openPlayer();
        assertEquals(0, service.getPlayerPosition());
        choose(0);
        service.seekTo(1500);
        idle(Duration.ZERO);
        assertEquals(1500, service.getPlayerPosition());
    }

    @Test
    public void tappingTheNotificationOpensThePlayer() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        shadowOf(app).clearNextStartedActivities();
        // Fires the notification's PendingIntent as a tap would; the player must come up with
        // FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is started from outside an
        // activity.
        posted().contentIntent.send();
        idle(Duration.ZERO);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MP3PlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void stopBroadcastCancelsItsNotificationAndResetsTheSettings() throws Exception
    {
        Device.withTracks();
        openPlayer();
        choose(0);
        PlayerSettings.shuffle = 1;
        shadowOf(app).clearStartedServices();
        Intent stop = new Intent("com.evnoto.bassbooster.ACTION_STOP_SERVICE");
        // new Intent(stop) copies the intent, so stop itself stays without the extra. With
        // notificationId 5, the notification under 1112 survives while the settings are reset and
        // the service is stopped.
        app.sendBroadcast(new Intent(stop).putExtra("notificationId", 5));
        idle(Duration.ZERO);
        assertNotNull(posted());
        assertEquals(0, PlayerSettings.shuffle);
        assertEquals(MusicServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Without the extra, the broadcast takes down the notification under 1112.
        app.sendBroadcast(stop);
        idle(Duration.ZERO);
        assertNull(posted());
    }
}
