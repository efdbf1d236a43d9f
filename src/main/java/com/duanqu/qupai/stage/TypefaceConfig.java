package com.duanqu.qupai.stage;

/** The font text is rendered with: a font name (null for the default font) and fake bold. */
public class TypefaceConfig {

    public String name;
    public boolean fakeBold;
}
