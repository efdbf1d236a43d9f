/*
 * Both fields start at 0 and change through setScreenSize or, being public, direct writes.
 */
package com.valvivo.read.util;

/**
 * 将屏幕大小赋值给这里的两个静态变量，使用的时候从这里取出
 */
public class ScreenSizeHolder {
    public static int screenWidth;
    public static int screenHeight;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
