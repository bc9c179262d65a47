/*
 * Lets the user send one item, an image, link or text passed in the launching intent's extras,
 * either to a cloud device or to contacts chosen by phone number or e-mail. onCreateMxActivity
 * stores the extras, registers for the device-list finish broadcast, starts a device refresh and
 * may schedule a contact sync. setupUI builds a device tab and a contact tab, and onReceiveAction
 * rebuilds the device list when that broadcast arrives. Contacts are cached as a JSON string in
 * per-user preferences: requestContacts writes it and loadContacts reads it. Sending to contacts
 * goes through MxFileTransfer as a local file path, a downloaded file or raw bytes, and then the
 * activity finishes.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountConfig;
import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.baseui.MxCloudListView;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.download.FileNameHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.net.HttpRequest;
import com.mx.garralia.net.HttpResponse;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.TaskScheduler;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionReceiver so the finish broadcast registered in onCreateMxActivity is delivered
 * to onReceiveAction.
 */
public class MxCloudSendActivity extends MxActivity implements ActionReceiver
{
    static final String TAG = MxCloudSendActivity.class.getSimpleName();
    
    /**
     * Shared by every instance. It starts true, resetContactsSync sets it back to true, and
     * requestContacts clears it only when the preferences commit succeeds. syncContacts schedules
     * work only while it is true.
     */
    static boolean contactsSyncNeeded = true;

    /**
     * Endpoint that requestContacts posts its JSON request to.
     */
    public static String contactsUrl = "https://contacts-u.example/v1/contacts/sendfile/get";

    /**
     * Fallback index into the country arrays when no country has been saved: 0 when the language
     * is "zh", otherwise 1. It is computed once, when the class is initialised.
     */
    static final int defaultCountryIndex = AppConfig.language.equals("zh") ? 0 : 1;
    
    /**
     * "image" selects the file-based send paths in sendToContacts and "link" gives
     * buildSafeFileName the .murl suffix. Any other value is sent as text bytes.
     */
    String dataType;
    
    String dataContent;
    
    boolean readFromCache;
    
    String currentUrl;

    String remoteDir;

    DeviceListAdapter deviceAdapter;
    
    CloudAutoCompleteTextView inputContactView;
    
    ContactListAdapter contactListAdapter;

    EditText messageEditText;

