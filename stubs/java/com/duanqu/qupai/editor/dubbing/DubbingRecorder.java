// Stand-in for the video SDK's voice-over recorder (audio capture and encoding): a plain stand-in; it writes an empty file for each recording.
package com.duanqu.qupai.editor.dubbing;

import java.io.File;
import java.io.IOException;

public class DubbingRecorder {

    public void start(File output) throws IOException {
        output.createNewFile();
    }

    public void stop() {
    }
}
