/*
 * Only passes the push to PushAudioController.processAudioRelatedCB with false, keeping the
 * inherited showMsg. All work starts in the constructor.
 */
package linktop.bw.controller;

import android.content.Context;

import utils.objects.PushMsgContent;

/**
 * The hello_record and sos_record pushes (recordings the watch sends by itself):
 * PushAudioController fetches and downloads the recording and shows it ("recordMessage").
 */
public class PushRecord_DrivingController extends PushAudioController {

    public PushRecord_DrivingController(Context context, PushMsgContent pushMsgContent) {
        processAudioRelatedCB(context, pushMsgContent, false);
    }
}
