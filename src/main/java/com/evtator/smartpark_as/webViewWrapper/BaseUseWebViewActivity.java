package com.evtator.smartpark_as.webViewWrapper;

/**
 * The H5 page container: a CommonWebViewActivity (its extras, the "android_native" bridge)
 * that adds nothing of its own.
 */
public class BaseUseWebViewActivity extends CommonWebViewActivity {
    @Override
    protected void subClassInit() {
    }
}
