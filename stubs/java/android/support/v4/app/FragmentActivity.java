package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity, which Glide 3 names in its with(...)
 * overloads and tests a Context against. The app's activities are AndroidX ones, so Glide takes
 * its plain Activity path.
 */
public class FragmentActivity extends Activity {
}
