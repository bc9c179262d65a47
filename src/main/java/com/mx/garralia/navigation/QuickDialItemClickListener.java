package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;

final class QuickDialItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final MxHomeView homeView;
    
    QuickDialItemClickListener(MxHomeView _homeView) {
        homeView = _homeView;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, 
            View view, int position, long id) {
        MxBrowserActivity activity;
        // Matches QuickDialAdapter.getCount, which adds one to the row count; with 5 rows,
        // position 5 is the add tile.
        if (position == parent.getAdapter().getCount() - 1) {
            Intent addIntent = new Intent(homeView.getActivity(),
                    MxAddActivity.class);
            homeView.getActivity().startActivity(addIntent);
            // userdata
            StatisticsManager.getInstance().recordButtonTap(14, 1);
        } else {
            MxHomeView.QuickDialItemView itemView = (MxHomeView.QuickDialItemView) view;
            // bindView sets fullh and fullv for sources 4 and 5. The same string is passed as the
            // orientation extra.
            if ("fullh".equals(itemView.title) || "fullv".equals(itemView.title)) {
                Intent intent = new Intent(homeView.getActivity(), 
                        MxFullscreenWebviewActivity.class);
                intent.putExtra("url", itemView.url);
                intent.putExtra("orientation", itemView.title);
                homeView.getActivity().startActivity(intent);
            } else if (itemView.quickDialId == 6) {
                homeView.openAddon(itemView.url);
            } else if (itemView.url.equalsIgnoreCase("mx://apps")) {
                activity = (MxBrowserActivity) homeView.getActivity();
                activity.openUrl("mx://apps");
            } else if (itemView.url.equals("http://mm.vendor-cn.example/webapp/")) {
                Intent intent = new Intent(homeView.getActivity(), 
                        MxAppCenterActivity.class);
                intent.putExtra("currentUrl", "http://mm.vendor-cn.example/webapp/");
                homeView.getActivity().startActivity(intent);
            } else if (itemView.url.equals("http://mm.vendor.example/appsrecommend/?lang=en") ||
                       itemView.url.equals("http://mm.vendor-cn.example/appsrecommend/?lang=zh")) {
                Intent intent = new Intent(homeView.getActivity(), 
                        MxAppCenterActivity.class);
                // Whichever of the two recommendation addresses matched is passed on as
                // currentUrl.
                intent.putExtra("currentUrl", itemView.url);
                homeView.getActivity().startActivity(intent);
            } else {
                // Any url not matched above is opened through homeView.openNewUrl.
                homeView.openNewUrl(itemView.url);
            }
            // Statistics use the displayed title text and are recorded for every stored tile,
            // whichever branch ran.
            String title = itemView.titleView.getText().toString();
            StatisticsManager.getInstance().recordWebCount(7, title);
            StatisticsManager.getInstance().recordWebSort(3, title, itemView.url);
        }

    }
}
