/*
 * Parses server JSON into app data: a device list into maps of plain strings, and a single
 * device's profile into a Device built through its Builder. Both methods catch JSONException and
 * print it, so callers get a partial list or null instead of an exception.
 */
package utils.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.Device;

public class JsonUtils {
    /**
     * Keeps only entries whose id starts with "c" or "C". Each kept entry becomes a map with "p"
     * (the integer as text) and "id". Example: [{"p":1,"id":"c12"},{"p":2,"id":"x9"}] gives one
     * map {p="1", id="c12"}. Null input gives an empty list.
     */
    public static ArrayList<HashMap<String, String>> parseDeviceJson(String jsonStr) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (jsonStr == null) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // A missing "p" or "id", or a non-integer "p", throws and ends the loop, but
                // entries added before that are still returned.
                int p = object.getInt("p");
                String id = object.getString("id");
                if (id.startsWith("c") || id.startsWith("C")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("p", p + "");
                    hashMap.put("id", id);
                    list.add(hashMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns null for null or empty input, or when the text is not a JSON object. Otherwise any
     * field absent from the JSON is passed to the builder as null.
     */
    public static Device parseDevInfoJson(Context context, String imei, String jsonStr) {
        Device device = null;
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                JSONObject object = new JSONObject(jsonStr);

                String birthday = null;
                if (object.has("birthday")) {
                    birthday = object.getString("birthday");
                }

                String devName = null;
                if (object.has("devName")) {
                    devName = object.getString("devName");
                }
                String grade = null;
                if (object.has("grade")) {
                    grade = object.getString("grade");
                }
                String sex = null;
                if (object.has("sex")) {
                    sex = object.getString("sex");
                }
                String img_r = null;
                if (object.has("img_r")) {
                    img_r = object.getString("img_r");
                }
                String qr_code = null;
                if (object.has("qr_code")) {
                    qr_code = object.getString("qr_code");
                }
                String timeFormat = null;
                if (object.has("timeFormat")) {
                    timeFormat = object.getString("timeFormat");
                }

                String sleepTime = null;
                if (object.has("sleepTime")) {
                    sleepTime = object.getString("sleepTime");
                }
                String adminacc = null;
                if (object.has("adminacc")) {
                    adminacc = object.getString("adminacc");
                }

                String cmd_mode = null;
                if (object.has("cmd_mode")) {
                    cmd_mode = object.getString("cmd_mode");
                }
                String cmt = null;
                if (object.has("cmt")) {
                    cmt = object.getString("cmt");
                }



                // Building is the last step in the try, so a parse failure leaves device null
                // rather than half-built.
                device = new Device.Builder(context,imei)
                        .admin(adminacc)
                        .birthday(birthday)
                        .cmdmode(cmd_mode)
                        .cmdtime(cmt)
                        .grade(grade)
                        .nameOfKid(devName)
                        .qrCode(qr_code)
                        .receipt(img_r)
                        .sex(sex)
                        .sleepTime(sleepTime)
                        .timeFormat(timeFormat)
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return device;
    }
}
