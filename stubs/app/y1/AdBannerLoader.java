package y1;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the ad network: it serves no ad, so the banner and the native ad container stay
 * empty and hidden.
 */
public class AdBannerLoader
{
    public AdBannerLoader(Activity activity, FrameLayout nativeContainer, ImageView banner)
    {
        nativeContainer.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);
    }
}
