package com.duanqu.qupai.orch;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The sound side of a render: what writes a project's sound file.
 */
public class SoundProjectFactory {

    public interface Client {
        ObjectMapper getObjectMapper();
    }

    /**
     * Options of a sound file; the clips' own sound is used as it is.
     */
    public static class SoundOptions {
    }
}
