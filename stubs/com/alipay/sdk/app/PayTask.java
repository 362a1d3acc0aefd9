/*
 * Stand-in for the Alipay SDK's PayTask (the SDK and the payment service can't be had). A billing
 * stand-in: pay() answers that the payment was not made (resultStatus 6001, cancelled), so no
 * purchase goes through. Only a test's own call to setPaidForTest(true) makes it answer paid
 * (resultStatus 9000); nothing in the app calls that setter.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
