package app.pro;

/**
 * The paid-edition check. This build is the free edition (com.privavia.msafe, not
 * com.privavia.msafe.pro), so it answers unpaid.
 */
public abstract class ProVersion {
    public static boolean isPro() {
        return false;
    }
}
