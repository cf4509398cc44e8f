// Stand-in for Google Mobile Ads' ad listener base class (play-services-ads is not served by Maven Central).
package c.d.b.c.a;

/**
 * Ad listener with empty callbacks for subclasses to override.
 */
public abstract class c_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load. */
    public void c(l error) {
    }

    /** The ad loaded. */
    public void f() {
    }

    /** The ad was clicked. */
    public void p() {
    }
}
