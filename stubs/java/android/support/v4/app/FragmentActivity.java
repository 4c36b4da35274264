package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity, which Glide 3 was built against
 * ({@code Glide.with(FragmentActivity)}). The app's activities are androidx ones, so Glide takes its
 * Activity or Context path for them; this type only lets the compiler and the class verifier
 * resolve Glide's overloads and its {@code instanceof} check.
 */
public class FragmentActivity extends Activity {
}
