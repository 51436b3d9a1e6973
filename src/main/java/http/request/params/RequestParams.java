/*
 * Collects string key/value pairs in a JSONObject and renders them as JSON text through toString;
 * a put the JSON library rejects is printed and skipped.
 */
package http.request.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数，toString() 给出按放入顺序排列的JSON文本
 */
public class RequestParams {

    private final JSONObject json = new JSONObject();

    public void put(String key, String value) {
        try {
            // A repeated key replaces the earlier value.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
