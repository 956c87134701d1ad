/*
 * Static helpers that turn JSON strings into maps with Gson, add keys to JSON objects, read one
 * string value and build the callback JSON reply.
 */
package org.cocos2dx.javascript.platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JsonUtils instance;

    private final static String Tag="JsonUtils";


    public static Map<String, Object> JsonConvertToMapObj(String json) {

        // Gson reads JSON numbers into Object slots as Double, so {"n":1} gives n = 1.0.
        return new Gson().fromJson(json,new TypeToken<Map<String, Object>>(){}.getType());

    }


    public static Map<String, String> JsonConvertToMapStr(String json) {

        // The values must be JSON scalars; a nested object or array as a value fails to parse.
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());

    }

    public static HashMap<String, String> JsonConvertToHashMapStr(String json) {

        return  new Gson().fromJson(json,new TypeToken<HashMap<String, String>>(){}.getType());

    }

    /**
     * Replaces a key that already exists; if json is not a valid object, the input comes back
     * unchanged.
     */
    public static String JsonAddStr(String json, String key, String value){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            jsonObject.put(key, value);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keys from addJson overwrite keys of the same name in json; both strings must be JSON
     * objects, and parse errors are not caught here.
     */
    public static String JsonAddJson(String json, String addJson){

        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
        JsonObject accountJson = JsonParser.parseString(addJson).getAsJsonObject();

        for (String key:accountJson.keySet()){
            jsonObject.add(key, accountJson.get(key));
        }

        return new Gson().toJson(jsonObject);

    }

    /**
     * Returns "" when the JSON is invalid or the key is missing.
     */
    public static String getJsonString(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Produces an object with code, reason and callFuncId; org.json drops a key whose value is
     * null.
     */
    public static String getCallBackJson(String code, String reason,String callFuncId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("reason", reason);
            jsonObject.put("callFuncId", callFuncId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
