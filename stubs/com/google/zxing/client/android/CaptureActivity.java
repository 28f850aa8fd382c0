// Stand-in for com.google.zxing.client.android.CaptureActivity (camera barcode scanner; needs a device camera).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * There is no camera to scan with. A code preset in the starting intent's SCAN_RESULT extra is
 * returned as the scan (RESULT_OK with SCAN_RESULT); without one the scan is cancelled.
 */
public class CaptureActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contents = getIntent().getStringExtra(SCAN_RESULT);
        if (TextUtils.isEmpty(contents)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, contents));
        }
        finish();
    }
}
