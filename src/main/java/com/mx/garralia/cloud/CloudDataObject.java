/*
 * Holds the routing fields shared by transfer messages: destination and source device ids, data
 * type and the sender's screen name. Subclasses reach them directly through the protected fields.
 */
package com.mx.garralia.cloud;

class CloudDataObject {

    protected String  destDeviceId; // 目的终端ID
    protected String  type; // 传输数据类型类型
    protected String  fromDeviceId; // 来源终端ID
    protected String  screenName; // 来源终端screenName;

    public CloudDataObject(String destDeviceId, String type, String fromDeviceId, String screenName) {
        super();
        this.destDeviceId = destDeviceId;
        this.type = type;
        this.fromDeviceId = fromDeviceId;
        this.screenName = screenName;
    }

    /**
     * 强制转换向CloudDataObject
     */
    public static CloudDataObject cast(Object object) {
        // Returns null both for null input and for any object that is not a CloudDataObject, so
        // callers test for null instead of catching ClassCastException.
        return object != null && object instanceof CloudDataObject ? (CloudDataObject) object : null;
    }

    @Override
    public String toString() {
        return "DataObject [mDestDeviceId=" + destDeviceId + ", mType=" + type
                + ", mFromDeviceId=" + fromDeviceId
                + ", mScreenName=" + screenName + "]";
    }
}
