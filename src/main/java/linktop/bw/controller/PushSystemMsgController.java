/*
 * Shows a generic push as a notification that opens MainActivity, with the kid's name put in place
 * of the id in the description.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;

import utils.common.LogUtils;
import utils.objects.PushMsgContent;

public class PushSystemMsgController extends PushController {

    public void showPushMsg(Context context, PushMsgContent pushMsgContent) {
        String operation = pushMsgContent.getOperation();
        String tk = pushMsgContent.getTk();
        String id = pushMsgContent.getId();
        // Unlike PushSsyMsgCotroller, this method does not guard against a null description before
        // calling replace.
        String des = pushMsgContent.getDes();
        String myname = BearApplication.getInstance().getNameOfkid(context, id);
        des = des.replace(id, myname);

        String cb = pushMsgContent.getCb();
        String title = pushMsgContent.getTitle();
        LogUtils.e("default push msg ", "operation:" + operation +
                " tk:" + tk +
                " id:" + id + " cb:" + cb + " title:" + title + " des:" + des);

        Intent intent = new Intent(context, MainActivity.class);
        // The intent launches MainActivity when the notification is tapped, and the fixed value 22
        // is passed unchanged to initNotification.
        initNotification(context, title, des, intent, 22);
    }

}
