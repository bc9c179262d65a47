/*
 * Presents a store home page inside a browser tab and routes store URLs to category, product list,
 * product detail or search views. doLoadUrl hands the URL to parseLoadUrl, which records the
 * target in mCurrentViewFlag and returns the query parameters. A switch then builds request
 * arguments through the shared GfanHelper instance and redirects to the matching client view. The
 * home page's four tiles open category views, and typed text that is not a URL becomes a search
 * through consumeUrl. While active, the view keeps a search button on the floating toolbar that
 * opens the address panel for store searches.
 */
package com.mx.garralia.app.gfan;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.FloatToolbar;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;
import android.util.Log;
import com.mx.calnovan.StringUtils;

import java.util.Hashtable;

public class MxGfanHomeClientView extends MxBrowserClientView {

    private static final String TAG = "MxGfanHomeClientView";

    private static final int FLAG_CATEGORY_VIEW = 0;

    private static final int FLAG_PRODUCTS_VIEW = 1;

    private static final int FLAG_PROD_DETAIL_VIEW = 2;

    private static final int FLAG_HOME_VIEW = 3;

    private static final int FLAG_SEARCH_VIEW = 4;

    private GfanHelper mStore;

    /**
     * Set by parseLoadUrl on every load and read right after by doLoadUrl; it stays -1 when a
     * non-empty query matches no known key, and then nothing is shown.
     */
    private int mCurrentViewFlag = -1;

    public MxGfanHomeClientView(MxActivity<?> context,
            BrowserTabCallback listener) {
        super(context, listener);
        // The helper is obtained as a single shared instance and is set up with this activity
        // before any request arguments are built from it.
        mStore = GfanHelper.getInstance();
        mStore.setUp(context);
    }

    @Override
    protected void doLoadUrl(String url) {

        // This call must come before the switch, because it is what sets mCurrentViewFlag; for the
        // home view it returns null, which is safe only because initHomeView never reads
        // queryArgs.
        Hashtable<String, String> queryArgs = parseLoadUrl(url);

        switch (mCurrentViewFlag) {
        case FLAG_CATEGORY_VIEW:
            activeMxGfanCategoryClientView(queryArgs);
            break;
        case FLAG_PRODUCTS_VIEW:
            activeMxGfanProductClientView(queryArgs);
            break;
        case FLAG_PROD_DETAIL_VIEW:
            activeMxGfanProdDetaClientView(queryArgs);
            break;
        case FLAG_HOME_VIEW:
            initHomeView();
            break;
        case FLAG_SEARCH_VIEW:
            // The search request starts at "0" and takes the keyword from the query, so a URL made
            // by consumeUrl reopens the same search; unlike the other branches, loadUrl is the URL
            // passed in rather than the inherited mUrl.
            GfanHelper.RequsetArgs args = mStore.getSearchRequestArgs(
                    String.valueOf(0),
                    queryArgs.get("keyword"), false);
            args.loadUrl = url;
            MxGfanProductClientView gview = new MxGfanProductClientView(
                    getActivity(), getClientViewListener(), args);
            redirectGfanClientView(gview);
            break;
        default:
            break;
        }
    }

    private void activeMxGfanProdDetaClientView(
            Hashtable<String, String> queryArgs) {
        GfanHelper.ProductInfo pInfo = new GfanHelper.ProductInfo();
        pInfo.p_id = queryArgs.get("pid");
        pInfo.name = queryArgs.get("title");
        pInfo.source_type = queryArgs.get("source_type");
        GfanHelper.RequsetArgs args = mStore.getProdDetaRequestArgs(pInfo);
        args.loadUrl = mUrl;
        MxGfanPrutDetailClientView prodDetaView = new MxGfanPrutDetailClientView(
                getActivity(), getClientViewListener(), args);
        redirectGfanClientView(prodDetaView);
    }

    private void activeMxGfanProductClientView(
            Hashtable<String, String> queryArgs) {
        // A missing or empty groupid stops here with no view change, so the current page stays on
        // screen.
        String groupId = queryArgs.get("groupid");
        if (groupId == null || "".equals(groupId))
            return;

        GfanHelper.GroupItemInfo info = new GfanHelper.GroupItemInfo();
        info.id = groupId;
        info.name = queryArgs.get("title");

        // The product list request is built from "0", the group item, "1" and the raw "group"
        // value, which may be null if the URL lacks it.
        GfanHelper.RequsetArgs args = mStore.getProductsRequestArgs(
                String.valueOf(0), info, "1",
                queryArgs.get("group"), false);
        args.loadUrl = mUrl;
        MxGfanProductClientView gProductView = new MxGfanProductClientView(
                getActivity(), getClientViewListener(), args);
        redirectGfanClientView(gProductView);
    }

