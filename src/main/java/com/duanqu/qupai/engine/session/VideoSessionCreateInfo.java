package com.duanqu.qupai.engine.session;

/**
 * The settings a video session renders with: output bitrate and the watermark drawn over the exported video.
 */
public class VideoSessionCreateInfo {

    private final int _OutputVideoBitrate = 800 * 1000;
    private final String _WaterMarkPath = "assets://qupai/watermark.png";
    private final int _WaterMarkPosition = 1;

    public int getOutputVideoBitrate() {
        return _OutputVideoBitrate;
    }

    public String getWaterMarkPath() {
        return _WaterMarkPath;
    }

    public int getWaterMarkPosition() {
        return _WaterMarkPosition;
    }
}
