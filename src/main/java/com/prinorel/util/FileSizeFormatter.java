package com.prinorel.util;

public abstract class FileSizeFormatter {

    /**
     * si selects SI units (1000, kB) and otherwise binary units (1024, KB); for example 1536 with
     * si false gives "1.5 KB".
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        // exp is at least 1 here because size is at least unit; "E" is the largest prefix.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String prefix = ("" + (si ? "kMGTPE" : "KMGTPE").charAt(exp-1));
        return String.format("%.1f %sB", size / Math.pow(unit, exp), prefix);
    }

}
