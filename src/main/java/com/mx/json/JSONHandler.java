package com.mx.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Receives a JSON document read by a JSONResourceRequest. */
public interface JSONHandler {
	void parse(JSONObject node) throws JSONException;

	void parse(JSONArray node) throws JSONException;
}
