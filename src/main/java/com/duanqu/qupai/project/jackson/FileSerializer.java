/*
 * Jackson serializer that writes a File as a JSON string of its path, the reverse of
 * FileDeserializer.
 */
package com.duanqu.qupai.project.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.File;
import java.io.IOException;

/**
 * Writes a File as its path.
 */
public class FileSerializer extends JsonSerializer<File> {

    @Override
    public void serialize(File value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // getPath keeps the path as the File was built, so a round trip gives the same path back.
        gen.writeString(value.getPath());
    }
}
