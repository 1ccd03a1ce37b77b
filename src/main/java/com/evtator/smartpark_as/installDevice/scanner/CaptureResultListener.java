package com.evtator.smartpark_as.installDevice.scanner;

/**
 * The text of a scanned QR code as it is.
 */
public interface CaptureResultListener {
    void onCapture(String result);
}
