package com.duanqu.qupai.stage.scene;

/** How a pass or a video is blended over what is drawn below it. */
public enum MaterialBlendMode {
    ASSOCIATED_ALPHA,
    UNASSOCIATED_ALPHA,
    ADD
}
