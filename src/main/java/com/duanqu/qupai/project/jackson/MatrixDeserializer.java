/*
 * Jackson deserializer that rebuilds an android Matrix from the JSON array MatrixSerializer
 * writes.
 */
package com.duanqu.qupai.project.jackson;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a Matrix from its nine values.
 */
public class MatrixDeserializer extends JsonDeserializer<Matrix> {

    @Override
    public Matrix deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reads the array as floats in Matrix value order, row by row; setValues needs at least
        // nine of them.
        float[] values = p.readValueAs(float[].class);
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }
}
