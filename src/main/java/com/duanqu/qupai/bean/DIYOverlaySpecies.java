package com.duanqu.qupai.bean;

import java.io.Serializable;

/** A sticker pack as the resource host lists it: its zip and two preview pictures. */
public class DIYOverlaySpecies implements Serializable {

    public long id;
    public String name;
    public String icon;
    public String url;
    public String[] preview;
}
