package clouds.inc.jp.bpvdiary.utilities;

public class VersionControlManager {
    /**
     * compare two provided versions int string format
     * example: 1.2.1 and 1.2
     * compare first part of both versions ("1", "1") in int format
     * if not equal, return result
     * if equal continue with next numbers ("2", "2") ...
     * if running out of numbers and still no difference
     * the one with more numbers is higher
     * @param version1
     * @param version2
     * @return version1 > version2, return 1, = 0, < -1
     */
    public static int compareVersion(final String version1, final String version2) {
        // The dot is escaped because split takes a regular expression.
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        int i = 0;
        while (i < arr1.length && i < arr2.length && arr1[i].equals(arr2[i])) {
            i++;
        }
    
        if (i < arr1.length && i < arr2.length) {
            // A segment that is not numeric throws NumberFormatException.
            return Integer.signum(Integer.valueOf(arr1[i]).compareTo(Integer.valueOf(arr2[i])));
        } else {
            // "1.2.1" compared with "1.2" returns 1, because the version with more segments is
            // higher.
            return Integer.signum(arr1.length - arr2.length);
        }
    }

}
