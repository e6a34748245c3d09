/*
 * Stand-in for the Alipay SDK's PayTask (billing, com.alipay.sdk:alipaysdk-android): only the
 * members the app calls. It charges nothing. pay answers unpaid (resultStatus 4000) unless a test
 * has called setAnswerPaid(true); then it answers 9000. Either way the result echoes the order with
 * success="true"|"false" and the order's sign, in the SDK's "...&sign_type=...&sign=..." form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;

public class PayTask {
    private static volatile boolean answerPaid;

    /** For tests only: whether the next payments answer paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "15.8.40-standin";
    }

    /** payInfo: the order string, then &sign="<URL-encoded sign>"&sign_type="RSA". */
    public String pay(String payInfo) {
        // Returns at once with no payment screen; the SDK's pay shows the payment flow and blocks
        // until it ends.
        boolean paid = answerPaid;
        int s = payInfo.indexOf("&sign=\"");
        String order = s < 0 ? payInfo : payInfo.substring(0, s);
        String sign = "";
        if (s >= 0) {
            int e = payInfo.indexOf('"', s + 7);
            try {
                sign = URLDecoder.decode(payInfo.substring(s + 7, e < 0 ? payInfo.length() : e), "UTF-8");
            } catch (Exception ignored) {
                // an undecodable sign is left empty
            }
        }
        String result = order + "&success=\"" + paid + "\"&sign_type=\"RSA\"&sign=\"" + sign + "\"";
        return "resultStatus={" + (paid ? "9000" : "4000") + "};memo={" + (paid ? "" : "unpaid") + "};result={" + result + "}";
    }
}
