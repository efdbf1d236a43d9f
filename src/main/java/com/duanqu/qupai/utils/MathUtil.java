package com.duanqu.qupai.utils;

public class MathUtil {

    /** value rounded up to a multiple of align, e.g. 100 to 112 for 16. */
    public static int align2(int value, int align) {
        return (value + align - 1) / align * align;
    }

    /** The normal density with standard deviation sigma at x. */
    public static double gaussian(float sigma, int x) {
        return Math.exp(-(double) x * x / (2.0 * sigma * sigma)) / (Math.sqrt(2 * Math.PI) * sigma);
    }
}
