/*
 * Lets the user pay for an order passed in the starting intent. The Alipay button sends a GET
 * request with the order id. onSuccess receives the signed order string and hands it to the Alipay
 * SDK's PayTask on a new thread, because payV2 returns only when the payment ends. The result map
 * is posted to mHandler, which runs on the main thread and shows a success or error toast. The
 * WeChat button only shows a toast.
 */
package com.test.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.pay.PayResult;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.entity.OrderInfo;
import com.braderio.m9ikandian.entity.httpparam.OrderParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.Serializable;
import java.util.Map;

public class TestSelectPayActivity extends BaseActivity implements HttpCallback2 {
    private final String LOG_TAG = TestSelectPayActivity.class.getSimpleName();
    /**
     * Key for the Serializable OrderInfo that callers put in the starting intent. It must be
     * present, because the Alipay click reads the order id from it.
     */
    public static final String EXTRA_ORDER_INFO = "extra_order_info";

    private static final int MSG_PAY_RESULT = 1;

    private OrderInfo orderInfo;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    // msg.obj is the Map from payV2, put there by onSuccess.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.showShortToast(TestSelectPayActivity.this, getString(R.string.pay_success));
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastHelper.showShortToast(TestSelectPayActivity.this, getString(R.string.pay_error));

                    }
                    break;
                }
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_test_select_pay_ac;
    }

    @Override
    protected void handleIntent(Intent intent) {
        orderInfo = (OrderInfo) intent.getSerializableExtra(EXTRA_ORDER_INFO);
    }

    @Override
    protected void initView() {
        findView(R.id.btn_alipay_select_pay_ac).setOnClickListener(this);
        findView(R.id.btn_wechat_select_pay_ac).setOnClickListener(this);
    }

    @Override
    protected void initContentData() {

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
        switch (id) {
            case R.id.btn_alipay_select_pay_ac: {
                String url = "https://www.app-service.example/api/action/order/alipay.action";
                // The URL's hash serves as the request code passed back to this activity's
                // HttpCallback2 callbacks.
                RequestHelper.getWithParams(liteHttp,url , new OrderParam(orderInfo.getId()), url.hashCode(), this);
            }
            break;

            case R.id.btn_wechat_select_pay_ac: {
                ToastHelper.showShortToast(this, "微信支付");
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int reqestCode, final String response) {
        // the answer is the signed order string that the pay service is handed
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(TestSelectPayActivity.this).payV2(response, true);
                // obtainMessage ties the message to mHandler, so sendToTarget queues the map for
                // handleMessage on the main thread.
                mHandler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onFailure(int type, com.b.a.d.c_2 error, int reqestCode) {
    }


    /**
     * Plain Serializable key/value holder, filled either through the no-argument constructor and
     * setters or through the two-argument constructor.
     */
    public static class KeyValuePair implements Serializable {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public KeyValuePair() {
        }

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
