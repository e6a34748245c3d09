/*
 * Stand-in for AMap's input tips, whose servers can't be had: the places of the stand-in place list
 * whose names contain the keyword, reported on the main thread with code 1000.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        // Matching runs on the calling thread here; AMap's asynchronous request does not block its
        // caller.
        List<Tip> tips = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.matching(query.getKeyword(), query.getCity())) {
            tips.add(new Tip(p.name, p.district, p.adcode, new LatLonPoint(p.lat, p.lng)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }
}