    private void activeMxGfanCategoryClientView(
            Hashtable<String, String> queryArgs) {
        String group = queryArgs.get("group");
        // Only a missing group aborts; an empty group value is still passed on to the helper.
        if (group == null)
            return;
        GfanHelper.RequsetArgs args = mStore.getGroupRequsetArgs(group, false);
        args.loadUrl = mUrl;
        MxGfanCategoryClientView gCategoryView = new MxGfanCategoryClientView(
                getActivity(), getClientViewListener(), args);
        redirectGfanClientView(gCategoryView);
    }

    @Override
    public void onActive() {
        super.onActive();
        setupSearchButton();
    }

    @Override
    public void onDeActive()
    {
        // Undoes setupSearchButton by removing the button whose id is the same drawable id that
        // was used when it was added.
        FloatToolbar floatToolbar = (FloatToolbar) getActivity().findViewById(
                R.id.float_tool_bar);
        if (floatToolbar != null) {
            floatToolbar.removeImageView(R.drawable.m_menu_find);
        }
    }
    
    private View.OnClickListener cliekListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GfanHelper.RequsetArgs args = new GfanHelper.RequsetArgs();
            // Every category URL is based on target=home plus the group, for example target=home
            // and group=game; when reparsed, the "group" key overrides the home flag and the
            // category view is chosen.
            Hashtable<String, String> table = getQueryData("mx://market?target=home");

