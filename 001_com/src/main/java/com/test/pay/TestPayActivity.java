/*
 * Test screen for sending a pay request packet and for scanning a code. On start it asks for the
 * camera permission. The scan button opens CaptureActivity, and the scanned string comes back
 * through onActivityResult. The forever-buy button sends a VideoPayRequest through
 * ConnectionManager, and that request's body is a JSON object filled with the stored user token,
 * the phone's device id and fixed service, package and video values.
 */
package com.test.pay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.zf.myzxing.CaptureActivity;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.entity.PhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPayActivity extends BaseActivity {
    private final int productId = 1900;
    /**
     * These request codes let the callbacks tell the scan result and the permission answer apart.
     */
    private static final int REQUEST_CODE_SCAN = 10009;//zxing
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_test_pay;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initContentData() {
        // Both branches make the same request, so the permission is asked for whether or not a
        // rationale would be shown; the answer arrives in onRequestPermissionsResult under code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
            break;
        }
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {

    }

    public void onceBuy(View v) {

    }

    public void foreverBuy(View v) {
        // The packet carries productId 1900 and goes to the TV over the shared command channel.
        ConnectionManager.getInstance().sendMessage(new VideoPayRequest(productId));
    }

    /**
     * The result returns to onActivityResult under REQUEST_CODE_SCAN.
     */
    public void scanning(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful scans are read; the scanner's text is expected under the "msg" extra and
        // is only logged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("msg");
            Log.d(LOG_TAG, scanResult);

        }
    }

    /**
     * Inner class, so buildBody can reach the activity to read the stored token.
     */
    private class VideoPayRequest extends BasePacket {

        public VideoPayRequest(int productId) {
            super(productId);
        }

        @Override
        public String buildBody(JSONObject jsonObject) {
            // A JSONException is printed, and the object is returned with whatever fields were put
            // before it.
            try {
                jsonObject.put("userToken", AppPrefs.getToken(TestPayActivity.this));
                jsonObject.put("serviceType", "1");
                jsonObject.put("packageId", "1");
                jsonObject.put("videoId", "abcdefg");
                jsonObject.put("phoneDeviceId", PhoneInfo.mDeviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        public boolean parse(String response) {
            return false;
        }
    }
}
