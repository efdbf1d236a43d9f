package com.valvivo.read.square.entity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The video SDK's record result as the app reads it: the Bundle under "qupai.edit.result" that
 * the SDK's EditorResult writes, with the video path and its thumbnail paths.
 */
public class RecordResult {
    private Bundle result;

    public RecordResult(Intent data) {
        result = data.getBundleExtra("qupai.edit.result");
    }

    public String getPath() {
        return result.getString("qupai.edit.result.path");
    }

    public String[] getThumbnail() {
        return result.getStringArray("qupai.edit.result.thumbnail");
    }
}
