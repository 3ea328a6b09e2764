/*
 * Formats a byte count as a whole-number string in bytes, KB, MB or GB, truncating each division.
 */
package jp.sysara.pandora.file;

public final class FileSizes {

    public static String formatSize(FileSizes fileSizes, long size) {
        fileSizes.getClass();
        if (size < 10 * 1024) {
            return size + "bytes";
        } else if (size < 10 * 1024 * 1024) {
            // Units step up only at ten of the next unit, so 15000 gives 15000/1024 = 14, printed
            // as 14KB.
            return size / 1024 + "KB";
        } else if (size < 10 * 1024 * 1024 * 1024L) {
            return size / 1024 / 1024 + "MB";
        } else {
            return size / 1024 / 1024 / 1024L + "GB";
        }
    }
}
