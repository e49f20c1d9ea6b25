package com.valrelin.vttvfull.gral.services.grabadora;

// Callbacks used by GrabadoraConnection
interface RecorderNotifier {

    /**
     * In RecorderControls this tears down the connection and reports the output file.
     */
    void onPlayStopNotificationClick();

    void showMessage(String message);
}
