/*
 * Keeps a single WebSocket connection to the push server and turns its frames into app actions. On
 * open it sends a ClientBinding message built from the current account, or from stored
 * credentials, and starts a heartbeat thread; unbind, onClose and onError clear the registered and
 * bound flags and quit that thread. Incoming frames are dispatched by protocol, and SyncMessage
 * frames further by app_id: storage changes and device-management updates are rebroadcast, while
 * user and device sends are counted to build a summary that is broadcast in the foreground or
 * shown as a notification otherwise. dsnd counters live in fields and are mirrored to default
 * SharedPreferences so they can be rebuilt after a restart.
 */
package com.mx.garralia.cloud.push;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.melberio.AccountConfig;
import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.CloudCredentials;
import com.mx.garralia.cloud.CloudDeviceManager;
import com.mx.garralia.cloud.CloudResponse;
import com.mx.garralia.cloud.DsndMessage;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.cloud.MxFileTransfer;
import com.mx.garralia.cloud.MxService;
import com.mx.garralia.tablet.R;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.BroadcastManager;
import com.mx.trace.ExceptionHandler;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云服务推送消息客户端
 */
public final class PushClient extends WebSocketClient {
    /**
     * Shared instance created lazily by getInstance; every later caller gets this same object.
     */
    private static PushClient instance = null;

    /** 推送服务器地址 */
    public static String serverUrl = "wss://push-s.example";
    /**
     * Context from the first getInstance call; later calls never replace it. It is used for string
     * resources, preferences, sounds, notifications and starting MxService.
     */
    public Context context;

    /** 是否已经成功绑定推送服务 */
    private boolean registered;

    /** 是否已经绑定推送服务 */
    private boolean bound;

    /**
     * Created anew on each successful onOpen and quit by unbind, onClose and onError, so each open
     * connection has its own heartbeat looper.
     */
    private HandlerThread heartbeatThread;
    /** 心跳间隔时间(s) */
    private int heartbeatInterval = 600;

    /** 绑定推送服务的状态数据 */
    private CloudCredentials bindInfo;

    /**
     * In-memory copy of the dsnd message list, shaped as {"body": [raw message JSON strings]} and
     * saved to preferences under "dsnd" after each background dsnd message. A fresh object has no
     * "body" key, which onMessage uses to detect that state must be restored from preferences.
     */
    private JSONObject dsndBody = new JSONObject();
    /**
     * Number of dsnd messages so far that all share firstKey as their type; becomes -1 once a
     * different type arrives and stays -1 until the state is reset. Example: types text, text,
     * image give 1, 2, then -1.
     */
    private int firstKeyCount = 0;
    /**
     * Same counting as firstKeyCount, but over the sending device id held in secondKey.
     */
    private int secondKeyCount = 0;
    /**
     * Type of the first dsnd message since the last reset; the empty string means none has been
     * seen yet.
     */
    private String firstKey = "";
    /**
     * Sending device id of the first dsnd message since the last reset; empty until one is seen.
     */
    private String secondKey = "";

    /**
     * serverUrl is read only here, so changing it after the instance exists does not move this
     * connection. Draft_6455 selects the standard WebSocket protocol handshake.
     */
    private PushClient(Context context) {
        super(URI.create(serverUrl), new Draft_6455());
        this.context = context;
        this.registered = false;
    }

    /**
     * 单例模式获取对象
     */
    public static PushClient getInstance(Context context) {

        // The first call creates the client and registers the exception handler with its context;
        // later calls skip both steps.
        if (instance == null) {
            instance = new PushClient(context);
            ExceptionHandler.register(context);
        }

        return instance;
    }

    /**
     * 设置绑定信息
     */
    public void setBindInfo(CloudCredentials bindInfo) {
        // Fallback credentials used by onOpen, unbind and buildDeviceDescription when the account
        // manager reports an empty key or user id.
        this.bindInfo = bindInfo;
    }

