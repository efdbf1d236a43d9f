package com.duanqu.qupai.bean;

import java.io.Serializable;

/** A downloadable editor resource (a font, a sticker pack) as listed: its title and icon. */
public class VideoEditBean implements Serializable {

    private final String _Title;
    private final String _IconURI;

    public VideoEditBean(String title, String iconURI) {
        _Title = title;
        _IconURI = iconURI;
    }

    public String getTitle() {
        return _Title;
    }

    public String getIconURIString() {
        return _IconURI;
    }
}
