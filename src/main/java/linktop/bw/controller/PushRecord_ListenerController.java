/*
 * Starts the inherited audio processing from the constructor and overrides the showMsg hook,
 * turning the parsed push into a timeline entry.
 */
package linktop.bw.controller;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeSearch;

import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

/**
 * The record and record_loc pushes (the listen command's result): PushAudioController fetches,
 * stores and downloads the recording, which then refreshes the timeline ("listenerMsg").
 */
public class PushRecord_ListenerController extends PushAudioController {
    public PushRecord_ListenerController(Context context, PushMsgContent pushMsgContent, GeocodeSearch geocodeSearch) {
        processAudioRelatedCB(context, pushMsgContent, false);
    }

    @Override
    void showMsg(PushMsgBRObject bean, Context context) {
        // Only these seven fields are copied from the push; the rest of the TimeLineBean keeps its
        // defaults. reflashTimeLine files the entry under the push's device id.
        TimeLineBean timeLineBean = new TimeLineBean();
        timeLineBean.setCmd(bean.getCmd());
        timeLineBean.setBy(bean.getBy());
        timeLineBean.setToken(bean.getToken());
        timeLineBean.setFn(bean.getFn());
        timeLineBean.setRef(bean.getRef());
        timeLineBean.setLen(bean.getLen());
        timeLineBean.setTs(bean.getTs());
        reflashTimeLine(bean.getPid(), timeLineBean, context);
    }
}
