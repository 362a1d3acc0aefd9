/*
 * Builds an Alipay order string for a membership purchase and runs PayTask.pay on a new thread. It
 * then turns the returned resultStatus into a message that is shown on the UI thread.
 */
package com.allarex.doulao.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.allarex.doulao.app.BaseActivity;

/**
 * 支付宝购买会员等级
 */
public class CreditGold {

    private BaseActivity activity;
    private String myAuraId;
    private long amount;// 金额(元)
    private String productName;
    private String dLevelType;// 会员等级类型

    public CreditGold(BaseActivity activity, String myAuraId, long amount, String productName, String dLevelType) {
        this.activity = activity;
        this.myAuraId = myAuraId;
        this.amount = amount;
        this.productName = productName;
        this.dLevelType = dLevelType;
    }

    /**
     * 订单信息
     */
    private String getOrderInfo() {
        // Joining the id with the current milliseconds gives each call its own trade number, for
        // example the id followed by "_" and the clock value.
        String orderInfo = "out_trade_no=\"" + myAuraId + "_" + System.currentTimeMillis() + "\"";
        orderInfo += "&subject=\"" + productName + "\"";
        orderInfo += "&body=\"" + myAuraId + "," + dLevelType + "\"";
        // The amount is written as a whole number; for example, amount 30 gives total_fee="30".
        orderInfo += "&total_fee=\"" + amount + "\"";
        return orderInfo;
    }

    /**
     * 从支付结果中取出resultStatus，如 "resultStatus={9000};memo={};result={...}"
     */
    private static String getResultStatus(String result) {
        String start = "resultStatus={";
        int index = result.indexOf(start);
        if (index < 0) {
            // A result without the marker gives "", which falls through to the failure message.
            return "";
        }
        index += start.length();
        // For "resultStatus={9000};memo={}" the index moves from 0 to 14, past "resultStatus={",
        // and the next "}" is at 18, so this returns "9000".
        return result.substring(index, result.indexOf("}", index));
    }

    /**
     * 调用支付宝支付(在子线程中)，结果用提示显示
     */
    public void myAlipay() {
        final String orderInfo = getOrderInfo();
        // pay runs on a background thread; the message is posted back with runOnUiThread because
        // views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                final String resultStatus = getResultStatus(alipay.pay(orderInfo));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            activity.showDiao("支付成功");
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果要等支付宝最终确认
                            activity.showDiao("支付结果确认中");
                        } else {
                            activity.showDiao("支付失败");
                        }
                    }
                });
            }
        }.start();
    }
}
