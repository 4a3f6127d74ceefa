/*
 * Builds JSON response strings of the form {"data": ..., "error": ...} with org.json.
 * wrapDataResponse parses a string that starts with '[' or '{' so it nests as structure instead of
 * as escaped text. Other values are stored as given, and the error variants put the message in
 * "error". A JSONException is caught, which leaves the empty-string default as the return value.
 */
package nornezo.app.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json helper
 * 
 */
public class WebJsonHelper {
	
	public static String wrapDataResponse(Object jsonData){
		String s = "";
		JSONObject result = new JSONObject();
		try {
			
			try {
				if(jsonData instanceof String){
					// An empty string throws on charAt(0), and malformed JSON throws while
					// parsing; the inner catch keeps the original string as data. For example,
					// "[1,2]" gives {"data":[1,2],"error":""}, while "abc" stays a JSON string.
					if(((String)jsonData).charAt(0) == '['){
						jsonData = new JSONArray(jsonData.toString());
					}else if(((String)jsonData).charAt(0) == '{'){
						jsonData = new JSONObject(jsonData.toString());
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			result.put("data", jsonData);
			result.put("error", "");
			s = result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Same parsing rule as wrapDataResponse, but "error" is inserted before "data"; the written
	 * key order follows the JSONObject implementation.
	 */
	public static String wrapDataResponseOrdered(Object jsonData){
		String s = "";
		JSONObject result = new JSONObject();
		try {

			try {
				if(jsonData instanceof String){
					if(((String)jsonData).charAt(0) == '['){
						jsonData = new JSONArray(jsonData.toString());
					}else if(((String)jsonData).charAt(0) == '{'){
						jsonData = new JSONObject(jsonData.toString());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			result.put("error", "");
			result.put("data", jsonData);

			s = result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String toResultMessageJson(String result, String message){
		String s = "";
		JSONObject o = new JSONObject();
		try {
			o.put("result", result);
			o.put("message", message);
			// The JSONObject is not a String, so it is nested as given:
			// {"data":{"result":...,"message":...},"error":""}.
			s = wrapDataResponse(o);
		} catch (JSONException e) {
		}
		return s;
	}
	
	public static String toErrorJson(String error){
		String s = "";
		JSONObject jo = new JSONObject();
		try {
			jo.put("data", "");
			jo.put("error", error);
			s = jo.toString();
		} catch (JSONException e) {
		}
		return s;
	}

	public static String toDataErrorJson(String data, String error){
		String s = "";
		JSONObject jo = new JSONObject();
		try {
			// data is stored as a plain string and never parsed, so JSON text passed here comes
			// out escaped, unlike in wrapDataResponse.
			jo.put("data", data);
			jo.put("error", error);
			s = jo.toString();
		} catch (JSONException e) {
		}
		return s;
	}
}
