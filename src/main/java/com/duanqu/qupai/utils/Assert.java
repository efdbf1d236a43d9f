package com.duanqu.qupai.utils;

/**
 * Stops on a state the code never expects.
 */
public class Assert {

    public static void fail() {
        throw new AssertionError();
    }
}
