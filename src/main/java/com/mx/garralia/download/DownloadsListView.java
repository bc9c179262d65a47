/*
 * Context-menu list for download tasks held in the activity's cursor. When a menu opens,
 * onCreateMxContextMenu moves activity.cursor to the pressed row and records cursorPosition. It
 * then picks menu commands from the row's status, control and type. onMxMenuItemClick later
 * dispatches the chosen command id to DownloadActivity methods, or to CloudTransferHelper and
 * DownloadUtils. The order matters: resume and pause read the task id from the cursor row
 * positioned when the menu was built.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItemImpl;

public class DownloadsListView extends MxListView {

    /**
     * Null after the XML constructor until setActivity is called; both menu callbacks dereference
     * it.
     */
    private DownloadActivity activity;

	public DownloadsListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public DownloadsListView(final DownloadActivity a) {
		super(a);
		activity = a;
		setupView();
	}
	
	/**
	 * This class is designed to be used with DownloadActivity, so it needs to be set.
	 */
	public final void setActivity(final DownloadActivity a) {
		activity = a;
	}
	
	private void setupView() {
		setCacheColorHint(0);
		setDividerHeight(0);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
	}

    @Override
    public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
    	
        // Only the resume and pause commands read info.position; the other commands call activity
        // methods without passing a row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        switch (item.getCommandId()) {
            case 32773: {
            	activity.markVisible();
            	activity.openFile();
                break;
            }
            // Reached with the clear label for finished, failed and status 192 rows, and with the
            // cancel label for status 193 rows; both lead to the same dialog.
            case 32776: {
            	activity.showDeleteDialog();
                break;
            }

            case 32770: {
            	activity.showClearDialog();
                break;
            }
            case 32774: {
            	activity.restartDownload();
                break;
            }
            case 32781: {
            	activity.showRenameDialog();
                break;
            }
            case 32775: {
            	activity.saveToCloud();
                break;
            }
            case 32777: {
            	// Any non-empty type other than "normal" is resumed through CloudTransferHelper,
            	// with a task URI made from DownloadStatus.CONTENT_URI plus '/7' for id 7. An
            	// empty, null or "normal" type has its task state set to 0 directly.
            	String type = activity.getTypeAt(info.position);
    			if(!TextUtils.isEmpty(type) && !"normal".equals(type))
    			{
    				Uri taskUri = ContentUris.withAppendedId(DownloadStatus.CONTENT_URI,
    			    		activity.getIdAt(info.position));
    					 
    			    CloudTransferHelper.resumeTask(activity, taskUri, true);
    			}
    			else
    			{
    				// The id comes from the cursor row positioned in onCreateMxContextMenu, not
    				// from info.position.
    				DownloadUtils.updateTaskState(
    						activity.getBaseContext(), 
    						activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("_id")),
    						0);
    			}
            	break;
            }
            case 32778: {
            	String type = activity.getTypeAt(info.position);
    			if(!TextUtils.isEmpty(type) && !"normal".equals(type))
    			{
    				Uri taskUri = ContentUris.withAppendedId(DownloadStatus.CONTENT_URI,
    			    		activity.getIdAt(info.position));
    					 
    			    CloudTransferHelper.pauseTask(activity, taskUri, true);
    			}
    			else
    			{
    				// Same split as resume, with state 1 for pause.
    				DownloadUtils.updateTaskState(
    						activity.getBaseContext(),
    						activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("_id")), 
    						1);
    			}
            	break;
            }
            case 32784: {
            	activity.cancelCloudTask();
            	break;
            }
            case 32782:
            	activity.handleItemAction();
            	break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateMxContextMenu(ContextMenuView view,
                                         View hoverView,
                                         ContextMenu.ContextMenuInfo menuInfo) {

        int[][] menuItems;
    	
    	// Positioning the cursor here is what lets the click handler read the row's _id later.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	activity.cursor.moveToPosition(info.position);
    	activity.cursorPosition = info.position;
    	
        int status = activity.getStatusAt(info.position);
        String type = activity.getTypeAt(info.position);
        // Rows are {icon, command id, label}. Completed or finished tasks get open, redownload,
        // upload, delete, rename and clear all.
        if (DownloadStatus.isCompleted(status) || DownloadStatus.isFinished(status)) {
            menuItems = new int[][] {
            		{R.drawable.c_menu_download_start, 32773, R.string.download_menu_open},
                    {R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
                    {R.drawable.c_menu_redownload, 32775, R.string.download_menu_upload},
                    {R.drawable.c_menu_delete, 32776, R.string.download_menu_clear},
                    {R.drawable.c_menu_rename,32781,R.string.download_menu_rename},
                    {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
            };
			
        } else if (DownloadStatus.isFailed(status)
                || DownloadStatus.isCanceled(status) || DownloadStatus.isStopped(status)) {
            menuItems = new int[][] {
            		{R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
                    {R.drawable.c_menu_delete, 32776, R.string.download_menu_clear},
                    {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
            };
        } else if(DownloadStatus.isPending(status)) {
        	// Pending tasks offer 32784 in place of the delete command; it dispatches to
        	// cancelCloudTask.
        	menuItems = new int[][] {
                {R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
        		{R.drawable.c_menu_delete, 32784, R.string.downloader_dialog_title_upload},
                {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
            };
        } else {
        	// For other statuses, the exact status code and the control value choose between pause
        	// and resume sets. Status 192 with control 0 and status 1990 offer pause; status 193
        	// with control 1 and status 1991 offer resume. Statuses 1990 and 1991 use 32784
        	// instead of 32776.
        	int control = activity.getControlAt(info.position);
			if(192 == status && control == 0)
			{
				menuItems = new int[][] {
				       {R.drawable.c_menu_download_pause, 32778, R.string.download_menu_suspend},
		        	   {R.drawable.c_menu_delete, 32776, R.string.download_menu_clear},
		               {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
		        };
			}
			else if(1990 == status)
			{
				menuItems = new int[][] {
					   {R.drawable.c_menu_download_pause, 32778, R.string.download_menu_suspend},
					   {R.drawable.c_menu_delete, 32784, R.string.downloader_dialog_title_upload},
		               {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
		        };
			}
			else if(193 == status && control == 1)
			{
				menuItems = new int[][] {
			       {R.drawable.c_menu_download_start, 32777, R.string.download_menu_resume},
	        	   {R.drawable.c_menu_delete, 32776, R.string.download_menu_cancel},
	               {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
	        	};
			}
			else if(1991 == status)
			{
				menuItems = new int[][] {
				   {R.drawable.c_menu_download_start, 32777, R.string.download_menu_resume},
		           {R.drawable.c_menu_delete, 32784, R.string.downloader_dialog_title_upload},
		           {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
			    };
			}
			else
			{
				//should not be here
				String error = " DownloadsListView Unhandled status:" + String.valueOf(status);
				// Any combination not matched above, such as 192 with control 1, falls back to
				// redownload, delete and clear all.
				menuItems = new int[][] {
		                {R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
		                {R.drawable.c_menu_delete, 32776, R.string.download_menu_clear},
		                {R.drawable.c_menu_rename, 32770, R.string.download_menu_clear_all}
		        };
			}
        	
        }

        // Items are added for every row, then 32774 is removed below for non-normal types, so
        // those tasks never show redownload.
        for (int i = 0; i < menuItems.length; i++) {
            MenuItem item = view.createItem();
            // update takes label, icon, id, which is why the row columns are passed in the order
            // 2, 0, 1.
            view.addMenuItem(((MxMenuItemImpl) item).update(menuItems[i][2], menuItems[i][0], menuItems[i][1]));
        }
        
        // only provide the redownload menu item for normal file
        if(!DownloadStatus.isNormalType(type))
        	view.removeItem(32774);

        activity.focusTopTab();
        return true;
    }

}