    @Override
    protected void setupUI()
    {
        // Hosts the two tab views, which are attached near the end of this method.
        CloudSendPanel mCloudSendPanel = new CloudSendPanel(this, this);

        // DeviceList TabView
        deviceAdapter = new DeviceListAdapter(this, this);
        ArrayList<DeviceInfo> devices = CloudDeviceManager.getInstance(this).getDeviceList();
        // refreshDeviceList puts the cloud-disk entry first, so after this call the adapter holds
        // at least that one entry.
        refreshDeviceList(devices);
        
        // 当只有一个云盘的设备的时候，弹出来的是“正在加载”云设备，来进行提示。等加载完，才移掉那条数据
        if (deviceAdapter.getCount() == 1)
        {
            AccountManager manager = AccountManager.getInstance();
            // The loading placeholder is shown only to a signed-in user, and the next
            // refreshDeviceList call clears it.
            if (!manager.isCurrentUserAnonymous())
    	    {
                DeviceInfo info = new DeviceInfo();
                info.deviceType = "device/load";
                info.deviceName = getString(R.string.dsnd_send_load_device_list);
                info.deviceId = "loading";
                deviceAdapter.add(info);
            }
        }
        
        View deviceTabView = null;
        if (deviceAdapter.getCount() == 0)
        {
            // Prompt layout with a title and a no-device message, with its cancel area hidden.
            deviceTabView = View.inflate(this, R.layout.cloud_tab_sync_prompt_dialog, null);
            ((TextView) deviceTabView.findViewById(R.id.title)).setText(R.string.dsnd_send_via_cloud);
            ((TextView) deviceTabView.findViewById(R.id.message)).setText(R.string.dsnd_no_device);
            deviceTabView.findViewById(R.id.cancle_container).setVisibility(View.GONE);            
        } else
        {
            deviceTabView = View.inflate(this, R.layout.cloud_device_list, null);
            ListView lv = (ListView) deviceTabView.findViewById(R.id.lvDeviceList);
            lv.setAdapter(deviceAdapter);
            // The list, the click listener and the cancel button all get this activity, so a click
            // can call back into sendImageToDevice or finish.
            lv.setOnItemClickListener(new DeviceItemClickListener(this));
            deviceTabView.findViewById(R.id.deviceBtnCancel).setOnClickListener(
                    new FinishOnClickListener(this));
        }

        // FriendList TabView
        View phoneListTabView = View.inflate(this, R.layout.cloud_friends_view, null);
        
        CloudAutoCompleteTextView inputContact = (CloudAutoCompleteTextView) phoneListTabView
                .findViewById(R.id.inputContact);
        // The send path reads the typed recipient from this view.
        this.inputContactView = inputContact; // save view to send function

        // Autocomplete suggestions come from the cached contact list, in the order loadContacts
        // returns it.
        ArrayList<ContactItem> oldContacts = loadContacts();
        String[] contacts = new String[oldContacts.size()];
        for (int i = 0; i < oldContacts.size(); ++i)
        {
        	String c = "item: " + oldContacts.get(i).account;
        	contacts[i] = oldContacts.get(i).account;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.cloud_friends_contact_tip_item, contacts);
        inputContact.setAdapter(adapter);
        inputContact.setDropDownBackgroundResource(R.drawable.list_bg);
        inputContact.setOnItemClickListener(new RecipientClickListener(this));
        MxCloudListView friendsListView = (MxCloudListView) phoneListTabView
                .findViewById(R.id.contactList);
        
        messageEditText = (EditText) phoneListTabView.findViewById(R.id.message);
        // The watcher is given this activity so it can react to the message length.
        messageEditText.addTextChangedListener(new MessageLengthWatcher(this));

        // The system contact picker button appears only on API level 14 or later when the source
        // type is "phone". Its result is handled in onActivityResult.
        if (AppConfig.sdkInt >= 14 && AppConfig.sourceType.equals("phone"))
        {
        	View selectContact = phoneListTabView.findViewById(R.id.selectContact);
        	selectContact.setVisibility(View.VISIBLE);
        	selectContact.setOnClickListener(new SelectContactClickListener(this));
        }

        // 发送按钮OnClickListener
        View sendBtn = phoneListTabView.findViewById(R.id.send);
        // Holds the chosen recipients, including those that onActivityResult adds from the picker.
        contactListAdapter = new ContactListAdapter(this);
        friendsListView.setAdapter(contactListAdapter);
        inputContact.addTextChangedListener(new RecipientTextWatcher(this));
        inputContact.setOnEditorActionListener(new RecipientEditorActionListener(this));
        sendBtn.setOnClickListener(new SendClickListener(this));
        phoneListTabView.findViewById(R.id.cancel).setOnClickListener(new FinishOnClickListener(this));
        
        TextView countryTextView = (TextView) phoneListTabView.findViewById(R.id.country_short);
        AccountManager manager = AccountManager.getInstance();
        SharedPreferences pref = FileTypes.getPrefs(this, manager.getCurrentUserId());
        // Uses the same per-user "country_tel_code_index" key as getCountryTelCode, so the label
        // and the prefixed dialling code stay in step.
        String country = getCountryShortName(pref.getInt("country_tel_code_index", defaultCountryIndex));
        countryTextView.setText(country);
        countryTextView.setOnClickListener(new CountryClickListener(this, countryTextView));

        mCloudSendPanel.setTabViews(deviceTabView, phoneListTabView);
        int width = this.getResources().getDimensionPixelSize(R.dimen.cloud_dialog_width);
        // The panel gets a fixed width and height from dimension resources.
        int height = this.getResources().getDimensionPixelSize(R.dimen.cloud_dialog_height);
        setContentView(mCloudSendPanel, new LinearLayout.LayoutParams(width, height));
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // The intent must carry extras, because the bundle is dereferenced without a null check.
        Bundle bundle = intent.getExtras();
        dataType = bundle.getString("cloud.data_type");
        dataContent = bundle.getString("cloud.data_content");
        readFromCache = bundle.getBoolean("cloud.read_from_cache");
        currentUrl = bundle.getString("current_url");

        // Pairs with onReceiveAction. refreshInBackground on the next line is what the broadcast
        // reports on.
        BroadcastManager.getInstance().register("com.mx.garralia.dmgt.finish", this);
        CloudDeviceManager.getInstance(this).refreshInBackground();
        AccountManager manager = AccountManager.getInstance();
        syncContacts(this, manager.getCurrentUserId());
    }

