package w;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for the support library's notification builder, which no reachable registry serves.
 * It keeps what its callers set and builds the notification with the platform's builder.
 */
public class e_2
{
    public Context context;
    public String channelId;
    /** Holds the small icon in its icon field. */
    public Notification N = new Notification();
    /** Content intent. */
    public PendingIntent f;
    /** Priority. */
    public int l;
    /** Category. */
    public String A;
    public Bitmap largeIcon;
    public CharSequence title;
    public CharSequence text;
    public boolean ongoing;

    public e_2(Context context, String channelId)
    {
        this.context = context;
        this.channelId = channelId;
    }

    public e_2 a(Bitmap largeIcon)
    {
        this.largeIcon = largeIcon;
        return this;
    }

    public e_2 b(CharSequence title)
    {
        this.title = title;
        return this;
    }

    public e_2 a(CharSequence text)
    {
        this.text = text;
        return this;
    }

    public e_2 a(boolean ongoing)
    {
        this.ongoing = ongoing;
        return this;
    }

    public Notification a()
    {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        return builder.setSmallIcon(N.icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setContentIntent(f)
                .setPriority(l)
                .setCategory(A)
                .build();
    }
}
