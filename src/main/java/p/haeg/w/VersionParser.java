package p.haeg.w;

/** Turns a dotted version into a number that orders as the versions do. */
public final class VersionParser {
    private VersionParser() {
    }

    /**
     * "22.1.0" gives 22001000: major, minor and patch get three digits each. Missing parts count
     * as 0, digits are read from the start of each part ("1-beta" is 1), and parts past the third
     * are ignored.
     */
    public static long parseVerToInt(String version) {
        String[] parts = version.trim().split("\\.");
        long number = 0;
        for (int i = 0; i < 3; i++) {
            long part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceFirst("^(\\d*).*$", "$1");
                part = digits.isEmpty() ? 0 : Math.min(Long.parseLong(digits), 999);
            }
            number = number * 1000 + part;
        }
        return number;
    }
}
