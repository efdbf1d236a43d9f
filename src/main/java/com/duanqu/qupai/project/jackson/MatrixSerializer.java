/*
 * Jackson serializer that writes an android Matrix as a flat JSON array of its nine values.
 */
package com.duanqu.qupai.project.jackson;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a Matrix as its nine values.
 */
public class MatrixSerializer extends JsonSerializer<Matrix> {

    @Override
    public void serialize(Matrix value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        float[] values = new float[9];
        // getValues fills the values row by row, so an identity matrix is written as
        // [1,0,0,0,1,0,0,0,1].
        value.getValues(values);
        gen.writeStartArray();
        for (float v : values) {
            gen.writeNumber(v);
        }
        gen.writeEndArray();
    }
}
