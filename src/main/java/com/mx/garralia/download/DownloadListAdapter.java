/*
 * Binds each row of the download list from a provider cursor. It chooses an icon from the file
 * extension, the MIME handler, or the APK itself. It sets the title, size, percent, speed and
 * state views according to the status, and attaches a DownloadTag and a DownloadItemClickListener
 * to the row's button. Column indexes are looked up once in the constructor and reused for every
 * row. Content changes are forwarded to the hosting DownloadActivity.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.List;

public final class DownloadListAdapter extends ResourceCursorAdapter {
    /**
     * Kept so that the click listener can reach the provider and toasts, and so that
     * onContentChanged can reach the activity.
     */
    Context context;
    public static boolean isBinding = false;
	private int dataIndex;
    private int controlIndex;
    private int totalBytesIndex;
    private int typeIndex;
    private int titleIndex;
    private int statusIndex;
    private int currentBytesIndex;
    private int mimeTypeIndex;
    private int lastSecondTotalBytesIndex;
    private int supportRangeIndex;
    private int visibilityIndex;
    
    /**
     * Every index comes from getColumnIndexOrThrow, so a cursor lacking any of these columns fails
     * here rather than during binding.
     */
    public DownloadListAdapter(Context context, Cursor cursor) {
        super(context, R.layout.download_list_item, cursor);
        this.context = context;
		dataIndex = cursor.getColumnIndexOrThrow("_data");
        titleIndex = cursor.getColumnIndexOrThrow("title");
        statusIndex = cursor.getColumnIndexOrThrow("status");
        totalBytesIndex = cursor.getColumnIndexOrThrow("total_bytes");
        currentBytesIndex = cursor.getColumnIndexOrThrow("current_bytes");
        mimeTypeIndex = cursor.getColumnIndexOrThrow("mimetype");
        controlIndex = cursor.getColumnIndexOrThrow("control");
        supportRangeIndex = cursor.getColumnIndexOrThrow("supportrange");
        visibilityIndex = cursor.getColumnIndexOrThrow("visibility");
        lastSecondTotalBytesIndex = cursor.getColumnIndexOrThrow("last_second_total_bytes");
        typeIndex = cursor.getColumnIndexOrThrow("type");
        
    }
    
    @Override
	public final void bindView(View view, Context context, Cursor cursor) {
    	isBinding = false;
    	Resources r = context.getResources();
    	
		String id ="记录ID:"+ cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String uri ="记录URI:"+ cursor.getString(cursor.getColumnIndexOrThrow("uri"));
		String dat ="文件路径:"+ cursor.getString(dataIndex);
		String server ="云端路径:"+ cursor.getString(cursor.getColumnIndexOrThrow("server_path"));
		String title ="文件名:"+ cursor.getString(titleIndex);
		String total ="文件大小:"+ cursor.getInt(totalBytesIndex);

		String hasbyte ="已下载:"+ cursor.getInt(currentBytesIndex);
		String type ="下载类型:"+ cursor.getString(typeIndex);
		String support ="支持断点续传:" + (Integer.valueOf(cursor.getString(supportRangeIndex)) == 0 ? "不支持" : "支持");
		String ftype ="MIME Type:"+ cursor.getString(mimeTypeIndex);
		
		String status ="当前状态:"+ cursor.getInt(statusIndex);
		String control ="控制状态:"+ cursor.getInt(controlIndex);
		String visibility ="可见标识:"+ cursor.getInt(visibilityIndex);
		String operation ="操作:"+ cursor.getInt(cursor.getColumnIndexOrThrow("operation"));
		String args ="参数:"+ cursor.getString(cursor.getColumnIndexOrThrow("args"));
		String filetype = cursor.getString(mimeTypeIndex);
    	// Rows are recycled, so each branch below sets the visibility of the views it uses rather
    	// than relying on the layout defaults.
    	ImageView imgDownloadIcon = (ImageView) view.findViewById(R.id.download_icon);
    	TextView txtDownloadTitle = (TextView) view.findViewById(R.id.download_title);
    	TextView txtDownloadSizeText = (TextView) view.findViewById(R.id.download_size_text);
        ProgressBar downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar_normal);
        ProgressBar downloadProgressBarSuspend = (ProgressBar) view.findViewById(R.id.download_progress_bar_suspend);//暂停状态的进度条
        ImageButton imgDownload = (ImageButton) view.findViewById(R.id.download_btn);
        ImageView imgDownloadState = (ImageView) view.findViewById(R.id.download_state_icon);
        TextView txtProgress = (TextView) view.findViewById(R.id.download_progress_text);
        TextView txtTime = (TextView) view.findViewById(R.id.download_time_text);
        AnimationDrawable anima;
        long totalBytes = cursor.getLong(totalBytesIndex);
        long currentBytes = cursor.getLong(currentBytesIndex);
        long lastSpeed = cursor.getLong(lastSecondTotalBytesIndex);
        final int downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int downloadStatus = cursor.getInt(statusIndex);
        String damefile = cursor.getString(titleIndex);
        String dataValue = cursor.getString(dataIndex);
        // Stays -1 when there is no path, which the switch maps to the unknown icon.
        int fileType = -1;
        // murl 文件已设置专用图标，不再按类型设置
        boolean isMurl = false;
        
        imgDownloadIcon.setVisibility(View.VISIBLE);
        
        if (dataValue != null) {
            // The extension is the text after the last dot, lowercased. For example, /sdcard/a.MP3
            // gives mp3, and a path with no dot yields the whole lowercased path.
            String extStr = dataValue.substring(dataValue.lastIndexOf('.')+1).toLowerCase();
            if (extStr.equalsIgnoreCase("txt")) {
                fileType = FileTypes.getFileType(extStr);
            }
            else if (extStr.equalsIgnoreCase("murl")) {
                imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_murl);
                fileType = 6;
                isMurl = true;
            } else {
                fileType = FileTypes.getFileType(extStr);
            }
        }
        
        if (!isMurl) {
        // Chooses a type icon only for non-murl files, because murl files already received their
        // own icon above.
        switch (fileType) {
        case 2: // 音乐
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_music);
            break;
        case 3: // 图片
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_pic);
            break;
        case 1: // 视频
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_video);
            break;
        case 6: // 网页
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_webpage);
            break;
        case 5: // apk
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_apk);
            break;
        case 4: // 文本
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_text);
            break;
        case -1:
        default:
            imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_unknown);
            break;
        }
        }

        
        // When the row has a MIME type, the icon of the first activity that can view that type
        // replaces the type icon. The APK, txt and html checks further down can replace it again.
        if (filetype != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromParts("file", "", null), filetype);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list =
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                ResolveInfo info = list.get(0);
                imgDownloadIcon.setBackgroundDrawable(info.activityInfo.loadIcon(pm));
            }
        }
        
        // A row without a title takes the file name from its path, and that name is written back
        // to the provider so that later binds read it directly. This relies on column 0 of the
        // cursor being the row id.
        if (damefile == null) {
            if (dataValue == null) {
            	damefile = r.getString(R.string.download_unknown_filename);
            } else {
                File file = new File(dataValue);
                damefile = file.getName();
                
                ContentValues values = new ContentValues();
                values.put("title", damefile);
                Uri downloadUri = ContentUris.withAppendedId(
                        DownloadStatus.CONTENT_URI, cursor.getLong(0));
                context.getContentResolver().update(
                        downloadUri, values, null, null);
            }
        }
        txtDownloadTitle.setText(damefile);
        // Only statuses from 200 to 249 get the finished layout. This layout hides the button and
        // progress views and shows just the formatted total size.
        if (DownloadStatus.isStatusCompleted(downloadStatus)) {
        	if (downloadStatus >= 200 && downloadStatus < 250) {
        		//下载完成
        		imgDownload.setVisibility(View.INVISIBLE);
        		imgDownloadState.setVisibility(View.GONE);
        		txtTime.setVisibility(View.GONE);
        		downloadProgressBar.setVisibility(View.GONE);
        		downloadProgressBarSuspend.setVisibility(View.GONE);
        		txtProgress.setVisibility(View.GONE);
        		//只显示文件大小
        		txtDownloadSizeText.setVisibility(View.VISIBLE);
        		txtDownloadSizeText.setText(Formatter.formatFileSize(this.context, totalBytes));
        	}
        } else if (DownloadStatus.isStatusUploadCompleted(downloadStatus)) {
        	//上传完成
    		imgDownload.setVisibility(View.INVISIBLE);
    		imgDownloadState.setVisibility(View.GONE);
    		txtTime.setVisibility(View.GONE);
    		downloadProgressBar.setVisibility(View.GONE);
    		downloadProgressBarSuspend.setVisibility(View.GONE);
    		txtProgress.setVisibility(View.GONE);
    		//只显示文件大小
    		txtDownloadSizeText.setVisibility(View.VISIBLE);
    		txtDownloadSizeText.setText(Formatter.formatFileSize(this.context, totalBytes));
        } 
        else if(DownloadStatus.isStatusClientError(downloadStatus) || DownloadStatus.isStatusServerError(downloadStatus) || DownloadStatus.isStatusUploadFailed(downloadStatus)) {
        	imgDownload.setVisibility(View.VISIBLE);
        	imgDownload.setImageResource(R.drawable.download_icon_start);
    		imgDownloadState.setVisibility(View.VISIBLE);
    		imgDownloadState.setBackgroundResource(R.drawable.download_state_failed);
    		txtTime.setVisibility(View.INVISIBLE);
    		txtProgress.setVisibility(View.VISIBLE);
    		downloadProgressBar.setVisibility(View.VISIBLE);
    		downloadProgressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progressbar_suspend));
    		downloadProgressBarSuspend.setVisibility(View.GONE);
    		txtDownloadSizeText.setVisibility(View.VISIBLE);
    		updateSizeText(txtDownloadSizeText, totalBytes, currentBytes);
    		
    		int progress = 0;
    		
    		// Without a known total size, the percent is replaced by the unknown-progress text and
    		// the bar is reset to 0, which also avoids dividing by zero in updatePercentText.
    		if(totalBytes>0)
    		{
    			progress = updatePercentText(txtProgress, totalBytes, currentBytes);
            	downloadProgressBar.setProgress(progress);
    		}else {
    			txtProgress.setText(R.string.download_progress_unknow);
    			downloadProgressBar.setProgress(0);
			}
    		
        } else {
        	
        	// Every other status shows the progress views first, and the status checks below then
        	// hide or swap them.
        	imgDownload.setVisibility(View.VISIBLE);
    		imgDownloadState.setVisibility(View.VISIBLE);
    		txtProgress.setVisibility(View.VISIBLE);
    		txtTime.setVisibility(View.VISIBLE);
    		//只显示下载文件大小
    		txtDownloadSizeText.setVisibility(View.VISIBLE);
    		downloadProgressBar.setVisibility(View.VISIBLE);
    		downloadProgressBarSuspend.setVisibility(View.GONE);
    		//如果文件总大小大于零(可以获取到下载文件大小)
            if (totalBytes > 0) {
            	
        		//设置下载速度，和下载大小进度。
            	int progress = updatePercentText(txtProgress, totalBytes, currentBytes);
            	downloadProgressBar.setProgress(progress);
            	downloadProgressBarSuspend.setProgress(progress);
            	updateSizeText(txtDownloadSizeText, totalBytes, currentBytes);
            	// The per-second speed is last_second_total_bytes formatted as a size followed by
            	// /s.
            	txtTime.setText(Formatter.formatFileSize(this.context, lastSpeed)+"/s");
            } else {//不能获取到下载文件大小
            	//显示未知等待下载
            	txtProgress.setText(R.string.download_progress_unknow);
            	downloadProgressBar.setProgress(0);
            	downloadProgressBarSuspend.setProgress(0);
            	
            }
            
            // Status 192 shows the pause button and starts the animated download state icon. The
            // cast assumes that background is an AnimationDrawable.
            if (192 == downloadStatus) {
            	imgDownload.setImageResource(R.drawable.download_icon_pause);
            	imgDownloadState.setBackgroundResource(R.drawable.download_icon_download_normal);
            	anima = (AnimationDrawable) imgDownloadState.getBackground();
            	anima.start();
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadProgressBarSuspend.setVisibility(View.GONE);
			}else if (193 == downloadStatus || 194 == downloadStatus) {
				imgDownload.setImageResource(R.drawable.download_icon_start);
				imgDownloadState.setBackgroundResource(R.drawable.download_icon_download_pause);
				txtTime.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBarSuspend.setVisibility(View.VISIBLE);
			}else if (190 == downloadStatus) {
				imgDownload.setImageResource(R.drawable.download_icon_pause);
				imgDownloadState.setBackgroundResource(R.drawable.download_icon_download_pause);
				txtProgress.setText(R.string.download_pending);
				txtTime.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBarSuspend.setVisibility(View.GONE);
			}else if (191 == downloadStatus) {
				imgDownload.setImageResource(R.drawable.download_icon_pause);
				imgDownloadState.setBackgroundResource(R.drawable.download_icon_download_pause);
				txtProgress.setText(R.string.download_pending);
				txtTime.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBarSuspend.setVisibility(View.GONE);
			}else if (DownloadStatus.isStatusUploading(downloadStatus)) {//上传中
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadProgressBarSuspend.setVisibility(View.GONE);
				imgDownload.setImageResource(R.drawable.download_icon_pause);
				imgDownloadState.setBackgroundResource(R.drawable.download_icon_upload_normal);
				anima = (AnimationDrawable) imgDownloadState.getBackground();
            	anima.start();
			}else if (DownloadStatus.isStatusUploadPaused(downloadStatus)) {//上传暂停
				imgDownload.setImageResource(R.drawable.download_icon_start);
				imgDownloadState.setBackgroundResource(R.drawable.download_icon_upload_pause);
				txtTime.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBarSuspend.setVisibility(View.VISIBLE);
			}
        }
        
        // By default a tap changes the download state. Only a finished txt file switches the tag
        // to copy mode below.
        DownloadTag downloadTag = new DownloadTag(this,downloadId,false);
        
		if (TextUtils.isEmpty(dataValue) == false) {
			if (DownloadStatus.isStatusSuccess(downloadStatus)) {//下载完成
				// For a finished APK that still exists, the icon is read from the archive, and the
				// generic APK drawable is the fallback.
				if (fileType == 5) {
	                if(FileUtil.exists2(dataValue))
	                {
	                    PackageManager pm = this.context.getPackageManager();
	                    PackageInfo packageInfo = pm.getPackageArchiveInfo(dataValue,
	                            PackageManager.GET_ACTIVITIES);
	                    Drawable apkIcon = null;
	                    if (packageInfo != null) {
	                        ApplicationInfo appInfo = packageInfo.applicationInfo;
	                        // The icon is loaded through ApplicationInfo, whose resources are read
	                        // from sourceDir and publicSourceDir. Pointing both at the archive
	                        // lets loadIcon read the icon from the APK file itself.
	                        if (appInfo != null && AppConfig.sdkInt >= 8) {
	                            appInfo.publicSourceDir = dataValue;
	                            appInfo.sourceDir = dataValue;
	                            apkIcon = appInfo.loadIcon(pm);
	                        }
	                    }
	                    if(apkIcon == null)
	                    	apkIcon = this.context.getResources().getDrawable(R.drawable.download_icon_apk);
	                    imgDownloadIcon.setBackgroundDrawable(apkIcon);
	                }
				}else if(dataValue.toLowerCase().endsWith(".txt")) {
		        	imgDownload.setVisibility(View.VISIBLE);
		        	imgDownloadIcon.setVisibility(View.VISIBLE);
					imgDownloadIcon.setBackgroundResource(R.drawable.download_icon_text);
					imgDownload.setImageResource(R.drawable.download_icon_copy);
					downloadTag = new DownloadTag(this,downloadId,true);
		        }
			}
			// An html path gets the app's own icon whatever its status, overriding the icons
			// chosen above.
			if (dataValue.toLowerCase().endsWith(".html")) {
				imgDownloadIcon.setVisibility(View.VISIBLE);
				imgDownloadIcon.setBackgroundResource(R.drawable.icon);
			}
		}
        
        // Each bind sets a new tag and a new listener, so a recycled button acts on the row it
        // currently shows.
        imgDownload.setTag(downloadTag);
        imgDownload.setOnClickListener(new DownloadItemClickListener(this));
	}
    
    /**
     * Shows the current size alone, or current/total when the total is known. For example, with 0
     * total bytes only the current size appears.
     */
    private void updateSizeText(TextView txtView, long totalBytes, long currentBytes) {
        StringBuilder sb = new StringBuilder();
        sb.append(Formatter.formatFileSize(this.context,currentBytes));
        if (totalBytes > 0) {
            sb.append("/").append(Formatter.formatFileSize(this.context,totalBytes));
        }
        txtView.setText(sb.toString());
    }

    /**
     * Requires totalBytes above 0. It uses integer division, so 512 of 2048 bytes gives 51200 /
     * 2048 = 25 and shows 25%.
     */
    private static int updatePercentText(TextView progressTextView,
            long totalBytes, long currentBytes) {
        int progress = (int) (currentBytes * 100 / totalBytes);
        progressTextView.setText(progress + "%");
        return progress;
    }
    
    /**
     * Maps a status to a message string. Statuses 492, 194, 700, 406, 411 and 412 have their own
     * strings, and any other status gets the generic error string, so 0 is never returned.
     */
    public static int getErrorStringRes(int status) {
    	int id = 0;
        switch (status) {
            case 492:
            	id = R.string.download_file_error;
                break;

            case 194:
                id = R.string.download_canceled;
                break;

            case 700:
                id = R.string.download_network_error;
                break;

            case 406:
                id = R.string.download_not_acceptable;
                break;

            case 411:
                id = R.string.download_length_required;
                break;

            case 412:
                id = R.string.download_precondition_failed;
                break;

            default:
                id = R.string.download_error;
                break;
        }
        
        return id;
    }
    
    /**
     * Refreshes the hosting screen after the cursor's content changes. This requires the adapter's
     * context to be a DownloadActivity.
     */
    @Override
	protected final void onContentChanged() {
        super.onContentChanged();
        ((DownloadActivity)context).refreshOnResume();
    }
    
}
