/*
 * Launcher screen that shows its layout fullscreen, attaches an ad loader to a banner view and a
 * native ad container, and wires two buttons: qualizer to QualizerClickListener and start to the
 * PermissionHelper's click listener. Permission results come back through onActivityResult and
 * onRequestPermissionsResult, and both use the same helper. The helper is created in onCreate, so
 * these callbacks assume onCreate has already run.
 */
package com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnoto.mp3playersupportsoundadjustmnet.R;

import e2.QualizerClickListener;
import i2.PermissionHelper;
import settings.PlayerSettings;
import v0.StringUtils;
import y1.AdBannerLoader;

public class FirstActivtiy extends AppCompatActivity
{
    public PermissionHelper permissionHelper;

    public ImageView startButton;
    public ImageView qualizerButton;
    public ImageView bannerView;
    public FrameLayout nativeAdContainer;



    @Override
    public boolean isInMultiWindowMode()
    {
        return super.isInMultiWindowMode();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For request code 1, requestPermissions runs again when hasPermissions returns true for
        // PlayerSettings.requiredPermissions; otherwise a long toast is shown. handleResult runs
        // for every request code, including 1.
        if (requestCode == 1)
        {
            if (permissionHelper.hasPermissions(PlayerSettings.requiredPermissions))
            {
                permissionHelper.requestPermissions();
            }
            else
            {
                Toast.makeText(this, "Permissions not granted.", Toast.LENGTH_LONG).show();
            }
        }
        permissionHelper.handleResult();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.launcher);
        // FLAG_FULLSCREEN is set in both value and mask, so the status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Banner & Native ads variables
        this.bannerView = findViewById(R.id.banner_layout);

        this.nativeAdContainer = findViewById(R.id.nativeContainer);

        // The loader is not stored. Both ad views must be looked up before this call, or it
        // receives null.
        new AdBannerLoader(this,this.nativeAdContainer,this.bannerView);

        startButton = findViewById(R.id.start);
        qualizerButton = findViewById(R.id.qualizer);

        qualizerButton.setOnClickListener(new QualizerClickListener(this));


        // Created before the start button is wired, because the helper's clickListener is the
        // listener attached.
        permissionHelper = new PermissionHelper(this);

        startButton.setOnClickListener(permissionHelper.clickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Re-requests only when exactly two results arrive and both are granted. A single result
        // or any denial does nothing here.
        if (grantResults.length > 1 && grantResults.length <= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            permissionHelper.requestPermissions();
        }
        // The length check keeps indexes 0 and 1 valid. For example, a single result skips the
        // log, and two results log both codes.
        if (grantResults.length > 1)
        {
            Log.e("Launcher", StringUtils.build("permission accepted ").append(grantResults[0]).append(" : ").append(grantResults[1]).toString());
        }
    }
}