    /**
     * 连接建立后绑定推送服务
     */
    @Override
    public void onOpen(ServerHandshake handshake) {

        String bindData;
        AccountManager.getInstance();
        // Both values are read from the account manager first; the pair is replaced together below
        // only when the hash key is empty, so the user id and token sent always come from the same
        // source.
        String userId = AccountManager.getCurrentUserId();
        AccountManager.getInstance();
        String hashKey = AccountManager.getHashKey();

        if (hashKey.equals("")) {
            if (bindInfo != null) {
                userId = bindInfo.userId;
                hashKey = bindInfo.hashKey;
            }
        }
        // buildBindMessage returns null when building the JSON fails, in which case nothing is
        // sent, bound stays unchanged and no heartbeat starts.
        bindData = buildBindMessage(userId, hashKey);
        if (bindData != null) {
            String bindLog = "bindData is : " + bindData + ",time=" + BrowserUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
            // Marked bound as soon as the request is sent; registered is only set once the server
            // replies (see onMessage).
            bound = true;

            send(bindData);

            // Each open starts its own HandlerThread; the handler gets this client and is kicked
            // off with an empty message 0, and the thread ends when a close, error or unbind calls
            // quit.
            heartbeatThread = new HandlerThread("heartbeat");
            heartbeatThread.start();
            HeartbeatHandler hanlder = new HeartbeatHandler(this, heartbeatThread.getLooper());
            hanlder.sendEmptyMessage(0);
        }

    }

    /**
     * 取消绑定
     */
    public void unbind() {
        String unbindData;

        AccountManager.getInstance();
        // Unbinding reuses the ClientBinding format with user id "0" and the maxauth token as
        // auth, falling back to bindInfo.maxAuth when the account manager has none.
        String maxauth = AccountManager.getMaxauth();
        if (maxauth.equals("")) {
            if (bindInfo != null) {
                maxauth = bindInfo.maxAuth;
            }
        }
        unbindData = buildBindMessage("0", maxauth);
        if (unbindData != null) {
            send(unbindData);
        }
        // Flags are cleared and the heartbeat thread stopped whether or not an unbind message
        // could be built and sent.
        registered = false;
        bound = false;

        if (heartbeatThread != null) {
            heartbeatThread.quit();
        }

    }

