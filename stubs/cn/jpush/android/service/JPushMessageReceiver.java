/*
 * Stand-in for the JPush client's message receiver: the JPush stand-in (JPushInterface) sends each
 * message as a broadcast to the app's subclass, declared in the manifest, which gets it in
 * onMessage.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages reach a subclass here; the JPush receiver also delivers
        // notification and registration callbacks.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) return;
        CustomMessage m = new CustomMessage();
        m.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        m.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        m.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        onMessage(context, m);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
