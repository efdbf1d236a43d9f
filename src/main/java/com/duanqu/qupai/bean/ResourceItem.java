package com.duanqu.qupai.bean;

import java.io.Serializable;

/** A downloadable resource of the editor (a font, an MV theme) as the resource host lists it. */
public class ResourceItem implements Serializable {

    public long id;
    public String name;
    public String icon;
    /** The zip of the resource. */
    public String url;
}
