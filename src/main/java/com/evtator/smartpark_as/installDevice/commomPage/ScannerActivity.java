/*
 * Scanner screen that reuses CaptureActivity and, on each capture, hands the Bluetooth MAC and
 * terminal id back to the caller as an OK result.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.content.Intent;
import android.os.Bundle;

import com.evtator.smartpark_as.installDevice.scanner.CaptureActivity;
import com.evtator.smartpark_as.installDevice.scanner.CaptureCompleteListener;

public class ScannerActivity extends CaptureActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureCompleteListener captureListener = new CaptureCompleteListener() {
            @Override
            public void onCapture(String rtnText, String blueMac, String termId) {
                Intent result = new Intent();
                result.putExtra("blueMac", blueMac);
                result.putExtra("termId", termId);
                setResult(RESULT_OK,result);
            }
        };
        setCaptureCompleteListerner(captureListener);
    }
}