    @Override
    protected void initMainMenu(MenuPopup mainMenu)
    {
    }
    
    private String getCountryShortName(int index)
    {
        // The index is used as stored, so a saved value must lie within the resource array.
        return getResources().getStringArray(R.array.country_code_country_shorts)[index];
    }
    
    final String getCountryTelCode()
    {
    	// Reads the preference on every call, so a country changed with the country picker applies
    	// to the next formatted number.
    	AccountManager manager = AccountManager.getInstance();
    	SharedPreferences pref = FileTypes.getPrefs(this, manager.getCurrentUserId());
    	int index = pref.getInt("country_tel_code_index", defaultCountryIndex);
    	return getResources().getStringArray(R.array.country_code_country_tel_codes)[index];
    }
    
    /**
     * Makes the next syncContacts call schedule a fetch again.
     */
    public static void resetContactsSync()
    {
        contactsSyncNeeded = true;
    }

    public static void syncContacts(Context context, String userId)
    {
        // Does nothing once a sync has been stored. It also skips anonymous users and the
        // no-network case, and in those cases the flag stays true so a later call retries. The
        // anonymity check looks at the current user, not at userId.
        if (contactsSyncNeeded)
        {
            AccountManager manager = AccountManager.getInstance();
            if (!manager.isCurrentUserAnonymous() && BrowserUtils.isNetworkAvailable(context))
            {
                InitDeviceTask2 task = new InitDeviceTask2(context, userId);
                TaskScheduler.getInstance().schedule(task);
            }
        }
    }

