package com.duanqu.qupai.face;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the face analysis written next to a clip (&lt;clip&gt;.faceA): text, one face a line,
 * "timeNano width height x0 y0 x1 y1 ...", frames in time order; lines of the same time are faces
 * of the same frame.
 */
public class FaceToolSets {

    /** Returns null when the file is missing or unreadable. */
    public FaceTemplate readFaceTemplate(String path) {
        FaceTemplate template = new FaceTemplate();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] v = line.trim().split("\\s+");
                if (v.length < 3) {
                    continue;
                }
                long time = Long.parseLong(v[0]);
                FaceSet set = template.sets.isEmpty() ? null : template.sets.get(template.sets.size() - 1);
                if (set == null || set.timeNano != time) {
                    set = new FaceSet();
                    set.timeNano = time;
                    template.sets.add(set);
                }
                Face face = new Face();
                face.width = Integer.parseInt(v[1]);
                face.height = Integer.parseInt(v[2]);
                face.keyPoint = new float[v.length - 3];
                for (int i = 3; i < v.length; i++) {
                    face.keyPoint[i - 3] = Float.parseFloat(v[i]);
                }
                set.faces.add(face);
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return template;
    }

    /** The last analysed frame at or before timeNano, or null. */
    public FaceSet findFaceSet(FaceTemplate template, long timeNano) {
        FaceSet found = null;
        for (FaceSet set : template.sets) {
            if (set.timeNano > timeNano) {
                break;
            }
            found = set;
        }
        return found;
    }
}
