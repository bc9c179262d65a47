package com.mx.garralia.cloud;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

import java.io.File;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final MxCloudSendActivity activity;

	DeviceItemClickListener(MxCloudSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		DeviceInfo item =(DeviceInfo) this.activity.deviceAdapter.getItem(position);
		// A "device/load" row returns without finishing the activity, so the list stays open for
		// another choice.
		if(item != null && item.deviceType.equals("device/load"))
			return;
		// With no network the user is told and the activity closes before either "started" toast
		// or any transfer.
		if(!BrowserUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
			this.activity.finish();
			return;
		}
		// Every row except "device/cloud" counts as a device target, and a null item falls to the
		// cloud branch.
		boolean toDevice = item != null && !item.deviceType.equals("device/cloud");
		if(toDevice)
			Toast.makeText(activity, R.string.dsnd_sent_started, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, R.string.cloud_disk_upload_started, Toast.LENGTH_LONG).show();
		
		DeviceInfo deviceInfo = (DeviceInfo) this.activity.deviceAdapter.getItem(position);
    	String s = MxCloudSendActivity.TAG;
    	StringBuilder cloudsendlogsb = new StringBuilder("onItemClick position ").append(position);
    	cloudsendlogsb.append(";data = ").append(deviceInfo.toString()).append("; mdata = ").append(this.activity.dataContent);
    	cloudsendlogsb.append(";mType = ").append(this.activity.dataType);
    	String s1 = cloudsendlogsb.toString();
    	
        if("image".equals(this.activity.dataType)) {
        	String s2 = MxCloudSendActivity.TAG;
        	StringBuilder cloudsendintentlogsb = new StringBuilder("cloud_data_image ");
        	cloudsendintentlogsb.append(this.activity.dataContent);
        	String s3 = cloudsendintentlogsb.toString();
            if(this.activity.dataContent.startsWith("file://")) {
                this.activity.dataContent = this.activity.dataContent.replaceFirst("file://", "");
                
                int i = this.activity.dataContent.lastIndexOf('?');
                if(i != -1) {
                    this.activity.dataContent = this.activity.dataContent.substring(0, i);
                }
                this.activity.dataContent = Uri.decode(this.activity.dataContent);
                if(toDevice) {
                	int k = MxFileTransfer.getInstance().sendToDevice(this.activity.dataContent, deviceInfo.deviceId, this.activity.dataType);
    				FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), k);
                } else {
                	// The cloud file name is the text after the last '/'; with no slash
                	// lastIndexOf gives -1 and the whole path is used.
                	int k1 = this.activity.dataContent.lastIndexOf('/');
                	int l = CloudTransferHelper.startCloudUpload(this.activity, this.activity.dataContent.substring(k1 + 1), this.activity.dataContent);
                	FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), l);
                }
            } else if(this.activity.readFromCache) {
            	// The cached picture is moved into the downloads directory under a
            	// timestamp-and-model name, and the send uses the new path without checking the
            	// rename result.
            	File localpic = new File("/sdcard/MxBrowser/Temp/cachepic.jpg");
            	String filename = (new StringBuilder(AppConfig.downloadsDir)).append(
            			BrowserUtils.formatDate("yyyyMMddHHmmss")).append("-").append(
            					AppConfig.deviceModel).append(".jpg").toString();
            	File localpic_new = new File(filename);
            	localpic.renameTo(localpic_new);
            	if(toDevice) {
            		int i1 = MxFileTransfer.getInstance().sendToDevice(filename, deviceInfo.deviceId, this.activity.dataType);
                	FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), i1);
            	} else {
        	    	String s4 = MxCloudSendActivity.TAG;
                    
            		int j1 = CloudTransferHelper.startCloudUpload(this.activity, localpic_new.getName(), localpic_new.getAbsolutePath());
                	FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), j1);
            	}            	
            } else {
            	// Image content that is neither a file URI nor cached is passed to the activity,
            	// with the same device-or-cloud flag.
            	this.activity.sendImageToDevice(this.activity.dataContent, deviceInfo.deviceId, this.activity.dataType, toDevice);
            }
        } else {
        	// Non-image content goes to a device as the string's bytes in the platform default
        	// charset, under the name from buildSafeFileName.
        	if(toDevice) 
        		MxFileTransfer.getInstance().sendBytes(this.activity.dataContent.getBytes(), deviceInfo.deviceId, 
        				this.activity.dataType, MxCloudSendActivity.buildSafeFileName(this.activity.dataContent, this.activity.dataType));
        	else {        		
        		String safeFileName = MxCloudSendActivity.buildSafeFileName(this.activity.dataContent, this.activity.dataType);
        		if("link".equals(this.activity.dataType))
        			this.activity.dataContent = new StringBuilder("{\"url\":\"").append(this.activity.dataContent).append("\"}").toString();
        		CloudDiskTransfer.getInstance().putDataNonblock(
                		safeFileName, this.activity.dataContent, 
                		new MxCloudSendActivity.DiskDataPutCallback(this.activity), this);
        	}
        }
        // The activity finishes right after the transfer is started, without waiting for its
        // result.
        this.activity.finish();
	}
}
