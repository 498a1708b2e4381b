/*
 * Drives the launcher screen under Robolectric and checks where its buttons lead: to the
 * equalizer, to the player once permissions are held, to the permission dialog when they are not,
 * and to the app's system settings page after that. Permission state lives in the shadow
 * application, so grant() has to run before the click or callback whose outcome it should change.
 */
package com.evnoto.mp3playersupportsoundadjustmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.EqualizerActivtiy;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.FirstActivtiy;
import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.MP3PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import settings.PlayerSettings;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    private Application app;
    private FirstActivtiy launcher;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.setupActivity(FirstActivtiy.class);
    }

    private void grant()
    {
        // Grants every permission in PlayerSettings.requiredPermissions on the shadow application,
        // so the launcher's later permission checks succeed.
        shadowOf(app).grantPermissions(PlayerSettings.requiredPermissions);
    }

    /** The class or, for a system screen, the action of the next started activity. */
    private String nextStarted()
    {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null)
        {
            return null;
        }
        // Each call removes one started intent from the queue. An explicit intent yields its class
        // name; one with no component, such as the settings screen, yields its action instead.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void launcherOpensFullScreenWithHiddenAdsAndWiredButtons()
    {
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; masking tests that bit alone, so
        // other window flags may also be set.
        assertEquals(1024, launcher.getWindow().getAttributes().flags & 1024);
        assertEquals(View.GONE, launcher.bannerView.getVisibility());
        assertEquals(View.GONE, launcher.nativeAdContainer.getVisibility());
        assertTrue(launcher.startButton.hasOnClickListeners());
    }

    @Test
    public void equalizerButtonOpensEqualizer()
    {
        launcher.qualizerButton.performClick();
        assertEquals(EqualizerActivtiy.class.getName(), nextStarted());
    }

    @Test
    public void startWithPermissionsOpensPlayer()
    {
        grant();
        launcher.startButton.performClick();
        assertEquals(MP3PlayerActivity.class.getName(), nextStarted());
    }

    @Test
    public void startWithoutPermissionsAsksAndOpensPlayerOnlyWhenBothGranted()
    {
        launcher.startButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Empties the started-activity queue so the asserts below see only what the result
        // callbacks start.
        shadowOf(app).clearNextStartedActivities();

        // First a single result for two permissions, then a denial of the second (0 is
        // PERMISSION_GRANTED, -1 is PERMISSION_DENIED); neither may start the player.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertNull(nextStarted());

        grant();
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(MP3PlayerActivity.class.getName(), nextStarted());
    }

    @Test
    public void afterDenialStartOpensSettingsWhoseResultIsHandled()
    {
        launcher.startButton.performClick();
        ShadowActivity.PermissionsRequest dialog = shadowOf(launcher).getLastRequestedPermission();
        // Drains any for-result start left by the first click, so the next read returns only what
        // the second click starts.
        shadowOf(launcher).getNextStartedActivityForResult();
        launcher.startButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        // 0 is RESULT_CANCELED; with the permissions still missing this gives the toast rather
        // than the player.
        launcher.onActivityResult(1, 0, null);
        assertEquals("Permissions not granted.", ShadowToast.getTextOfLatestToast());

        // handleResult started the asking over: the next click asks with the dialog again.
        launcher.startButton.performClick();
        assertNotSame(dialog, shadowOf(launcher).getLastRequestedPermission());
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        shadowOf(app).clearNextStartedActivities();

        grant();
        // The same cancelled result code as before, yet the player now opens: the outcome follows
        // the permission state, not the result code.
        launcher.onActivityResult(1, 0, null);
        assertEquals(MP3PlayerActivity.class.getName(), nextStarted());
    }
}
