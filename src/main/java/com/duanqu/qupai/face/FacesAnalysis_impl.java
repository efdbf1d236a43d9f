/*
 * Maps a timeline time onto per-clip face data, with the clips laid end to end. getFaceSet(clips,
 * time) first looks for a cached wrapper whose span holds the time. On a miss it finds the clip
 * covering that time, reads the clip's template from its video path plus ".faceA", and caches a
 * wrapper for the clip's span. It then looks up the face set at the time relative to the clip's
 * start. Wrappers build up in _WrapperList across calls.
 */
package com.duanqu.qupai.face;

import android.graphics.Matrix;

import com.duanqu.qupai.project.Clip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacesAnalysis_impl implements FacialAnalysis {
    public static final String  TAG = "FacesAnalysis_impl";
    private FaceToolSets        _Tools;
    private List<FacesWrapper>  _WrapperList;

    public FacesAnalysis_impl() {
        _Tools          = new FaceToolSets();
        _WrapperList    = new ArrayList<>();
    }

    /**
     * Returns null when no clip covers the time or when the clip's wrapper holds no template.
     */
    public FaceSet getFaceSet(List<Clip> clips, long timeNano) {
        FaceSet set             = null;
        FacesWrapper wrapper    = findTemplateWrapper(timeNano);
        if (wrapper == null) {
            loadFacialTemplate(timeNano, clips);
            wrapper = findTemplateWrapper(timeNano);
        }
        if (wrapper != null && wrapper.faceTemplate != null){
            // Converts to clip-local time: with clips of 2 s and 3 s and a timeNano of 2.5 s, the
            // wrapper starts at 2 s, so the lookup uses 0.5 s.
            set = _Tools.findFaceSet(wrapper.faceTemplate, timeNano - wrapper.startTimeNano);
        }

        return set;
    }

    @Override
    public FaceSet getFaceSet(long timeNano) {
        return null;
    }

    @Override
    public Face getFace(long timeNano, int arrayIndex) {
        return null;
    }

    @Override
    public boolean haveFace(long timeNano, int arrayIndex, int faceNumber) {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }

    /**
     * 加载面部模板
     */
    private FaceTemplate loadFacialTemplate(long timeNano, List<Clip> clips) {
        FaceTemplate template = null;
        Clip clip = null;

        long startTimeNano      = 0l;
        for (Clip iterator : clips) {
            // Picks the first clip whose end is past timeNano, with startTimeNano summing the
            // durations before it; for durations of 2 s and 3 s and a time of 4 s, the first clip
            // ends at 2 s, so the second, starting at 2 s, is chosen.
            if (timeNano < startTimeNano + iterator.getDurationNano()){
                clip = iterator;
                break;
            }
            startTimeNano += iterator.getDurationNano();
        }

        if (clip == null) {
            return null;
        }

        template = readFacialTemplate(clip.videoFile + ".faceA"); // 加载对应模板

        // The wrapper is cached even when the template read returned null, so later times in this
        // clip reuse it without reading the file again.
        FacesWrapper wrapper = new FacesWrapper(clip.videoFile, startTimeNano, startTimeNano + clip.getDurationNano(), new Matrix());
        wrapper.faceTemplate = template;
        _WrapperList.add(wrapper);
        return template;
    }

    /**
     * Rebuilds the list with one wrapper per clip, without templates, and spans laid back to back
     * from zero.
     */
    private void loadFacialTemplate(List<Clip> clips) {
        _WrapperList.clear();
        long startTimeNano = 0l;
        for (Clip clip : clips) {
            FacesWrapper wrapper = new FacesWrapper(clip.videoFile, startTimeNano, startTimeNano + clip.getDurationNano(), new Matrix());
            _WrapperList.add(wrapper);
            startTimeNano += clip.getDurationNano();
        }
    }

    private FacesWrapper findTemplateWrapper(long timeNano) {
        FacesWrapper wrapper = null;
        if (_WrapperList.size() != 0) {
            Iterator<FacesWrapper> it = _WrapperList.iterator();
            while (it.hasNext()) {
                FacesWrapper iterator = it.next();
                // Spans are half-open, so a time equal to one clip's finish belongs to the next
                // clip; the first match in list order wins.
                if (timeNano >= iterator.startTimeNano && timeNano < iterator.finishTimeNano){
                    wrapper = iterator;
                    break;
                }
            }
        }

        return wrapper;
    }

    private FacesWrapper findTemplateWrapper(String videoPath) {
        FacesWrapper wrapper = null;
        if (_WrapperList.size() != 0) {
            Iterator<FacesWrapper> it = _WrapperList.iterator();
            while (it.hasNext()) {
                FacesWrapper iterator = it.next();
                if (videoPath.equals(iterator.videoFile)){
                    wrapper = iterator;
                    break;
                }
            }
        }

        return wrapper;
    }

    private FaceTemplate readFacialTemplate(String path) {
        return  _Tools.readFaceTemplate(path);
    }
}
