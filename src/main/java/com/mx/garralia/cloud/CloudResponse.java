/*
 * Reads a server reply JSON object into request, code and an optional description. A missing
 * request or code is only printed, and leaves those fields null.
 */
package com.mx.garralia.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudResponse
{

    public CloudResponse(JSONObject jsonobject)
    {
        // Defaults to the empty string, so callers and toString get text when the reply has no
        // description key.
        mDescription = "";
        try
        {
            request = jsonobject.getString("request");
            code = jsonobject.getString("code");
            if(jsonobject.has("description"))
                mDescription = jsonobject.getString("description");
            return;
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("code=")).append(code.toString()).append("request=").append(request).append(",mDescription=").append(mDescription).toString();
    }

    public String request;
    public String code;
    public String mDescription;
}
