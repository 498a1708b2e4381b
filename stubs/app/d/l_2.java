package d;

import android.app.Activity;

/**
 * Stand-in for the support library's base activity, which no reachable registry serves: a plain
 * Activity.
 */
public class l_2 extends Activity
{
}
