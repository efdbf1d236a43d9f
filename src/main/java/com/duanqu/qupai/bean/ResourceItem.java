package com.duanqu.qupai.bean;

import java.io.Serializable;

/** A downloadable resource of the editor; only passed to the download listeners here. */
public class ResourceItem implements Serializable {
}
