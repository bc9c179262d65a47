/*
 * Parses a push message JSON string into public fields. The user id comes from the outer object.
 * The message value is parsed again as its own object, for the path, action, type, sender device,
 * screen name and pending count.
 */
package com.mx.garralia.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DsndMessage
{

    public DsndMessage(String s)
        throws JSONException
    {
        // appId is the same fixed value for every instance and is set before parsing.
        appId = "dsnd";
        JSONObject jsonobject = new JSONObject(s);
        mUserId = jsonobject.getString("user_id");
        // The message value is read as text and then parsed on its own.
        JSONObject message = new JSONObject(jsonobject.getString("message"));
        mPath = message.getString("path");
        mAction = message.getString("action");
        mType = message.getString("type");
        mFromDevice = message.getString("from_device");
        // screen_name is optional and becomes an empty string when absent. The other inner keys
        // are required, and a missing one throws JSONException.
        mScreenName = message.optString("screen_name");
        mPending = message.getInt("pending");
    }

    @Override
    public String toString()
    {
        return (new StringBuilder("DSNDObject [mUserId=")).append(mUserId).append(", mPath=").append(mPath).append(", mType=").append(mType).append(", mFromDevice=").append(mFromDevice).append(", mAction=").append(mAction).append(", mAppId=").append(appId).append(", mScreenName=").append(mScreenName).append(", mPending=").append(mPending).append("]").toString();
    }

    private static final String TAG = DsndMessage.class.getSimpleName();
    public String appId;
    public String mAction;
    public String mFromDevice;
    public int mPending;
    public String mPath;
    public String mScreenName;
    public String mType;
    public String mUserId;

}
