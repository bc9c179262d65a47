package com.mx.garralia.baseui;

/**
 * save the callback
 *
 */
public interface TabPanelCallback {

    /**
     * 增加一个tab
     */
    public void newTab();

    /**
     * 关闭已选tab
     */
    public void close();

    /**
     * 关闭制定位置的tab
     *
     * @param position target position to close
     */
    public void closeTab(int position);

    /**
     * 选择一个tab
     *
     * @param position target position to select
     */
    public void selectTab(int position);

    /**
     * 当前是否可以切换tab
     *
     * @param position target position to select
     * @return true can select
     */
    public boolean canSwitchTab(int position);

}
