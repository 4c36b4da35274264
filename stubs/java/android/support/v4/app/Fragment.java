package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Glide 3 names in its with(...) overloads.
 * The app uses AndroidX, so nothing here is ever one of these.
 */
public class Fragment {
}
