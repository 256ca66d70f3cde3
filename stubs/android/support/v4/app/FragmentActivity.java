// Stands in for the old support library's android.support.v4.app.FragmentActivity. A plain local,
// compile-only stand-in: Glide 3.7.0's Glide.with overloads name this class, so javac needs it to
// resolve Glide.with(activity). Nothing in the app extends it; androidx activities take Glide's
// plain android.app.Activity path.
package android.support.v4.app;

/**
 * An empty class: the support library's FragmentActivity also hosts fragments through its own
 * FragmentManager.
 */
public class FragmentActivity extends android.app.Activity {
}
