/*
 * Parses a JSON string into public user id, hash key and max-auth fields, and only prints any
 * parse failure.
 */
package com.mx.garralia.cloud;

import org.json.JSONObject;

public final class CloudCredentials
{

    public CloudCredentials(String s)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            userId = jsonobject.getString("UserID");
            hashKey = jsonobject.getString("HashKey");
            // Keys are read in order, so if a later key is missing, the earlier fields stay set
            // and the rest stay null.
            maxAuth = jsonobject.getString("Maxauth");
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public String hashKey;
    public String maxAuth;
    public String userId;
}
