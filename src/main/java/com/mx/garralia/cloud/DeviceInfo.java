/*
 * Describes one bound device parsed from a JSON string. An online flag supplied by the caller
 * picks an online or offline icon for the device type. Equality and hash code depend only on
 * deviceId, so two parses of the same device are equal. Sorting puts online devices first and then
 * higher login counts first. FileTypes.resolveDeviceName builds these to look up device names.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.tablet.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo
    implements Comparable
{

    /**
     * The no-argument constructor leaves every field null, zero or false.
     */
    public DeviceInfo()
    {
    }

    /**
     * Every key is read with getString, so any missing key throws JSONException and no object is
     * produced.
     */
    public DeviceInfo(String s, boolean flag)
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject(s);
        deviceName = jsonobject.getString("device_name");
        resolution = jsonobject.getString("device_resolution");
        lastLoginTime = jsonobject.getString("last_login_time");
        deviceType = jsonobject.getString("device_type");
        bindTime = jsonobject.getString("bind_time");
        deviceId = jsonobject.getString("device_id");
        language = jsonobject.getString("language");
        loginCount = jsonobject.getString("login_count");
        osVersion = jsonobject.getString("os_version");
        deviceIp = jsonobject.getString("device_ip");
        clientVersion = jsonobject.getString("client_version");
        online = flag;
        // Each of five type strings has its own icon in each state; any other type string falls
        // back to the iOS phone icon of the same state.
        if(online)
        {
            if("pc/windows".equals(deviceType))
                iconRes = R.drawable.device_data_send_icon_pc_windows_online;
            else
            if("pc/mac".equals(deviceType))
                iconRes = R.drawable.device_data_send_icon_pc_mac_online;
            else
            if("pad/android".equals(deviceType))
                iconRes = R.drawable.device_data_send_icon_pad_android_online;
            else
            if("pad/ipad".equals(deviceType))
                iconRes = R.drawable.device_data_send_icon_pad_ios_online;
            else
            if("phone/android".equals(deviceType))
                iconRes = R.drawable.device_data_send_icon_phone_android_online;
            else
                iconRes = R.drawable.device_data_send_icon_phone_ios_online;
        } else
        if("pc/windows".equals(deviceType))
            iconRes = R.drawable.device_data_send_icon_pc_windows_offline;
        else
        if("pc/mac".equals(deviceType))
            iconRes = R.drawable.device_data_send_icon_pc_mac_offline;
        else
        if("pad/android".equals(deviceType))
            iconRes = R.drawable.device_data_send_icon_pad_android_offline;
        else
        if("pad/ipad".equals(deviceType))
            iconRes = R.drawable.device_data_send_icon_pad_ios_offline;
        else
        if("phone/android".equals(deviceType))
            iconRes = R.drawable.device_data_send_icon_phone_android_offline;
        else
            iconRes = R.drawable.device_data_send_icon_phone_ios_offline;
    }

    @Override
    public final int hashCode()
    {
        // Matches equals: a null id hashes to 31, otherwise the result is the id hash plus 31.
        int i = 0;
        if(deviceId != null)
            i = deviceId.hashCode();
        return i + 31;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if(this != obj)
        {
            // Two null ids count as equal, and a null id never equals a non-null one.
            if(obj == null)
                flag = false;
            else
            if(getClass() != obj.getClass())
                flag = false;
            else
            if(deviceId == null)
            {
                if(((DeviceInfo)obj).deviceId != null)
                    flag = false;
            } else
            if(!deviceId.equals(((DeviceInfo)obj).deviceId))
                flag = false;
        }
        return flag;
    }

    // Online devices first, then by login count, highest first.
    @Override
    public final int compareTo(Object obj)
    {
        // The result starts at 1, so when the online flags differ, the offline device sorts after
        // the online one.
        int i = 1;
        DeviceInfo deviceinfo = (DeviceInfo)obj;
        if(online != deviceinfo.online)
        {
            if(online)
                i = -1;
        } else
        {
            // loginCount must hold a decimal integer, or parseInt throws NumberFormatException.
            // Example: counts 7 against 3 give -1 for the 7, which places it first.
            int other = Integer.parseInt(deviceinfo.loginCount);
            int mine = Integer.parseInt(loginCount);
            if(other < mine)
                i = -1;
            else
            if(other == mine)
                i = 0;
        }
        return i;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("DeviceObject [mDeviceName=")).append(deviceName).append(", mDeviceResolution=").append(resolution).append(", mLastLoginTime=").append(lastLoginTime).append(", mDeviceType=").append(deviceType).append(", mBindTime=").append(bindTime).append(", mDeviceId=").append(deviceId).append(", mLanguage=").append(language).append(", mLoginCount=").append(loginCount).append(", mOsVersion=").append(osVersion).append(", mDeviceIp=").append(deviceIp).append(", mClientVersion=").append(clientVersion).append(", mDeviceOnline=").append(online).append("]").toString();
    }

    public String bindTime;
    public String clientVersion;
    public String deviceId;
    public String deviceIp;
    public String deviceName;
    public String deviceType;
    /**
     * Drawable resource id chosen in the parsing constructor; it stays zero for the no-argument
     * constructor.
     */
    public int iconRes;
    public String language;
    public String lastLoginTime;
    public String loginCount;
    public String osVersion;
    /**
     * Comes from the constructor flag, not from the JSON.
     */
    public boolean online;
    public String resolution;
}
