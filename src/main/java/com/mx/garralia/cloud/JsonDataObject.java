/*
 * Carries a JSON array payload under a data name, passing type and screen name to the parent and
 * leaving both device ids null.
 */
package com.mx.garralia.cloud;

import org.json.JSONArray;

final class JsonDataObject extends CloudDataObject {

    JSONArray jsonArray;
    String dataName;

    public JsonDataObject(JSONArray data, String dataName, String type, String screenName) {
        super(null, type, null, screenName);
        this.jsonArray = data;
        this.dataName = dataName;
    }

}