            switch (v.getId()) {
            case R.id.gfan_app:
                args = mStore
                        .getGroupRequsetArgs("app", false);
                table.put("group", "app");
                break;
            case R.id.gfan_game:
                args = mStore.getGroupRequsetArgs("game",
                        false);
                table.put("group", "game");
                break;
            case R.id.gfan_topic:
                args = mStore.getGroupRequsetArgs("topic",
                        false);
                table.put("group", "topic");
                break;
            case R.id.gfan_ebook:
                args = mStore.getGroupRequsetArgs("ebook",
                        false);
                table.put("group", "ebook");
                break;
            // An unknown id keeps the empty RequsetArgs and the plain home query, so a category
            // view is still created from them.
            default:
                break;
            }
            args.loadUrl = mStore.makeLoadUrl(table);
            MxGfanCategoryClientView gCategoryView = new MxGfanCategoryClientView(
                    getActivity(), getClientViewListener(), args);
            activeGfanClientView(gCategoryView);
        }
    };

    private void initHomeView() {
        // The title is reported before the layout is inflated, so the tab shows the store title
        // even while the page is being built.
        getClientViewListener().onReceivedTitle(this, getTitle(), false);
        View view = View.inflate(getContext(), R.layout.gfan_home_page, null);
        setContentView(view);
        AppUtils.setTileBackground(getContext().getResources(),
                R.drawable.bg, view);
        // Each tile is found by id in the inflated layout and filled by initUI; the tile ids must
        // match the cases in cliekListener for clicks to choose a group.
        LinearLayout app = (LinearLayout) this.findViewById(R.id.gfan_app);
        initUI(app, R.drawable.list_gfan_home_app, getString(R.string.gfan_app));

        LinearLayout game = (LinearLayout) this.findViewById(R.id.gfan_game);
        initUI(game, R.drawable.list_gfan_home_game,
                getString(R.string.gfan_game));

        LinearLayout topic = (LinearLayout) this
                .findViewById(R.id.gfan_topic);
        initUI(topic, R.drawable.list_gfan_home_topic,
                getString(R.string.gfan_topic));

        LinearLayout ebook = (LinearLayout) this
                .findViewById(R.id.gfan_ebook);
        initUI(ebook, R.drawable.list_gfan_home_ebook,
                getString(R.string.gfan_ebook));
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.gfan_home_page_title);
    }

    /**
     * Expects the tile layout to contain gfan_item_icon and gfan_item_name children; every tile
     * shares the one click listener, which tells them apart by view id.
     */
    private void initUI(LinearLayout app, int resid, String name) {
        ImageView img = (ImageView) app.findViewById(R.id.gfan_item_icon);
        img.setImageResource(resid);
        TextView tv = (TextView) app.findViewById(R.id.gfan_item_name);
        tv.setText(name);
        app.setOnClickListener(cliekListener);
    }

    /**
     * Key checks run in a fixed order and the later ones win: a query holding both group and pid
     * opens product detail, and one holding group and groupid opens the product list.
     */
    public Hashtable<String, String> parseLoadUrl(String url) {
        Hashtable<String, String> oldArgs = getQueryData(url);
        int flag = -1;

        if (oldArgs.size() == 0) {
            flag = FLAG_HOME_VIEW;
            mCurrentViewFlag = flag;
            return null;
        }

        if (oldArgs.containsKey("target")) { // home? or search ?
            // Hashtable.contains tests values, not keys, so this matches any parameter whose value
            // is "search" once a target key is present; a search returns at once and skips the
            // later key checks.
            if (oldArgs.contains("search")) {
                mCurrentViewFlag = FLAG_SEARCH_VIEW;
                return oldArgs;
            }
            if (oldArgs.contains("home"))
                flag = FLAG_HOME_VIEW;
        }

        if (oldArgs.containsKey("group"))
            flag = FLAG_CATEGORY_VIEW;

        if (oldArgs.containsKey("groupid"))
            flag = FLAG_PRODUCTS_VIEW;

        if (oldArgs.containsKey("pid"))
            flag = FLAG_PROD_DETAIL_VIEW;

        mCurrentViewFlag = flag;

        return oldArgs;
    }
    
    public void changeAddressPanel()
    {
        // Turns the address bar into a store search box by showing the panel, clearing its URL,
        // setting the store hint and mode, then focusing the editor and raising the soft keyboard.
        AddressPanel ap = (AddressPanel) getActivity().getSearchComponentView();
        ap.setVisibility(View.VISIBLE);
        ap.setHint2(getString(R.string.gfan_search_hint));
        ap.setUrl(null);
        ap.setMode(3);
        ProgressTextView ptv = (ProgressTextView) ap.findViewById(R.id.address_editor_with_progress);
        TextView tv = ptv.getEditor();
        tv.setCursorVisible(true);
        tv.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tv, 0x02);
        
    }

    @Override
    public boolean handleCommand(int commandid, View view) {

        // The command id is the drawable id registered in setupSearchButton; the press opens the
        // search box, and false is returned here as well as for every other command.
        if (commandid == R.drawable.m_menu_find) {
           changeAddressPanel();
           return false;
        }

        return false;
    }
    
    @Override
    public void afterActive()
    {
        super.afterActive();
    }
    private void setupSearchButton()
    {
        FloatToolbar floatToolbar = (FloatToolbar) getActivity().findViewById(
                R.id.float_tool_bar);
        Log.e(TAG, "onActive ,toolBar's log" + (floatToolbar == null));
        if (floatToolbar != null) {
            // Registers this view as the handler for the button, so presses reach handleCommand.
            floatToolbar.addImageView(R.drawable.m_menu_find, R.drawable.m_menu_find, 
                    R.drawable.tb_float_btn_bg, this, 2);
        }

    }

    private void redirectGfanClientView(MxBrowserClientView clientView) {
        redirect(clientView);
    }

    @Override
    public boolean consumeUrl(CharSequence keyword) {

        // Empty input is reported as consumed, so nothing is loaded for it.
        if (keyword == null || "".equals(keyword))
            return true;

        if (StringUtils.URL_PATTERN.matcher(keyword).matches()
                || keyword.toString().startsWith("mx://")) {
            return false;
        }

        GfanHelper.RequsetArgs args = mStore.getSearchRequestArgs(
                String.valueOf(0),
                keyword.toString(), false);
        // For the keyword "chess" the table holds target=search and keyword=chess, which
        // parseLoadUrl later maps back to the search view.
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("target", "search");
        table.put("keyword", keyword.toString());
        args.loadUrl = mStore.makeLoadUrl(table);

        MxGfanProductClientView gview = new MxGfanProductClientView(getActivity(),
                getClientViewListener(), args);
        activeGfanClientView(gview);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike redirectGfanClientView, which calls redirect, this hands the new view to the
     * activity's view manager; tile clicks and typed searches go this way, while URL loads use
     * redirect.
     */
    private void activeGfanClientView(MxBrowserClientView clientView) {
        getActivity().getViewManager().activeClientView(clientView);
    }

    private String getString(int strId) {
        return getResources().getString(strId);
    }
}
