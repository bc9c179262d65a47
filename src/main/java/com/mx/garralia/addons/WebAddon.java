/*
 * Addon backed by a folder of files. Its id, name, icon file and folder path are plain fields set
 * by code in this package, its version is fixed at code 0 and name "1.0", and uninstall deletes a
 * folder on disk.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.mx.calnovan.FileUtil;

import java.io.File;

public class WebAddon extends Addon {
	String addonId = null;
	String iconName = null;
	String name = null;
	String dirPath = null;//文件夹的路径
 
	public WebAddon(Context context) {
		super(context);
	}

	@Override
	public final String getLabel() {
		return name;
	}
	
	//由webaddon的icon文件来动态加载
	@Override
	public final Drawable getIcon() {
		String path = null;
		// Returns null when there is no icon name or the file does not exist.
		if( iconName != null) {
			path = dirPath + "/" + iconName;
			if( (new File(path)).exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = DisplayMetrics.DENSITY_LOW;	//icons are treated as low density images
				// Decoding from low to medium density scales by 160/120, so a 36-pixel icon comes
				// out at 48 pixels.
				options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;

				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				return new BitmapDrawable(bitmap);
			} 
		} 
		return null;
	}

	@Override
	public final String getId() {
		return addonId;
	}

	@Override
	public final int getVersionCode() {
		return 0;
	}

	@Override
	public final String getVersionName() {
		return "1.0";
	}
	
	@Override
	public final void uninstall() {
		Toast.makeText(context, "going to uninstall addon", Toast.LENGTH_LONG).show();
		File delete_dir = new File(dirPath);
		// Walks up from dirPath until it reaches the folder whose parent is /sdcard/webapp; for
		// example, /sdcard/webapp/x/y/z deletes /sdcard/webapp/x. The first step up happens before
		// any check, so dirPath must lie at least two levels below /sdcard/webapp.
		while( true ) {
			delete_dir = delete_dir.getParentFile();
			if(delete_dir.getParentFile().getPath().equals("/sdcard/webapp"))
			{
				break;
			}
		}


		
		String message = "delete dir>>>>>>>" + delete_dir.getPath();
		FileUtil.deleteRecursive(delete_dir);
	}
}
