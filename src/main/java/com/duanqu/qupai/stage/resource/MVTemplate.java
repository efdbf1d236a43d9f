package com.duanqu.qupai.stage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

/**
 * An MV theme as read from its JSON file: the canvas size the theme is laid out on, its effects in
 * build order, and the animations, freezes and filters the effects name. Relative paths in the
 * theme are resolved against the theme's directory.
 */
public class MVTemplate {

    @JsonProperty
    public int width;
    @JsonProperty
    public int height;
    @JsonProperty
    public ArrayList<MVEffect> effects = new ArrayList<>();
    @JsonProperty
    public ArrayList<MVAnimation> animations = new ArrayList<>();
    @JsonProperty
    public ArrayList<MVFreeze> freeze = new ArrayList<>();
    @JsonProperty
    public ArrayList<MVFilter> filters = new ArrayList<>();

    private URI _URI;

    public URI getURI() {
        return _URI;
    }

    public static MVTemplate read(ObjectMapper mapper, File file) throws IOException {
        MVTemplate template = mapper.readValue(file, MVTemplate.class);
        template._URI = file.getAbsoluteFile().getParentFile().toURI();
        return template;
    }
}
