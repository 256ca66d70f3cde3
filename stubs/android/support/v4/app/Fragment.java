// Stands in for the old support library's android.support.v4.app.Fragment. A plain local,
// compile-only stand-in: Glide 3.7.0's Glide.with overloads name this class, so javac needs it to
// resolve Glide.with(...). Nothing in the app uses it.
package android.support.v4.app;

/**
 * An empty class, unlike the support library's Fragment, which has a whole life cycle.
 */
public class Fragment {
}
