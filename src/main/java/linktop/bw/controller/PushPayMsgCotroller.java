/*
 * Run as a task, it builds the notification text from the push by replacing the device id with the
 * child's name. It then posts a notification through PushController.initNotification whose intent
 * targets MainActivity with the pack action, the notify flag and the device id.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;

import utils.objects.PushMsgContent;

/**
 * The pay_order and pay_balance pushes: a notification whose tap opens the data packs
 * (MainActivity's "goto_PackAty").
 */
public class PushPayMsgCotroller extends PushController implements Runnable {
    private final Context context;
    private final PushMsgContent pushMsgContent;

    public PushPayMsgCotroller(Context context, PushMsgContent pushMsgContent) {
        this.context = context;
        this.pushMsgContent = pushMsgContent;
    }

    @Override
    public void run() {
        String id = pushMsgContent.getId();
        // Concatenating with "" turns a null description or name into the text "null". For
        // example, "123 ran out" with id 123 becomes the child's name followed by " ran out".
        String des = (pushMsgContent.getDes() + "").replace(id, BearApplication.getInstance().getNameOfkid(context, id) + "");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("goto_PackAty");
        intent.putExtra("notify", true);
        intent.putExtra("pid", id);
        initNotification(context, pushMsgContent.getTitle(), des, intent, defNotifyID + id.hashCode());
    }
}
