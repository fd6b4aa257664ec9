/*
 * Starts an Alipay payment from a button tap. The order parameters are built and signed, and
 * PayTask.payV2 runs on a background thread. Its result map is posted back to mHandler, which
 * shows a success or failure toast depending on the returned status. The activity uses the
 * BaseActivity hooks to supply its layout and wire the button, and leaves the other hooks empty.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.pay.PayResult;
import com.braderio.m9ikandian.common.util.pay.PayUtils;
import com.braderio.m9ikandian.component.base.BaseActivity;

import java.util.Map;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {

    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    public static final String RSA_PRIVATE_KEY = "YOUR_RSA2_PRIVATE_KEY";

    public static final String RSA_PUBLIC_KEY = "";
    /**
     * Message codes for mHandler. Only PAY_RESULT_WHAT is handled; any other code falls through to
     * default and is ignored.
     */
    private static final int PAY_RESULT_WHAT = 1;
    private static final int PAY_CHECK_WHAT = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT:
                    // msg.obj is the Map returned by payV2 and sent in onClick.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // The status is compared as text with TextUtils.equals. Any other value,
                    // including null, counts as a failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.showShortToast(PayActivity.this, "支付成功");
                    } else {
                        ToastHelper.showShortToast(PayActivity.this, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initView() {
        findView(R.id.btn_pay_pay_ac).setOnClickListener(this);

    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {
        // When the app id or private key is empty, a dialog is shown whose button closes the
        // activity. The method then returns without paying.
        if (TextUtils.isEmpty(APPID)
                || (TextUtils.isEmpty(RSA_PRIVATE_KEY)
                && TextUtils.isEmpty(""))) {
            new AlertDialog.Builder(this)
                    .setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // sign with RSA2 when that private key is configured
        boolean rsa2 = (RSA_PRIVATE_KEY.length() > 0);
        // The same rsa2 flag goes to both buildParams and sign, so the params and the signature
        // use the same setting.
        Map<String, String> params = PayUtils.buildParams(APPID, rsa2);
        String orderParam = PayUtils.buildContent(params);

        String sign = PayUtils.sign(params, rsa2 ? RSA_PRIVATE_KEY : "", rsa2);

        // The final order string is the built content, then "&", then the sign result.
        final String orderInfo = orderParam + "&" + sign;
        // payV2 blocks until the payment flow ends, so it runs on a separate thread rather than in
        // the click handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                // The result map is attached as msg.obj, and the message is queued to mHandler
                // under PAY_RESULT_WHAT.
                mHandler.obtainMessage(PAY_RESULT_WHAT, result).sendToTarget();
            }
        }).start();
    }

}
