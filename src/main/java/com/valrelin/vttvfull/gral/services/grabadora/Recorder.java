/*
 * Contract between GrabadoraService and its recording engine: init is expected before start, then
 * stop and destroy. Errors come back through RecorderListener callbacks.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import java.io.File;

interface Recorder {

    interface RecorderListener {
        void onErrorCode(int code);

        void onStatus(String msg);

        void onErrorMessage(String msg);
    }

    void init(File outputFile, boolean compressed, int bitrate);

    void start();

    void stop();

    void destroy();

    boolean isRecording();
}
