/*
 * Tests the equalizer screen and MainMusicService21 together under Robolectric. Each test fills
 * the media store, registers a created service and opens EqualizerActivtiy. It then drives
 * playback through the play/pause button or direct service calls. The checks cover service state,
 * the player, the static AudioEffects and NowPlaying fields, notifications and the visualizer's
 * drawing. Playback starts after a delay, so helpers idle the main looper and poll briefly until
 * the player reports playing.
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
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.provider.MediaStore;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.EqualizerActivtiy;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MainMusicService21;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MainMusicService21.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import e2.NowPlaying;
import player.AudioEffects;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest
{
    private Application app;
    private MainMusicService21 service;
    private EqualizerActivtiy screen;

    /** Keeps the end points (x, y0, y1) of every line drawn on it. */
    static class LineCanvas extends Canvas
    {
        /**
         * Stores x0, y0 and y1 only: BarRenderer draws vertical lines, so x1 always equals x0.
         */
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint)
        {
            lines.add(new float[]{x0, y0, y1});
        }
    }

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Static fields carry over from test to test, so each test starts with the equalizer on
        // and repeat off.
        EqualizerActivtiy.equalizerOffState = 0;
        EqualizerActivtiy.repeatMode = 0;
    }

    private void openEqualizer()
    {
        // The service is registered before the activity is set up, so the binding made in onCreate
        // receives it.
        service = Device.bindable(MainMusicService21.class);
        screen = Robolectric.setupActivity(EqualizerActivtiy.class);
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses play/pause and waits for the delayed start when it plays. */
    private void playPause() throws InterruptedException
    {
        screen.findViewById(R.id.play_pause).performClick();
        awaitStart();
    }

    private void awaitStart() throws InterruptedException
    {
        idle();
        // Polls at most 100 times at 10 ms, about a second, and only while the state says Playing
        // but the player has not started; any other outcome ends the wait at once.
        for (int i = 0; i < 100 && service.state == PlaybackState.Playing && !service.mediaPlayer.isPlaying(); i++)
        {
            Thread.sleep(10);
        }
    }

    private Notification posted(int id)
    {
        // Reads a posted notification by id from the shadow NotificationManager; it is null if
        // none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void equalizerScreenLoadsTheTracksAndPlaysTheFirst() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        // The tracks were added as Charlie, Alpha, Bravo, and the title sort yields ids 1, 2, 3
        // with album ids 10, 20, 30.
        assertArrayEquals(new Long[]{1L, 2L, 3L}, EqualizerActivtiy.trackIds);
        assertArrayEquals(new String[]{"Alpha", "Bravo", "Charlie"}, EqualizerActivtiy.songTitles);
        assertArrayEquals(new Long[]{10L, 20L, 30L}, EqualizerActivtiy.albumIds);
        assertSame(screen.findViewById(R.id.visualizer), EqualizerActivtiy.visualizerView);
        assertSame(screen.findViewById(R.id.balance), EqualizerActivtiy.balanceSeekBar);
        // The screen started the service, not only bound it.
        assertEquals(MainMusicService21.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No track was picked, so play uses the first row the screen seeded into NowPlaying.
        playPause();
        assertEquals(PlaybackState.Playing, service.state);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("Alpha", NowPlaying.title);
    }

    @Test
    public void preparingATrackSetsUpItsSourceVisualizerArtEffectsBalanceAndNotification() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        // Charlie is chosen because its cover file exists, which makes the album art checkable.
        NowPlaying.trackId = 3L;
        NowPlaying.title = "Charlie";
        playPause();
        // The source is the media store content URI for id 3, not a file path.
        assertEquals(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3)),
                shadowOf(service.mediaPlayer).getDataSource());
        assertNotNull(EqualizerActivtiy.visualizerView.visualizer);
        assertEquals(1, EqualizerActivtiy.visualizerView.renderers.size());
        assertEquals(72, NowPlaying.albumArt.getWidth());
        assertTrue(AudioEffects.equalizer.getEnabled());
        assertTrue(AudioEffects.bassBoost.getEnabled());
        assertTrue(AudioEffects.virtualizer.getEnabled());
        // Reverb is created but left disabled, while the other three effects start enabled.
        assertFalse(AudioEffects.presetReverb.getEnabled());
        // With no effects listed on the device the balance bar ends at 501; the next test shows 0
        // once one is listed.
        assertEquals(501, EqualizerActivtiy.balanceSeekBar.getProgress());
        // Notification 1 carries the track title as its text.
        assertEquals("Charlie", posted(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Preparing again links no second visualizer.
        service.prepareCurrentTrack();
        assertEquals(1, EqualizerActivtiy.visualizerView.renderers.size());
    }

    @Test
    public void balanceResetsToZeroWhereTheDeviceListsEffects() throws Exception
    {
        // Registered before the screen opens, because onCreate reads queryEffects once to set
        // AudioEffects.supported.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(),
                "0bed4300-ddd6-11db-8f34-0002a5d5c51b", "Auxiliary", "Equalizer", "Test"));
        Device.withTracks();
        openEqualizer();
        playPause();
        assertTrue(AudioEffects.supported);
        assertEquals(0, EqualizerActivtiy.balanceSeekBar.getProgress());
    }

    @Test
    public void playWithNoTracksPlaysNothing() throws Exception
    {
        // An empty store leaves trackIds empty, so play creates no player and the state stays
        // Stopped.
        Device.mediaStore();
        openEqualizer();
        playPause();
        assertNull(service.mediaPlayer);
        assertEquals(PlaybackState.Stopped, service.state);
    }

    @Test
    public void playPausePausesInTheForegroundAndResumes() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        playPause();
        // The second press pauses, and the notification channel has to exist by then.
        playPause();
        assertEquals(PlaybackState.Paused, service.state);
        assertFalse(service.mediaPlayer.isPlaying());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("com.tixonic.bassequalizer"));
        // The third press resumes the same prepared player.
        playPause();
        assertEquals(PlaybackState.Playing, service.state);
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void pauseWhilePreparingKeepsTheTrackPausedUntilPlay() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        // The first click starts preparing without waiting; the second press lands during the
        // delayed start, and the pause has to hold.
        screen.findViewById(R.id.play_pause).performClick();
        playPause();
        assertEquals(PlaybackState.Paused, service.state);
        assertFalse(service.mediaPlayer.isPlaying());
        playPause();
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void theNextTrackReleasesTheEffectsOfTheLast() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        playPause();
        // The first track's effects are kept so the test can check that they were released once
        // the next track made its own.
        AudioEffect[] last = {AudioEffects.equalizer, AudioEffects.bassBoost, AudioEffects.virtualizer,
                AudioEffects.presetReverb};
        // Calling onCompletion directly stands for the end of the track; awaitStart lets the next
        // one begin.
        service.onCompletion(service.mediaPlayer);
        awaitStart();
        for (AudioEffect effect : last)
        {
            assertTrue(Device.released(effect));
        }
        // The new track got fresh effects; the old ones were not merely released.
        assertTrue(AudioEffects.bassBoost.getEnabled());
    }

    @Test
    public void trackEndAdvancesWrapsAndShufflesOnlyBeforeTheLast() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        playPause();
        service.onCompletion(service.mediaPlayer);
        // From index 0 a track end moves to index 1, which is Bravo with id 2.
        assertEquals(1, service.currentTrackIndex);
        assertEquals(Long.valueOf(2), NowPlaying.trackId);

        // The click sets repeatMode to 1, turning on shuffle for track ends.
        screen.findViewById(R.id.repeat_shuffle).performClick();
        assertEquals(1, EqualizerActivtiy.repeatMode);
        service.currentTrackIndex = 2;
        // Ending the last track wraps to index 0 even with shuffle on.
        service.onCompletion(service.mediaPlayer);
        assertEquals(0, service.currentTrackIndex);
        for (int i = 0; i < 10; i++)
        {
            // From a middle index the next index is random, so each of the ten rounds checks only
            // that NowPlaying matches the chosen index.
            service.currentTrackIndex = 1;
            service.onCompletion(service.mediaPlayer);
            assertEquals(EqualizerActivtiy.trackIds[service.currentTrackIndex], NowPlaying.trackId);
        }
    }

    @Test
    public void aDeadMediaServerRestartsTheTrackAFailedTrackStopsAndDestroyReleasesAll() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        playPause();
        // A dead media server is answered by returning true and restarting the same track.
        assertTrue(service.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
        awaitStart();
        assertEquals(PlaybackState.Playing, service.state);
        // An unknown error with a malformed extra stops playback and drops the player.
        service.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                MediaPlayer.MEDIA_ERROR_MALFORMED);
        awaitStart();
        assertEquals(PlaybackState.Stopped, service.state);
        assertNull(service.mediaPlayer);
        // Play still works after that failure, with a new player.
        playPause();
        assertTrue(service.mediaPlayer.isPlaying());

        // Destroying the service drops the player and clears the static effects.
        service.onDestroy();
        assertNull(service.mediaPlayer);
        assertNull(AudioEffects.bassBoost);
        assertNull(AudioEffects.virtualizer);
        assertNull(AudioEffects.presetReverb);
    }

    @Test
    public void equalizerSwitchTurnsTheEqualizerOffAndOn() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        // The switch starts checked; the click unchecks it and sets equalizerOffState to 1 before
        // any equalizer exists.
        screen.findViewById(R.id.equalizer_switch).performClick();
        assertEquals(1, EqualizerActivtiy.equalizerOffState);
        playPause();
        // The equalizer created for the track follows the off state.
        assertFalse(AudioEffects.equalizer.getEnabled());
        // With an equalizer present, the listener enables it directly.
        screen.findViewById(R.id.equalizer_switch).performClick();
        assertEquals(0, EqualizerActivtiy.equalizerOffState);
        assertTrue(AudioEffects.equalizer.getEnabled());
    }

    @Test
    public void visualizerDrawsBarsFromACaptureUntilReset() throws Exception
    {
        Device.withTracks();
        openEqualizer();
        playPause();
        ShadowVisualizer visualizer = shadowOf(EqualizerActivtiy.visualizerView.visualizer);
        // The shadow source fills each capture; only byte 2, the real part of bar 1, is non-zero.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource()
        {
            @Override
            public int getFft(byte[] fft)
            {
                fft[2] = 100;
                return 0;
            }
        });
        // Delivers the capture to onFftDataCapture, which stores it and invalidates the view.
        visualizer.triggerDataCapture();
        // A 256 by 100 layout gives each of the 256 bars a one-pixel slot.
        EqualizerActivtiy.visualizerView.layout(0, 0, 256, 100);
        LineCanvas canvas = new LineCanvas();
        EqualizerActivtiy.visualizerView.draw(canvas);
        // 256 lines come from the 512-byte capture split two bytes per bar.
        assertEquals(256, canvas.lines.size());
        // The second bar stands 100/128 of the height on the bottom edge; the others are flat.
        assertArrayEquals(new float[]{1.5f, 100, 100 - 100 * 100 / 128f}, canvas.lines.get(1), 0.01f);
        // Bar 0 sits at x 0.5 in its slot and starts and ends at y 100.
        assertArrayEquals(new float[]{0.5f, 100, 100}, canvas.lines.get(0), 0.01f);

        // After reset, onDraw returns early, so no line is drawn.
        EqualizerActivtiy.visualizerView.reset();
        canvas = new LineCanvas();
        EqualizerActivtiy.visualizerView.draw(canvas);
        assertEquals(0, canvas.lines.size());
    }
}
