package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Glide 3 was built against
 * ({@code Glide.with(Fragment)}, its support request-manager fragment). The support library is not
 * served and the app uses androidx, so this type only lets the compiler and the class verifier
 * resolve Glide's overloads; Glide's other paths (Context, Activity) never create one.
 */
public class Fragment {
}
