/*
 * Builds a day's location display on an AMap and reports progress through the Handler with
 * messages 51, 52, 53 or -53. The constructor does all the work: GetData fetches records and
 * DataFilter filters them on the caller's thread, then drawing is posted to the handler. When the
 * filtered result holds more than one point and containsLat is set, the raw points are drawn as
 * plain markers, and the filtered points are then ordered by their sN values and drawn with
 * MapUtil.addMarkerAndLineToMap. That order is also kept in animLats. Each drawn Marker is stored
 * in the caller's map together with a HolderMap of its sN values, times, from, range and address.
 */
package utils.map;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import linktop.bw.uis.ToastUtil;

public class DrawPointOrLine {

    private Context context;
    /**
     * Only set on the m_MAAAD path; it stays null when no filtered track was drawn.
     */
    private ArrayList<LatLng> animLats;

    public ArrayList<LatLng> getAnimLats() {
        return animLats;
    }

    private void setAnimLats(ArrayList<LatLng> animLats) {
        // Reverses the passed list in place, so m_MAAAD keeps iterating the reversed list too.
        Collections.reverse(animLats);
        this.animLats = animLats;
    }

    public DrawPointOrLine(final Context context, final String path, final Handler mHandler,
                           final boolean containsLat, final AMap aMap,
                           final HashMap<Marker,HolderMap> map) {

        this.context = context;
        mHandler.sendEmptyMessage(51);//开始获取数据
        GetData getData = new GetData(path, context);
        // A null result or an empty LatLng list both end with message -53 and nothing drawn.
        final GetDataReturnBean bean1 = getData.getDataFrom(mHandler);
        if (bean1!=null) {
            if (bean1.getLatLngs().size() > 0) {
                //滤波
				 DataFilter filter = new DataFilter();
                 final LinkedHashMap<LatLng, ArrayList<GetDataBean>> LatLngsFilterBetter =
                        filter.m_Filter(bean1);
                mHandler.sendEmptyMessage(52);//获取完毕开始绘点
                // Drawing runs on the handler's thread; the filtered map and bean are captured as
                // finals for the Runnable.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The filtered track is drawn only when it has at least two points;
                        // otherwise only the raw markers appear, and 53 follows in both cases.
                        if (LatLngsFilterBetter.size() > 1 && containsLat)
                        {
                            mDrawPoint(false, aMap, bean1.getMap(),map);
                            mDrawPoint(true,aMap,LatLngsFilterBetter,map);
                        }
                        else
                            mDrawPoint(false,aMap,bean1.getMap(),map);
                        mHandler.sendEmptyMessage(53);//绘点完毕
                    }
                });
            } else {
                mHandler.sendEmptyMessage(-53); //数据无则取消对话框
            }
        }else {
            mHandler.sendEmptyMessage(-53); //数据无则取消对话框
        }
    }

    private HashMap<Marker,HolderMap> mDrawPoint(boolean containsLat, AMap aMap, LinkedHashMap<LatLng, ArrayList<GetDataBean>>
            LatLngs,HashMap<Marker,HolderMap> map) {
        ArrayList<LatLng> latkeys = new ArrayList<LatLng>();
        // Keys come out in the LinkedHashMap's insertion order, which later decides first and last
        // marker types and tie-breaking.
        Iterator it1 = LatLngs.keySet().iterator();
        while (it1.hasNext()) {
            LatLng latLng = (LatLng) it1.next();
            latkeys.add(latLng);
        }      //经纬度键值
        // containsLat picks the track drawing for two or more keys; a single key always becomes
        // one marker, and zero keys only show a toast. The caller's map is filled in place and
        // returned.
        if (containsLat)
        {
            if (latkeys.size() > 1)
            {
                m_MAAAD(aMap,LatLngs,latkeys,map);
            }
            else if (latkeys.size()==1)
                markerPointMean1(aMap, LatLngs, latkeys, map);
            else   ToastUtil.show(context,"服务器或本地当天数据不存在");
        }
        else
        {
            if (latkeys.size() > 1) {
                markerPointBig1(aMap, latkeys, LatLngs, map);
            } else if (latkeys.size() == 1)
                markerPointMean1(aMap, LatLngs, latkeys, map);
            else   ToastUtil.show(context,"服务器或本地当天数据不存在");
        }
        return map;
    }

    //单一标记
    private HashMap<Marker,HolderMap> markerPointMean1(AMap aMap, LinkedHashMap<LatLng, ArrayList<GetDataBean>>
            LatLngs, ArrayList<LatLng> latkeys, HashMap<Marker,HolderMap> map) {
        // Each key's bean list must be non-empty, and every time must be a plain numeric string
        // for Long.parseLong.
        LatLng lng = latkeys.get(0);
        ArrayList<GetDataBean> list = LatLngs.get(lng);
        ArrayList<Integer> sNs = new ArrayList<Integer>();
        ArrayList<Long> times = new ArrayList<>();
        for (int i1 = 0;i1<list.size();i1++)
        {
            GetDataBean bean = list.get(i1);
            sNs.add(bean.getsN());
            String time = bean.getTime();
            times.add(Long.parseLong(time));
        }
        int from = list.get(0).getFrom();
        int range = list.get(0).getRange();

        String address = list.get(0).getAddress();
        HolderMap holderMap = new HolderMap(sNs,times,from,range,address,false);
        int i = 1;
        // Marker type 1 is passed here, and the camera then animates to the point at zoom 17.
        Marker addMarkersToMap = MapUtil.addMarkersToMap(i, lng, from, aMap, context,address);
        map.put(addMarkersToMap,holderMap);
        MapUtil.animateCameraNO(lng, 17.0F, aMap);
        return map;
    }


    //合理的先移动里面所有的点
    private HashMap<Marker,HolderMap> markerPointBig1(AMap aMap, ArrayList<LatLng> latkeys,
                                                      LinkedHashMap<LatLng, ArrayList<GetDataBean>> LatLngs,
                                                      HashMap<Marker,HolderMap> map)
    {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < latkeys.size(); i++) {
            int type = -1;
            LatLng lng = latkeys.get(i);
            ArrayList<GetDataBean> list = LatLngs.get(lng);
            ArrayList<Integer> sNs = new ArrayList<Integer>();
            ArrayList<Long> times = new ArrayList<>();
            for (int i1 = 0;i1<list.size();i1++)
            {
                GetDataBean bean = list.get(i1);
                sNs.add(bean.getsN());
                String time = bean.getTime();
                times.add(Long.parseLong(time));
            }
            int from = list.get(0).getFrom();
            String address = list.get(0).getAddress();
            int range = list.get(0).getRange();
            HolderMap holderMap = new HolderMap(sNs,times,from,range,address,false);
            // The first key gets type 0, the last type 1 and all others -1; with exactly two keys
            // they get 0 and 1.
            if (i == 0)
                type = 0;//起终点颜色
            else if (i == latkeys.size() - 1)
                type = 1;
            Marker addMarkersToMap = MapUtil.addMarkersToMap(type, lng, from, aMap, context,address);
            map.put(addMarkersToMap,holderMap);
            /**
             * 将点加到区域内
             */
            b.include(lng);
        }
        LatLngBounds latLngBounds = b.build();
        // move the map camera to the target area
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
        return map;
    }

    private HashMap<Marker,HolderMap> m_MAAAD(AMap aMap,LinkedHashMap<LatLng, ArrayList<GetDataBean>>
            LatLngs, ArrayList<LatLng> latkeys, HashMap<Marker,HolderMap> map) {
        // Reversing first means later-inserted keys win ties in findStartAndEndPoint, whose inner
        // search takes the first matching key.
        Collections.reverse(latkeys);
        latkeys = findStartAndEndPoint(LatLngs, latkeys);

        setAnimLats(latkeys);

        LatLng latLng = null;
        boolean flag = false;
        for (int i = 0; i <= latkeys.size()-1; i++) {
            LatLng lng = latkeys.get(i);
            ArrayList<GetDataBean> list = LatLngs.get(lng);
            ArrayList<Integer> sNs = new ArrayList<Integer>();
            ArrayList<Long> times = new ArrayList<>();
            for (int i1 = 0;i1<list.size();i1++)
            {
                GetDataBean bean = list.get(i1);
                String time = bean.getTime();
                sNs.add(bean.getsN());
                long timeLong = Long.parseLong(time);
                // Duplicate times are dropped, but sN values are kept as-is, duplicates included.
                if (!times.contains(timeLong))
                {
                    times.add(timeLong);
                }
            }

            Collections.sort(times);
            Collections.sort(sNs);

            int from = list.get(0).getFrom();
            int range = list.get(0).getRange();
            String address =  list.get(0).getAddress();;
            HolderMap holderMap = new HolderMap(sNs,times,from,range,address,false);
            // Reference comparison skips a point only when the same LatLng object comes twice in a
            // row, as when a point's min and max are adjacent; a repeat further away is drawn
            // again.
            if (latLng==null)   map.put(MapUtil.addMarkerAndLineToMap(lng, from, aMap, flag, context,i),holderMap);
            else
            if (latLng!=lng)    map.put(MapUtil.addMarkerAndLineToMap(lng, from, aMap, flag, context,i),holderMap);
            latLng = lng;
            // flag turns true after the second-to-last point, so only the final point is drawn
            // with flag true.
            if (i == latkeys.size() - 2)
                flag = true;
        }
        return map;
    }

    //获得相差最大和最小的两个点
    private ArrayList<LatLng> findStartAndEndPoint(LinkedHashMap<LatLng, ArrayList<GetDataBean>> LatLngs,
                                                  ArrayList<LatLng> latkeys) {
        // Collects each point's smallest and largest sN, sorts all of them in descending order,
        // and for each value appends the first key holding it as min or max. The result can
        // therefore list a key twice. Example: A has sNs {1,2} and B has {5}, giving values
        // [5,2,1] and points [B,A,A]; setAnimLats then reverses this to [A,A,B].
        ArrayList<LatLng> points = new ArrayList<>();
        ArrayList<Integer> allBigOrLittle = new ArrayList<>();
        HashMap<LatLng,Cminmax> threeCount = new HashMap<>();
        for (int i = 0; i < latkeys.size(); i++) {
            LatLng lng = latkeys.get(i);
            ArrayList<GetDataBean> list = LatLngs.get(lng);
            ArrayList<Integer> sNs = new ArrayList<Integer>();
            for (int i1 = 0;i1<list.size();i1++)
            {
                GetDataBean bean = list.get(i1);
                sNs.add(bean.getsN());
            }
            Collections.sort(sNs);
            Integer maxN = sNs.get(sNs.size()-1);
            if (sNs.size()== 1) {
                //这种情况就是最小最大都是同一个点
             //因为最小是用来判断的，而此时这种情况也是终点
                threeCount.put(lng,new Cminmax(-1,maxN));
                allBigOrLittle.add(maxN);
            }
            else if (sNs.size()>1)
            {
                Integer minN = sNs.get(0);
                threeCount.put(lng,new Cminmax(minN,maxN));
                allBigOrLittle.add(minN);
                allBigOrLittle.add(maxN);
            }
        }
        Collections.sort(allBigOrLittle);
        Collections.reverse(allBigOrLittle);
        for (int i = 0 ;i<allBigOrLittle.size();i++)
        {
            Integer integer = allBigOrLittle.get(i);

            for (int j = 0;j<latkeys.size();j++)
            {
                LatLng lng = latkeys.get(j);
                int max = threeCount.get(lng).getMax();
                int min = threeCount.get(lng).getMin();
                // The Integer is unboxed for these comparisons; if two keys share a value, the
                // earlier key in latkeys matches both times.
                if (integer==max||integer==min)
                {
                    points.add(lng);
                    break;
                }
            }
        }
        return points;
    }

    /**
     * Holds one point's smallest and largest sN, with -1 as min when the point has only one
     * sample.
     */
    class Cminmax{
        private int min,max;
        public Cminmax(int min,int max)
        {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }
        public int getMax() {
            return max;
        }
    }
}
