/*
 * Turns a slot array into compact JSON bytes in UTF-8, taking the key of each slot from its index
 * in KEYS.
 */
package utils.objects;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The account document kept by the cloud, as JSON: slots 0 account, 1 accName, 2 email,
 * 3 gender, 4 img_r (the head image's receipt); null slots are left out.
 */
public class CssDocumentObject {
    private static final String[] KEYS = {"acc", "accName", "email", "gender", "img_r"};

    public static CssDocumentObject newInstance() {
        return new CssDocumentObject();
    }

    public byte[] getBytearray(boolean isAccount, String[] slots) {
        JSONObject doc = new JSONObject();
        try {
            // Slots past the fifth are ignored, and a shorter array just fills fewer keys.
            // Example: {"a", null, "e"} gives {"acc":"a","email":"e"}.
            for (int i = 0; i < KEYS.length && i < slots.length; i++) {
                if (slots[i] != null) {
                    doc.put(KEYS[i], slots[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doc.toString().getBytes(StandardCharsets.UTF_8);
    }
}
