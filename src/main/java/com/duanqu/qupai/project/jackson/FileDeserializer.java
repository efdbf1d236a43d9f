/*
 * Jackson deserializer that turns a JSON string value into a File with that path, the reverse of
 * FileSerializer.
 */
package com.duanqu.qupai.project.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.File;
import java.io.IOException;

/**
 * Reads a File from its path.
 */
public class FileDeserializer extends JsonDeserializer<File> {

    @Override
    public File deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The text is used as given, so a relative path stays relative.
        return new File(p.getValueAsString());
    }
}
