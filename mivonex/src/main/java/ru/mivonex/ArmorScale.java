/*
 * Maps a thickness range to a color int: the first band containing both min and max, otherwise
 * UNKNOWN.
 */
package ru.mivonex;

final class ArmorScale {
    static final int UNKNOWN = -9931387;
    static final int[][] BANDS = {
            {0, 29, -11236647},
            {30, 59, -10105391},
            {60, 100, -11024276},
            {101, 200, -1784501},
            {201, 500, -1930680},
            {501, Integer.MAX_VALUE, -2663836}
    };

    private ArmorScale() {
    }

    /**
     * Example: 30–59 fits the second band, while 40–80 crosses two bands and gets UNKNOWN.
     */
    static int color(int min, int max) {
        if (min < 0 || max < min) {
            return UNKNOWN;
        }
        for (int[] band : BANDS) {
            if (min >= band[0] && max <= band[1]) {
                return band[2];
            }
        }
        return UNKNOWN;
    }
}
