/*
 * Records microphone audio to a file with MediaRecorder. Callers call init to set the file, format
 * choice and bit rate, then start, which builds a new MediaRecorder, configures it, then prepares
 * and starts it; stop and destroy stop and release it. Failures are reported through
 * RecorderListener instead of being thrown: a missing file as an error code, a runtime failure
 * during setup as a status, and configuration or prepare errors as messages. The recording flag
 * tracks whether start got as far as MediaRecorder.start.
 */
package com.valrelin.vttvfull.gral.services.grabadora;

import app.ui.CommonUtils;

import app.resources.ResourceIds;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

class AudioRecorder implements Recorder {

    private final String TAG = getClass().getSimpleName();

    private RecorderListener listener;
    /**
     * True only between a successful prepare/start and the next stop. It is reset if start throws.
     */
    private boolean recording;

    private MediaRecorder recorder;
    private File outputFile;
    /**
     * True selects MPEG_4 with AAC plus explicit channel, rate and bit-rate settings. False
     * selects THREE_GPP with AMR_NB and the recorder's defaults.
     */
    private boolean compressed = false;
    private static final int sampleRate = 44100;
    /**
     * The default is 11025 * 8 * 8 = 705600. It applies only if init is never called, and only in
     * compressed mode.
     */
    private int bitRate = 11025 * 8 * 8;

    AudioRecorder(RecorderListener listener) {
        this.listener = listener;
        this.recording = false;
    }

    @Override
    public void init(File outputFile, boolean compressed, int bitRate) {
        logDebug("initData");
        this.outputFile = outputFile;
        this.compressed = compressed;
        this.bitRate = bitRate;
    }

    @Override
    public void start() {
        CommonUtils.logInfo(TAG, "startGrabadora");
        // outputFile is null before init and after destroy. Starting in that state is reported as
        // errorNoFile and nothing is recorded.
        if (outputFile != null) {
            try {
                createAndStart(outputFile.getAbsolutePath());
            } catch (RuntimeException e) {
                logError("Error creating MediaRecorder " + e);
                notifyStartFailure("Error creating MediaRecorder");
            }
        } else {
            notifyErrorCode(ResourceIds.errorNoFile);
        }

    }

    @Override
    public void stop() {
        CommonUtils.logInfo(TAG, "stopGrabadora");
        stopRecorder();
    }

    @Override
    public void destroy() {
        logDebug("destroy");
        stopRecorder();
        outputFile = null;
        recorder = null;
        listener = null;
    }

    private void stopRecorder() {
        //Stop Recorder
        if (recorder != null) {
            logDebug("stopReleaseNullMediaRecorder...");
            // MediaRecorder.stop throws IllegalStateException when the recorder was never started.
            // Both catches let release still run and recording still clear, whatever the state.
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                logError("ko1 " + e);
            } catch (Exception e) {
                logError("ko2 " + e);
            }
            releaseRecorder();
        } else {
            logDebug("stopReleaseNullMediaRecorder MediaRecorder ya es null");
        }
        recording = false;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    private void createAndStart(String outputFileAbsolutePath) {
        logDebug("createNewMediaRecorderAndStart " + outputFileAbsolutePath);
        if (recorder != null) {
            recorder = null;
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder's state machine needs this order: audio source, then output format,
            // then encoder and audio parameters, then output file, and only after that prepare and
            // start. Reordering these calls raises IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (IllegalStateException e) {
            logError("Error, e " + e);
            notifyErrorMessage("Error, getting Microphone");
            return;
        }
        try {
            recorder.setOutputFormat(getOutputFormat());
            recorder.setAudioEncoder(getEncoder());
            if (compressed) {
                applyCompressedParams();
            }
            recorder.setOutputFile(outputFileAbsolutePath);
        } catch (IllegalStateException e) {
            logError("Error, e " + e);
            notifyErrorMessage("Error MediaRecorder e: " + e);
            return;
        }
        setErrorListener();
        // The error listener is attached before prepare, so errors that arrive after start reach
        // the listener.
        prepareAndStart();
    }

    private void prepareAndStart() {
        try {
            recorder.prepare();
        } catch (IOException e) {
            logError("Error,  prepare() failed e " + e);
            notifyErrorMessage("Error MediaRecorder prepare() failed e: " + e);
            return;
        }
        // Set before start and cleared if start throws. That failure is only logged and not sent
        // to the listener.
        recording = true;
        try {
            recorder.start();
        } catch (IllegalStateException e) {
            logError("Error start MediaRecorder, e " + e);
            recording = false;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
        recorder = null;
    }

    private int getOutputFormat() {
        // getOutputFormat and getEncoder must change together with compressed: AAC goes in MPEG_4,
        // AMR_NB in THREE_GPP.
        return compressed ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP;
    }

    private int getEncoder() {
        return compressed ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB;
    }

    private int getBitRate() {
        return bitRate;
    }

    private void applyCompressedParams() {
        // Compressed mode records mono at 44100 Hz with the bit rate from init.
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(getBitRate());
    }

    private void setErrorListener() {
        // Asynchronous recorder errors are passed on as messages carrying the what and extra
        // codes. The recording flag is not changed here.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                String msg = "Error MediaRecorder, what " + what + ", extra: " + extra;
                notifyErrorMessage(msg);
                logDebug(msg);
            }
        });
    }

    private void notifyErrorCode(int code) {
        if (listener != null) {
            listener.onErrorCode(code);
        }
    }

    private void notifyStartFailure(String errorMsg) {
        if (listener != null) {
            listener.onStatus(errorMsg);
        }
    }

    private void notifyErrorMessage(String msg) {
        if (listener != null) {
            listener.onErrorMessage(msg);
        }
    }

    private void logError(String s) {
        // Errors are written through the debug logger under this class's TAG, while logDebug below
        // discards its text.
        CommonUtils.logDebug(TAG, s);
    }

    // debug logging is disabled
    private void logDebug(String s) {
    }

}
