/*
 * Converts Project objects to and from JSON with one configured Jackson ObjectMapper. The
 * constructor registers custom serializers and deserializers for Matrix and File. It turns off
 * automatic detection of fields, getters, setters and is-getters, so only explicitly annotated
 * members are mapped. Unknown JSON properties are ignored. Failures are logged and returned as
 * false or null rather than thrown.
 */
package com.duanqu.qupai.project.jackson;

import android.graphics.Matrix;
import android.util.Log;

import com.duanqu.qupai.project.Project;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.File;
import java.io.IOException;

public class ProjectMarshaller {

    private final ObjectMapper _Mapper = new ObjectMapper();

    private static final String TAG = ProjectMarshaller.class.getSimpleName();

    public ProjectMarshaller() {
        SimpleModule $Dto = new SimpleModule("Project");
        $Dto.addDeserializer(Matrix.class, new MatrixDeserializer());
        $Dto.addSerializer(Matrix.class, new MatrixSerializer());
        $Dto.addDeserializer(File.class, new FileDeserializer());
        $Dto.addSerializer(File.class, new FileSerializer());

        // With FAIL_ON_UNKNOWN_PROPERTIES off, JSON that holds extra properties still reads, and
        // those properties are dropped.
        _Mapper.registerModule($Dto).configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
        ;
    }

    public boolean marshall(Project in, File out) {
        try {
            _Mapper.writeValue(out, in);
            return true;
        } catch (IOException e) {
            Log.v(TAG, "error marshalling project", e);
            return false;
        }
    }

    public Project unmarshall(File in) {
        Project $Ret;
        try {
            $Ret = _Mapper.readValue(in, Project.class);
        } catch (IOException e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
        // A project that reads but fails validate() is logged and discarded, so callers get null
        // both for read errors and for invalid content.
        if($Ret != null && ! $Ret.validate()) {
            Log.e(TAG, "project validation failure: " + in);
            $Ret = null;
        }

        return $Ret;
    }


    public String marshallToString(Project in) {
        try {
            // writeValueAsString declares only JsonProcessingException, so that is the only
            // exception caught.
            return _Mapper.writeValueAsString(in);
        } catch (JsonProcessingException e) {
            Log.v(TAG, "error marshalling project", e);
            return null;
        }
    }

    public Project unmarshall(String json) {
        try {
            // Unlike the File overload, the result is returned without calling validate().
            return _Mapper.readValue(json,Project.class);
        } catch (IOException e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
    }
}
