// Stand-in for the video SDK's project player (com.duanqu.qupai.media.android): a plain stand-in, called members only.
package com.duanqu.qupai.media.android;

public class ProjectPlayer {

    public interface OnProgressCallback {
        void onProgress(ProjectPlayer player, long nano);
    }
}
