/*
 * Prints the launcher's visible view tree depth-first, one indented line per view with its
 * resource id, any text, and whether it has a click listener.
 */
package com.evnoto.mp3playersupportsoundadjustmnet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoto.mp3playersupportsoundadjustmnet.bassbooster.activity.FirstActivtiy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not part of the suite (README): launches FirstActivtiy in Robolectric, the app's host
 * here, with a few tracks on the media stand-in, and prints the views the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher
{
    @Test
    public void start()
    {
        Device.withTracks();
        FirstActivtiy launcher = Robolectric.setupActivity(FirstActivtiy.class);
        System.out.println("FirstActivtiy shows:");
        print(launcher.findViewById(android.R.id.content), "  ");
    }

    private void print(View view, String indent)
    {
        // A view that is GONE or INVISIBLE is skipped together with all of its children, so hidden
        // parts never print.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Views without an id get no id part; the others print their resource entry name after
        // "#".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.hasOnClickListeners() ? " (clickable)" : ""));
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
