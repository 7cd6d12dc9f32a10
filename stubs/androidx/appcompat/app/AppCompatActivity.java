/* Stand-in for AndroidX AppCompat's AppCompatActivity: the app's screens use only what android.app.Activity has. */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike AndroidX, where it derives from FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
