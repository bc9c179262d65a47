/*
 * Downloads banner images on a background task. When the supplied list is not empty, it wipes the
 * banners directory and then fetches each item's imgUrl into a file named by the item's position
 * in the list. linkUrl is not read here.
 */
package com.mx.garralia.tasks;

import android.os.Handler;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.net.QueryParser;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.calnovan.FileUtil;
import com.mx.calnovan.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class BannersDownloadTask extends MxAsyncTaskRequest {

    public static class BannerItemData {
        public String  imgUrl = "";
        public String  linkUrl = "";
    }

    private ArrayList<BannerItemData> mBannerImgUrl;

    public BannersDownloadTask(Handler callback,int taskId,ArrayList<BannerItemData> bannerImgUrl) {
        super(callback,taskId);
        mBannerImgUrl = bannerImgUrl;
    }

    @Override
    protected void doTaskInBackground() {
        int size = mBannerImgUrl.size();
        if (size > 0) {
            // The old directory is deleted only when at least one new banner exists, so an empty
            // list leaves earlier downloads in place.
            FileUtil.deleteRecursive(new File(MxBrowserProperties.BANNERS_DIR));
            for (int i = 0; i < size; ++i) {
                String url = mBannerImgUrl.get(i).imgUrl;
                String postfix = StringUtils.extractSuffix(url);
                // BANNERS_DIR is joined directly with the name, so it needs a trailing separator.
                // For example, if extractSuffix yields ".png" for item 2, the file is BANNERS_DIR
                // + "banners2.png".
                String filename = MxBrowserProperties.BANNERS_DIR + "banners" + Integer.toString(i) + postfix;
                QueryParser.downloadFile(url, filename, null);
            }
        }
    }

}