    /**
     * Expects {"contacts":[{"account":...,"count":...}]}. If there is no stored string, the result
     * is an empty list. If a JSON error occurs partway, the exception is printed and the items
     * parsed so far are returned unsorted.
     */
    public final ArrayList<ContactItem> loadContacts()
    {
        ArrayList<ContactItem> ret = new ArrayList<ContactItem>();
        AccountManager manager = AccountManager.getInstance();
        SharedPreferences pref = FileTypes.getPrefs(this, manager.getCurrentUserId());
        String saved_data = pref.getString("pref_cloud_contacts", null);
        if (saved_data != null)
        {
            try
            {
                JSONObject item = new JSONObject(saved_data);
                JSONArray contacts = item.getJSONArray("contacts");
                for (int i = 0; i < contacts.length(); i++)
                {
                    JSONObject obj = contacts.getJSONObject(i);
                    ContactItem contact = new ContactItem(obj.getString("account"),
                            obj.getInt("count"));
                    ret.add(contact);
                }
                if (saved_data.length() != 0)
                {                	
                    // Sorting and then reversing gives the reverse of ContactItem's natural order.
                    // For example, if that order is ascending by count, counts 1, 5, 3 come out as
                    // 5, 3, 1.
                    Collections.sort(ret);
					String s1 = "after sorted = " + Arrays.toString(ret.toArray());
					
                    Collections.reverse(ret);
					String s2 = "after reverse = " + Arrays.toString(ret.toArray());
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // Returns the recipient as-is for an e-mail, prefixed with the country code for a bare phone number, else null
    String formatRecipient(String recipient)
    {
        if (!TextUtils.isEmpty(recipient))
        {
            if (StringUtils.isEmail(recipient))
                return recipient;
            if (StringUtils.isPhoneNumber(recipient))
            {
                // A number without a dash is treated as lacking a country code. For example, with
                // saved code 44, the input 7700900000 becomes 44-7700900000. A number that already
                // contains a dash is returned unchanged.
                if (!recipient.contains("-"))
                    recipient = new StringBuffer(getCountryTelCode()).append("-").append(recipient).toString();
                return recipient;
            }
        }
        return null;
    }

    void sendImageToDevice(String imageUrl, String deviceId, String deviceType, boolean fromCache)
    {
        // Timestamp-and-model fallback name. buildDownloadFileName prefers a name guessed from the
        // URL when it has an extension.
        String picName = BrowserUtils.getFormattedTime("yyyyMMddHHmmss") + "-" + AppConfig.deviceModel + ".jpg";
        String savePath = AppConfig.downloadsDir + buildDownloadFileName(picName, imageUrl);
        // FileSendTask receives the source URL, the target path, the cache flag and the target
        // device.
        new FileSendTask(this, imageUrl, savePath, fromCache, deviceId, deviceType).execute(new String[] { "" });
    }

    /**
     * Shows a toast whether or not the network is up, and the activity always finishes at the end,
     * even when nothing was sent.
     */
    void sendToContacts(JSONArray contacts, String message)
    {
        if (!BrowserUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        } else
        {
            Toast.makeText(this, R.string.dsnd_sent_started, Toast.LENGTH_LONG).show();
            if ("image".equals(dataType))
            {
                if (dataContent.startsWith("file://"))
                {
                    dataContent = dataContent.replaceFirst("file://", "");
                    int queryIndex = dataContent.lastIndexOf('?');
                    if (-1 != queryIndex)
                    {
                        dataContent = dataContent.substring(0, queryIndex);
                    }
                    dataContent = Uri.decode(dataContent);
                    int transferId = MxFileTransfer.getInstance().sendFile(dataContent, "image", contacts, message);
                    // The returned transfer id is passed on so an error message can be shown if
                    // the transfer could not start.
                    FileTypes.showErrorIfUnavailable(getApplicationContext(), transferId);
                } else if (readFromCache)
                {
                    // The fixed cache picture is moved to a timestamped name in the downloads
                    // directory and then sent from that new path.
                    File cacheFile = new File("/sdcard/MxBrowser/Temp/cachepic.jpg");
                    String path = AppConfig.downloadsDir + BrowserUtils.getFormattedTime("yyyyMMddHHmmss") + "-"
                            + AppConfig.deviceModel + ".jpg";
                    cacheFile.renameTo(new File(path));
                    int transferId = MxFileTransfer.getInstance().sendFile(path, "image", contacts, message);
                    FileTypes.showErrorIfUnavailable(getApplicationContext(), transferId);
                } else
                {
                    // Remote image: FileListSendTask takes the URL, a save path, the recipients
                    // and the message, so sending follows the download.
                    String url = dataContent;
                    String type = dataType;
                    String picName = BrowserUtils.getFormattedTime("yyyyMMddHHmmss") + "-" + AppConfig.deviceModel + ".jpg";
                    String savePath = AppConfig.downloadsDir + buildDownloadFileName(picName, url);
                    new FileListSendTask(this, url, savePath, type, contacts, message).execute(new String[] { "" });
                }
            } else
            {
                // Non-image content is sent as the string's bytes in the platform default charset,
                // named by buildSafeFileName.
                MxFileTransfer.getInstance().sendData(dataContent.getBytes(), dataType,
                        buildSafeFileName(dataContent, dataType), contacts, message);
            }
        }
        finish();
    }

    /**
     * post returns the response directly, so this method blocks and must run off the UI thread.
     * The current user id must be numeric, because it is converted with new Integer.
     */
    static void requestContacts(Context context, String userId)
    {
        JSONObject request = new JSONObject();
        try
        {
            AccountManager manager = AccountManager.getInstance();
            String currentUserId = manager.getCurrentUserId();
            request.put("user_id", new Integer(currentUserId));
            request.put("app", AccountConfig.appName);
            request.put("device", FileTypes.buildUserKey());
            request.put("key", AccountManager.getHashKey());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setContentType("application/json");
        // A null response leaves the flag unchanged, so the next syncContacts retries.
        HttpResponse response = httpRequest.post(contactsUrl, request.toString());
        String info = "request contacts data = " + request + ";info=" + response;
        if (response != null)
        {
            try
            {
                JSONObject result = new JSONObject(response.body);
                // The whole response object is stored under the preferences of userId, even though
                // the request used the current user id. loadContacts later reads its "contacts"
                // array. A body that is not JSON leaves the flag set.
                contactsSyncNeeded = !FileTypes.getPrefs(context, userId).edit()
                        .putString("pref_cloud_contacts", result.toString()).commit();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        String data = request.toString();
        String code = response != null ? response.resultCode : null;
    }

    /**
     * Pairs each short name with the full name at the same index, giving entries like "XX-Name".
     * The shorts array must be at least as long as the names array.
     */
    String[] getCountryNames()
    {
        String[] names = getResources().getStringArray(R.array.country_code_country_names);
        String[] shorts = getResources().getStringArray(R.array.country_code_country_shorts);
        String[] result = new String[names.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = shorts[i] + "-" + names[i];
            String s = "code: " + result[i];
        }
        return result;
    }
    
    /**
     * The guessed name wins only if it is non-empty and has a '.' after its first character, so a
     * bare ".jpg" falls back to default_name. ASCII and full-width punctuation is stripped; for
     * example, "photo(1).jpg" becomes "photo1.jpg".
     */
    static String buildDownloadFileName(String default_name, String url)
    {
        String src_filename = FileNameHelper.getInstance().guessFileName(url, null, null);
		String s = "getDownloadFileName picName = " + default_name + "; url = " + url + "; src_filename = " + src_filename;
        if (!TextUtils.isEmpty(src_filename) && src_filename.indexOf('.') > 0)
        {
            return src_filename.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
        } else
            return default_name;
    }
    
    /**
     * Removes all whitespace, then illegal characters. An empty result becomes a timestamp plus
     * the device model. Otherwise the name is cut to 20 characters, and further to 10 unless it
     * looks like an e-mail. For example, assuming its letters pass through, "see you at the
     * station tomorrow" becomes "seeyouatth.txt".
     */
    static String buildSafeFileName(String text, String dataType)
    {
        String ret = "";
        String postfix = ".txt";
        if ("link".equals(dataType))
            postfix = ".murl";
        String body = text.replaceAll("\\s*", "");
        body = FileUtil.removeIllegalChars(body);
        ret = body;
        if (body.length() == 0)
        {
            ret = BrowserUtils.getFormattedTime("yyyyMMddHHmmss") + AppConfig.deviceModel;
        } else
        {
            // 取20个字为文件名
            int count = ret.length();
            if (count >= 20)
                count = 20;
            ret = ret.substring(0, count);
            if (!StringUtils.isEmailLike(ret))
                ret = count > 10 ? ret.substring(0, 10) : ret.substring(0, ret.length());
        }
        return ret + postfix;
    }
    
    /**
     * Clears the adapter first, so earlier placeholders are dropped. The cloud-disk entry always
     * comes first, and a null device list leaves it as the only entry.
     */
    private void refreshDeviceList(ArrayList<DeviceInfo> devices)
    {
        deviceAdapter.clear();
        DeviceInfo group = new DeviceInfo();
        group.deviceType = "device/cloud";
        group.deviceName = getString(R.string.dsnd_send_store_in_cloud_disk);
        deviceAdapter.add(group);
        
        if (devices != null)
        {
            for (int i = 0; i < devices.size(); i++)
            {
                deviceAdapter.add(devices.get(i));
            }
        }
    }
    
    @Override
    public void onReceiveAction(Context context, Intent intent)
    {
        // Rebuilds the list from the device manager. If only the cloud entry remains, the user is
        // signed in and the broadcast does not carry success=true, a "fail" placeholder is added.
        // A successful refresh with no devices leaves just the cloud entry.
        if (intent.getAction().equals(
                "com.mx.garralia.dmgt.finish"))
        {
            ArrayList<DeviceInfo> devices = CloudDeviceManager.getInstance(this).getDeviceList();
            refreshDeviceList(devices);
            if (deviceAdapter.getCount() == 1)
            {
                AccountManager manager = AccountManager.getInstance();
            	if (!manager.isCurrentUserAnonymous()
            			&& !intent.getBooleanExtra("success", false))
                {
                    DeviceInfo info = new DeviceInfo();
                    info.deviceType = "device/load";
                    info.deviceId = "fail";
                    info.deviceName = getString(R.string.dsnd_send_load_device_list_fail);
                    deviceAdapter.add(info);
                }
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String selectResult = null;
        Cursor cursor = null;
        // Only request code 0 with RESULT_OK and non-null data is handled. Any other result is
        // ignored silently, without the failure toast.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null)
        {
            boolean contentUriValid = false;
            Uri contactUri = data.getData();
            int flag = data.getFlags();
            // The flags must equal exactly FLAG_GRANT_READ_URI_PERMISSION; any extra flag makes
            // the selection count as failed.
            if (contactUri != null && Intent.FLAG_GRANT_READ_URI_PERMISSION == flag)
            {   
                String phone = null;
                cursor = getContentResolver().query(contactUri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    // Only the first row's phone number is used.
                    cursor.moveToFirst();
                    int phoneNumberColumn = cursor
                            .getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER);
                    phone = cursor.getString(phoneNumberColumn);
                    if (!TextUtils.isEmpty(phone))
                    {
                        phone.trim();
                        if (phone.charAt(0) == '+')
                        {
                            // 先去掉+号，直接跟内置region内的国家码列表进行匹配比较
                            final String[] tel = getResources().getStringArray(
                                    R.array.country_code_country_tel_codes);
                            phone = phone.substring(1);
                            // The first code in array order that prefixes the digits wins, and the
                            // loop moves to the next code only when normalization returns empty.
                            // If normalization keeps "441234567" as is and code 44 matches, the
                            // result is "44-1234567".
                            for (String code : tel)
                                if (phone.startsWith(code))
                                {
                                    StringBuffer ret = BrowserUtils.normalizePhoneNumber(phone);
                                    if (ret.length() > 0)
                                    {
                                        selectResult = ret.insert(code.length(), '-').toString();
                                        contentUriValid = true;
                                        break;
                                    }
                                }
                        } else
                        {
                            StringBuffer ret = BrowserUtils.normalizePhoneNumber(phone);
                            // 没有+号的电话号码，则补充为默认country的国际电话区号
                            String code = getCountryTelCode();
                            if (ret.length() > 0)
                            {
                                // Inserting the dash and then the code at index 0 gives
                                // code-number; for example, code 44 and 1234567 give "44-1234567".
                                selectResult = ret.insert(0, '-').insert(0, code).toString();
                                contentUriValid = true;
                            }
                        }
                        if (contentUriValid)
                        {
                            contactListAdapter.addContact(selectResult);
                        }
                    }
                }
            }
            // Any path without a valid number shows this toast, including a missing URI, an empty
            // cursor or an empty phone field.
            if (!contentUriValid)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.cloud_select_contact_failure), Toast.LENGTH_SHORT).show();
            }

            // The cursor is closed on both the success and failure paths.
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }

    /**
     * Upload completion callback: an error of 0 counts as success.
     */
    static class DiskDataPutCallback extends SimpleFileSyncCallback
    {
        final MxCloudSendActivity activity;

        DiskDataPutCallback(MxCloudSendActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public int on_return(String user_id, String app_name, String path,
                int error, Object user_data, byte[] outdata, int outdatalen)
        {
            int text_id = error == 0 ? R.string.cloud_disk_upload_successfully : R.string.cloud_disk_upload_failed;
            if (error == 0)
            {
                BrowserUtils.playSound(activity.getApplicationContext(), R.raw.sound_send_success);
                // Only a successful upload adds one to the new cloud file count.
                CloudTransferHelper.addNewCloudFileCount(activity, 1);
            } else
            {
                BrowserUtils.playSound(activity.getApplicationContext(), R.raw.sound_send_failed);
            }
        
            // The toast is posted with runOnUiThread so that it is shown on the UI thread.
            activity.runOnUiThread(new ShowToastRunnable(this, text_id));
        
            // The superclass result is returned unchanged, so the sounds, count and toast are
            // added on top of the default handling.
            return super.on_return(user_id, app_name, path, error, user_data, outdata, outdatalen);
        }

    }
}
