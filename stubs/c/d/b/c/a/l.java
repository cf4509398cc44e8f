// Stand-in for Google Mobile Ads' load error (play-services-ads is not served by Maven Central).
package c.d.b.c.a;

/**
 * A load error: a code and a message.
 */
public class l {
    public final int code;
    public final String message;

    public l(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "code " + code + ": " + message;
    }
}