    /**
     * 处理收到的推送消息
     */
    @Override
    public void onMessage(String message) {


        // Any received frame marks the client as registered and bound; a ResultNotify frame below
        // may then set registered back to false.
        this.registered = true;
        bound = true;

        if (!TextUtils.isEmpty(message)) {
            JSONObject json;
            try {
                if (!TextUtils.isEmpty(message)) {
                    json = new JSONObject(message);
                    // Frames without both a "protocol" and a "data" key are ignored; a frame that
                    // is not valid JSON ends in the outer JSONException handler.
                    if (json.has("protocol") && json.has("data")) {
                        // 以下是每种action对应的结果数据，请使用相应的解析类来解析数据
                        JSONObject data = json.getJSONObject("data");

                        // 绑定状态结果数据:
                        // 绑定成功:{code:0} 绑定失败:{code:非0}
                        String protocol = json.getString("protocol");
                        // registered becomes true only when the response code equals 0; any other
                        // code marks the binding as failed.
                        if ("ResultNotify".equals(protocol)) {
                            CloudResponse cr = new CloudResponse(data);
                            if (cr.code.equals(0)) {
                                this.registered = true;
                            } else {
                                this.registered = false;
                            }
                        } else if ("HeartBeatInterval".equals(protocol)) {// 心跳
                            if (data.has("interval")) {
                                // The server-supplied interval replaces the default and is echoed
                                // back by buildHeartBeatMessage and returned by
                                // getHeartBeatInterval.
                                heartbeatInterval = data.getInt("interval");
                            }
                        } else if ("BroadcastMessage".equals(protocol)) {// 广播消息
                            if (data != null) {
                                try {
                                    data.getString("client_id");
                                    data.getString("message");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("SyncMessage".equals(protocol)) {// 单播消息
                            if (data != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("pushMes:  ");
                                sb.append("\n");
                                sb.append(data.toString());

                                try {
                                    // getString throws when a key is missing, so a SyncMessage
                                    // without user_id or app_id stops at the JSONException handler
                                    // and nothing is dispatched.
                                    data.getString("user_id");
                                    String appId = data.getString("app_id");

                                    if (!TextUtils.isEmpty(appId)) {
                                        // The storage_changed check runs before any app_id
                                        // comparison, so for every app_id the "message" field must
                                        // be a JSON object with an "action" key, otherwise the
                                        // JSONException handler ends processing of this frame.
                                        if (new JSONObject(data.getString("message")).getString("action")
                                                .equals("storage_changed")) {
                                            Intent intent = new Intent("com.mx.garralia.cloud.storage");
                                            intent.putExtra("storage_changed", data.toString());
                                            BroadcastManager.getInstance().broadcast(intent);
                                        } else if ("usnd".equals(appId)) {
                                            // usnd: 按用户id缓存，key=用户id，value是一个hashmap，
                                            // 其key为发送消息类型，value为链接地址list

                                            BrowserUtils.playSound(context, R.raw.sound_receive_push);

                                            StringBuilder usndBuilder = new StringBuilder();
                                            usndBuilder.append("usnd");
                                            usndBuilder.append(" = ");
                                            usndBuilder.append(data.toString());

                                            JSONObject msg = null;
                                            // The usnd payload is itself a JSON string inside
                                            // data.message, holding type, nickname, message and
                                            // link.
                                            msg = new JSONObject(data.getString("message"));

                                            // 实际发送消息的要素
                                            String sendType = msg.getString("type");
                                            String sendID = msg.getString("nickname");
                                            String sendMessage = msg.getString("message");

                                            String linkUrl = msg.getString("link");

                                            String moreLinkUrl = "";

                                            // 区分国内国外，中文用maxzh
                                            String langTag = AppConfig.getInstance().getCountry();
                                            // The language suffix is appended directly to the
                                            // link: with country "CN" a link ending in "lang="
                                            // becomes "lang=maxzh"; any country without "CN" gets
                                            // "maxen".
                                            if (langTag.contains("CN")) {
                                                langTag = "maxzh";
                                                moreLinkUrl = linkUrl + langTag;

                                            } else {
                                                langTag = "maxen";
                                                moreLinkUrl = linkUrl + langTag;

                                            }

                                            String LINK_FRUG = "--link=";
                                            String taggedLinkUrl = LINK_FRUG + moreLinkUrl;

                                            String pushStr = "";

                                            // A non-empty note is prefixed with the postscript
                                            // resource text; an empty note leaves pushStr empty.
                                            if (sendMessage.length() > 0) {
                                                // 有附言时加上附言前缀
                                                pushStr = context.getString(R.string.usnd_message_postscript) + sendMessage;
                                            } else {
                                                pushStr = sendMessage;
                                            }

                                            // 先判断该userID是否已有缓存
                                            if (!FileTypes.fileCache.containsKey(sendID)) {// 没有该用户id

                                                // 没有key时，创建一个新的hashmap

                                                HashMap<String, ArrayList<String>> sendTypeFileCache = new HashMap<String, ArrayList<String>>();

                                                ArrayList<String> linkList = new ArrayList<String>();

                                                linkList.add(moreLinkUrl);

                                                // 加入纪录缓存

                                                sendTypeFileCache.put(sendType, linkList);

                                                FileTypes.fileCache.put(sendID, sendTypeFileCache);

                                            } else {// 已经包含该用户发送

                                                // 获取该用户存的以类型发送的缓存hashmap

                                                HashMap<String, ArrayList<String>> sendTypeFileCache = FileTypes.fileCache.get(sendID);

                                                // 没有以该类型发送的文件
                                                if (!sendTypeFileCache.containsKey(sendType)) {

                                                    // 没有key时，创建一个新的

                                                    ArrayList<String> linkList = new ArrayList<String>();

                                                    linkList.add(moreLinkUrl);

                                                    sendTypeFileCache.put(sendType, linkList);

                                                } else {

                                                    // 如果有该类型,那就获取该list对象，添加该元素

                                                    ArrayList<String> linkList = sendTypeFileCache.get(sendType);

                                                    linkList.add(moreLinkUrl);

                                                    // 刷新到缓存

                                                    sendTypeFileCache.put(sendType, linkList);

                                                }

                                                // 把以用户id和类型存的hashmap放回缓存

                                                FileTypes.fileCache.put(sendID, sendTypeFileCache);

                                                StringBuilder typeCounterBilder = new StringBuilder();
                                                typeCounterBilder.append("typeCounter=");
                                                typeCounterBilder.append(sendTypeFileCache.toString());
                                            }

                                            // The summary depends on how many distinct types this
                                            // sender has used. Example: two "image" sends give one
                                            // key with a list of size 2, so the image text with
                                            // count 2; a later "text" send makes two keys and the
                                            // multi-content text is used instead.
                                            HashMap<String, ArrayList<String>> usersFileTypesCachaes = FileTypes.fileCache.get(sendID);
                                            Set<String> keys = usersFileTypesCachaes.keySet();
                                            Iterator<String> its = keys.iterator();
                                            String content = context.getString(R.string.usnd_message, sendID) + "  ";
                                            String usnd_content;
                                            if (usersFileTypesCachaes.size() == 1) {// hashmap里只有一个类型
                                                String fileTypes = its.next();// 获取第一个key
                                                // 获取该类型的用户上传数量
                                                ArrayList<String> usndFiles = usersFileTypesCachaes.get(fileTypes);
                                                int couterFile = usndFiles.size();// 该用户以该类型发送的消息数量
                                                usnd_content = content + buildContentDescription(couterFile, fileTypes, "usnd");

                                            } else {
                                                // Passing -1 selects the multi-content string;
                                                // buildContentDescription checks -1 before touching
                                                // the type, so the null type is never dereferenced.
                                                usnd_content = content + buildContentDescription(-1, null, "usnd");
                                            }

                                            StringBuilder contentString = new StringBuilder();
                                            contentString.append("content");
                                            contentString.append("-------");
                                            contentString.append(usnd_content);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("content", usnd_content);
                                            bundle.putString("userId", sendID);
                                            bundle.putString("postscript", pushStr);
                                            // In the foreground the bundle is broadcast for the UI
                                            // to handle; otherwise FileTypes shows a system
                                            // notification from the same bundle.
                                            if (BrowserUtils.isAppForeground(context, context.getPackageName())) {
                                                Intent intent = new Intent("com.mx.garralia.cloud.usnd");
                                                intent.putExtra("usnd", bundle);
                                                BroadcastManager.getInstance().broadcast(intent);
                                            } else {
                                                FileTypes.showNotification(context, bundle);
                                            }

                                        } else if ("dmgt".equals(appId)) {
                                            // dmgt: 前台时广播，否则通知CloudDeviceManager

                                            if (BrowserUtils.isAppForeground(context, context.getPackageName())) {
                                                Intent intent = new Intent("com.mx.garralia.cloud.dmgt");
                                                intent.putExtra("dmgt", data.toString());
                                                BroadcastManager.getInstance().broadcast(intent);
                                            } else {
                                                // In the background the app's configuration may not
                                                // be set up, so it is initialised before asking
                                                // CloudDeviceManager to refresh device information.
                                                if (AppConfig.getInstance().isDetached()) {
                                                    AppConfig.getInstance().init(context);
                                                }
                                                CloudDeviceManager.getInstance(context).refreshDeviceInfo();
                                            }

                                        } else if ("dsnd".equals(appId)) {
                                            // dsnd: 前台时广播，否则统计数据并显示通知

                                            BrowserUtils.playSound(context.getApplicationContext(), R.raw.sound_receive_push);

                                            if (BrowserUtils.isAppForeground(context, context.getPackageName())) {
                                                Intent intent = new Intent("com.mx.garralia.cloud.dsnd");
                                                intent.putExtra("dsnd", data.toString());
                                                BroadcastManager.getInstance().broadcast(intent);
                                            } else {
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                                                String dsnd = prefs.getString("dsnd", "");
                                                String msgBody = data.toString();
                                                // An empty stored list means the dsnd history has
                                                // been cleared, so the in-memory list and both
                                                // counters are reset before counting this message.
                                                if (dsnd.equals("")) {
                                                    dsndBody = new JSONObject();
                                                    JSONArray japArray = new JSONArray();
                                                    dsndBody.put("body", japArray);
                                                    firstKeyCount = 0;
                                                    secondKeyCount = 0;
                                                    firstKey = "";
                                                    secondKey = "";
                                                } else if (!dsndBody.has("body")) {
                                                    // 进程重启后从存储中恢复已缓存的消息和统计
                                                    dsndBody = new JSONObject(dsnd);
                                                    JSONArray storedList = dsndBody.optJSONArray("body");
                                                    for (int i = 0; storedList != null && i < storedList.length(); i++) {
                                                        DsndMessage storedM = new DsndMessage(storedList.getString(i));
                                                        if (firstKey.equals("")) {
                                                            firstKey = storedM.mType;
                                                        }
                                                        if (secondKey.equals("")) {
                                                            secondKey = storedM.mFromDevice;
                                                        }
                                                        if (firstKeyCount != -1 && firstKey.equals(storedM.mType)) {
                                                            firstKeyCount++;
                                                        } else {
                                                            firstKeyCount = -1;
                                                        }
                                                        if (secondKeyCount != -1 && secondKey.equals(storedM.mFromDevice)) {
                                                            secondKeyCount++;
                                                        } else {
                                                            secondKeyCount = -1;
                                                        }
                                                    }
                                                }

                                                // Counting the new message: the first message fixes
                                                // the keys, each matching message increments a
                                                // counter, and one mismatch sets it to -1
                                                // permanently. Example: devices A, A, B give
                                                // secondKeyCount 1, 2, then -1.
                                                DsndMessage dsndM = new DsndMessage(msgBody);

                                                if (firstKey.equals("")) {
                                                    firstKey = dsndM.mType;
                                                }
                                                if (secondKey.equals("")) {
                                                    secondKey = dsndM.mFromDevice;
                                                }
                                                if (firstKeyCount != -1 && firstKey.equals(dsndM.mType)) {
                                                    firstKeyCount++;
                                                } else {
                                                    firstKeyCount = -1;
                                                }

                                                if (secondKeyCount != -1 && secondKey.equals(dsndM.mFromDevice)) {
                                                    secondKeyCount++;
                                                } else {
                                                    secondKeyCount = -1;
                                                }

                                                StringBuilder mBodyBuilder = new StringBuilder();
                                                mBodyBuilder.append("mBody=");
                                                mBodyBuilder.append(dsndBody);

                                                JSONArray dsndList = new JSONArray();
                                                if (dsndBody.has("body")) {
                                                    dsndList = dsndBody.getJSONArray("body");
                                                }
                                                // The raw message string is appended to the list and
                                                // the whole list written back with commit, which
                                                // saves synchronously so a restart sees this
                                                // message.
                                                dsndList.put(msgBody);
                                                dsndBody.put("body", dsndList);

                                                prefs.edit().putString("dsnd", dsndBody.toString()).commit();

                                                int first = firstKeyCount;
                                                // The text combines a per-type count (or the
                                                // multi-content text when firstKeyCount is -1) with
                                                // a one-device or multi-device phrase from
                                                // buildDeviceDescription.
                                                String dsndContent = buildContentDescription(first, firstKey, "dsnd");
                                                StringBuilder contentBuilder = new StringBuilder();
                                                contentBuilder.append(dsndContent);
                                                contentBuilder.append(buildDeviceDescription(secondKeyCount, secondKey));

                                                StringBuilder jsonBodyLogBuilder = new StringBuilder();
                                                jsonBodyLogBuilder.append("JsonBody=");
                                                jsonBodyLogBuilder.append(dsndBody.toString());

                                                NotificationManager mgr = (NotificationManager) context
                                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                                Notification notification = new Notification(R.drawable.icon, context
                                                        .getText(R.string.app_name), System.currentTimeMillis());
                                                Intent notify_intent = new Intent(context, MxBrowserActivity.class);
                                                notify_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                notify_intent.setAction("com.mx.garralia.cloud.dsnd");
                                                // Tapping the notification opens MxBrowserActivity
                                                // in a new task with the dsnd action, so the
                                                // activity can tell it was started from this
                                                // notification.
                                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notify_intent, 0);
                                                notification.setLatestEventInfo(context, context.getText(R.string.app_name),
                                                        contentBuilder.toString(), pendingIntent);
                                                // The id is always R.string.app_name, so each new
                                                // dsnd message replaces the previous notification
                                                // with an updated summary instead of stacking a new
                                                // one.
                                                mgr.notify(R.string.app_name, notification);
                                                MxFileTransfer.getInstance().lastUserId = true;
                                            }

                                        } else if ("tbsc".equals(appId)) {

                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接关闭
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The heartbeat thread is quit here so that a closed connection stops sending heartbeats;
        // a later onOpen creates a new thread.
        registered = false;
        bound = false;

        if (heartbeatThread != null) {
            heartbeatThread.quit();
        }
    }

    /**
     * 连接出错
     */
    @Override
    public void onError(Exception e) {
        String errorLog = "onError " + e.getMessage();
        e.printStackTrace();

        // When the network is still available, MxService is started after an error.
        if (BrowserUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, MxService.class);
            context.startService(intent);
        }

        registered = false;
        bound = false;

        if (heartbeatThread != null) {
            heartbeatThread.quit();
        }
    }

    /**
     * 构造bind数据
     */
    private static String buildBindMessage(String userId, String auth) {
        // Builds {"protocol":"ClientBinding","version":2,"data":{...}} where data carries the
        // device ids and a one-element client_list; any exception is caught and null returned,
        // which callers treat as nothing to send.
        String bindData = null;
        JSONObject bindJSON;
        try {
            bindJSON = new JSONObject();
            bindJSON.put("protocol", "ClientBinding");
            bindJSON.put("version", 2);

            // 以下是每种action对应的数据，请使用相应的数据类来组装数据
            JSONObject data = new JSONObject();
            data.put("_imei", AppConfig.deviceId);
            data.put("device_id", FileTypes.buildUserKey());

            // bind
            JSONArray client_list = new JSONArray();
            JSONObject client = new JSONObject();
            client.put("user_id", userId);
            client.put("auth_token", auth);
            // The app_list declares the five app ids this client subscribes to; onMessage handles
            // dsnd, dmgt and usnd, and matches tbsc without acting on it.
            JSONArray app_list = new JSONArray();
            app_list.put("dsnd");
            app_list.put("dmgt");
            app_list.put("tbsc");
            app_list.put("disk");
            app_list.put("usnd");
            client.put("app_list", app_list);
            // Appending the process id makes the client id differ per process on the same device,
            // e.g. device id "abc" and pid 1234 give "abc1234".
            client.put("client_id", AppConfig.deviceId + android.os.Process.myPid());// 保证同一设备的client_id不同
            client.put("client_type", AccountConfig.clientType);
            // Language and country are joined with an underscore, for example "zh" and "CN" become
            // "zh_CN".
            client.put("client_language", new StringBuffer().append(AppConfig.language).append("_")
                    .append(AppConfig.country).toString());
            client.put("client_version", AppConfig.versionName);
            client.put("client_pn", AppConfig.channelId);
            client.put("client_location", "Beijing");
            client_list.put(client);

            data.put("client_list", client_list);

            bindJSON.put("data", data);

            bindData = bindJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bindData;
    }

    /**
     * 心跳数据
     */
    public String buildHeartBeatMessage() {
        // Produces
        // {"protocol":"HeartBeat","version":2,"data":{"interval":"<seconds>","echo":true}}, with
        // the interval sent as a string; returns null if JSON building fails.
        String heartBeatData = null;
        JSONObject heartBeatJSON;
        try {
            heartBeatJSON = new JSONObject();
            heartBeatJSON.put("protocol", "HeartBeat");
            heartBeatJSON.put("version", 2);

            JSONObject data = new JSONObject();
            data.put("interval", "" + heartbeatInterval);
            data.put("echo", true);

            heartBeatJSON.put("data", data);
            heartBeatData = heartBeatJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return heartBeatData;
    }

    /**
     * Current heartbeat interval in seconds: 600 until a HeartBeatInterval frame replaces it.
     */
    public int getHeartBeatInterval() {
        return heartbeatInterval;
    }

    /**
     * 发送设备的通知描述
     */
    private String buildDeviceDescription(int secondKeyCount2, String secondKey2) {
        String deviceStr = "";
        // A count of -1 means the messages came from more than one device, so the generic
        // multi-device text is used without looking up a name.
        if (secondKeyCount2 == -1) {
            deviceStr = context.getString(R.string.dsnd_message_multi_device);
        } else {
            String deviceName;
            try {
                AccountManager.getInstance();
                String userId = AccountManager.getCurrentUserId();
                // The bound user id is used only when the account manager returns an empty,
                // non-null id; its preferences hold the device list used to resolve the name.
                if (userId != null && userId.equals("")) {
                    if (bindInfo != null) {
                        userId = bindInfo.userId;
                    }
                }
                SharedPreferences userPrefs = FileTypes.getPrefs(context, userId);
                deviceName = FileTypes.resolveDeviceName(secondKey2,
                        userPrefs.getString("pref_device_info", ""));
            } catch (JSONException e) {
                e.printStackTrace();
                deviceName = secondKey2;
            }

            // If no readable name was found, either because the lookup returned the id unchanged
            // or because the JSON failed, the unknown-device text is shown instead of a raw id.
            if (deviceName.equals(secondKey2)) {
                deviceName = context.getString(R.string.dsnd_message_unknown_device);
            }
            deviceStr = context.getString(R.string.dsnd_message_one_device, deviceName);
        }

        return deviceStr;
    }

    /**
     * 按类型生成消息数量的通知描述
     */
    private String buildContentDescription(int couterLink, String linkTypeStr, String fromPush) {
        // Chooses a format by source and type and inserts the count: -1 always picks the
        // multi-content text, and a type outside the listed ones returns the empty string. usnd
        // additionally accepts "file".
        String linkCounterStr = "";
        if ("dsnd".equals(fromPush)) {
            if (couterLink == -1) {
                linkCounterStr = context.getString(R.string.dsnd_message_multi_content);
            } else if (linkTypeStr.equals("text")) {
                linkCounterStr = context.getString(R.string.dsnd_message_text_content, couterLink);
            } else if (linkTypeStr.equals("image")) {
                linkCounterStr = context.getString(R.string.dsnd_message_img_content, couterLink);
            } else if (linkTypeStr.equals("link")) {
                linkCounterStr = context.getString(R.string.dsnd_message_link_content, couterLink);
            }
        } else if ("usnd".equals(fromPush)) {
            if (couterLink == -1) {
                linkCounterStr = context.getString(R.string.usnd_message_multi_content);
            } else if (linkTypeStr.equals("text")) {
                linkCounterStr = context.getString(R.string.usnd_message_text_content, couterLink);
            } else if (linkTypeStr.equals("image")) {
                linkCounterStr = context.getString(R.string.usnd_message_img_content, couterLink);
            } else if (linkTypeStr.equals("link")) {
                linkCounterStr = context.getString(R.string.usnd_message_link_content, couterLink);
            } else if (linkTypeStr.equals("file")) {
                linkCounterStr = context.getString(R.string.usnd_message_file_content, couterLink);
            }
        }

        return linkCounterStr;
    }

}
