package com.evtator.smartpark_as.installDevice.scanner;

/**
 * A terminal's QR code read apart: "type;bluetooth mac;terminal id".
 */
public interface CaptureCompleteListener {
    void onCapture(String termType, String btMac, String termName);
}
