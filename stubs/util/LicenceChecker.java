package util;

/**
 * Stand-in for the licence server, which is not rebuilt: it refuses every licence key.
 */
public class LicenceChecker {

    public static boolean isValid() {
        return false;
    }
}
