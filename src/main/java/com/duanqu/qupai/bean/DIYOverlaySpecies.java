package com.duanqu.qupai.bean;

import java.io.Serializable;

/** A category of stickers; only passed to the download listeners here. */
public class DIYOverlaySpecies implements Serializable {
}
