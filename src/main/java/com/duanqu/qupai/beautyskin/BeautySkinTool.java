/*
 * Maps a skin-smoothing value to a blur radius and a level, both found by dividing it by 16.
 */
package com.duanqu.qupai.beautyskin;

public class BeautySkinTool {

    private static final int mBlurRadius2Level[] = {
            1, 1, 2, 3, 3, 3, 4
    };

    public static int getBeautyRadius(int skinSmooth) {
        // Only values 0 to 111 index the seven entries; 40 gives index 2 and radius 2, while its
        // level is 3.
        return mBlurRadius2Level[skinSmooth / 16];
    }

    public static int getBeautyLevel(int skinSmooth){
        return skinSmooth/16+1;
    }
}
