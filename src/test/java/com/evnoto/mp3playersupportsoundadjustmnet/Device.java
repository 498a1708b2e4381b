/*
 * Sets up the device as the Robolectric tests see it. It registers MediaStoreStandIn as the media
 * provider and fills it with tracks. It pre-registers services so that a screen's bindService
 * receives a real binder. It also detects released audio effects and waits for background work to
 * finish.
 */
package com.evnoto.mp3playersupportsoundadjustmnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.FutureTask;

import media.MediaStoreStandIn;

/** The device as the tests see it: tracks in the media stand-in, and services the screens bind. */
final class Device
{
    /**
     * A real PNG from the project, so decoding the cover yields a bitmap; the path resolves
     * against the test run's working directory.
     */
    static final String COVER = new File("src/main/res/mipmap-mdpi/ic_launcher.png").getAbsolutePath();

    static MediaStoreStandIn mediaStore()
    {
        // Registering under MediaStore.AUTHORITY makes the app's media store queries reach this
        // provider.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Three tracks, added out of title order: Alpha has no cover, Bravo's file is missing. */
    static MediaStoreStandIn withTracks()
    {
        MediaStoreStandIn store = mediaStore();
        // The first three arguments are id, title and artist; the fifth is the album id the tests
        // read back (10, 20, 30), and the last is the cover path.
        store.addTrack(3, "Charlie", "Artist C", 3000, 30, COVER);
        store.addTrack(1, "Alpha", "Artist A", 3000, 10, null);
        store.addTrack(2, "Bravo", "Artist B", 3000, 20, "/nowhere/cover.png");
        return store;
    }

    /** Creates the service and hands its binder to whatever binds it. */
    static <T extends Service> T bindable(Class<T> serviceClass)
    {
        T service = Robolectric.buildService(serviceClass).create().get();
        // Has to run before the screen binds: the shadow application then hands this binder to any
        // bindService for the service's component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), serviceClass), service.onBind(null));
        return service;
    }

    /** A released effect refuses every call. */
    static boolean released(AudioEffect effect)
    {
        try
        {
            effect.getEnabled();
            return false;
        } catch (IllegalStateException e)
        {
            return true;
        }
    }

    /** Waits for what runs on AsyncTask's serial executor, then for what it posted. */
    static void awaitBackground() throws Exception
    {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this no-op finishes only after everything
        // queued before it. get blocks until then, and idling the main looper runs whatever those
        // tasks posted.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
