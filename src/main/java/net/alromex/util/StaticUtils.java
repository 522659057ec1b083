package net.alromex.util;

/**
 * Small numeric helpers.
 */
public class StaticUtils {
    /**
     * Linear interpolation from (x0, y0) to (x1, y1) at x, holding y0 below x0 and y1 above x1.
     */
    public static double interpolateClipped(double x0, double x1, double y0, double y1, double x) {
        if (x <= x0)
            return y0;
        if (x >= x1)
            return y1;
        return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
    }
}
