/*
 * Keeps client views in an ordered list of ViewHistory groups, with currentIndex naming the
 * current group. Adding, inserting, removing and switching groups adjust currentIndex.
 * switchToGroup shows the chosen group's current view in the ContentHost and then tells the change
 * listener. saveGroups and restoreGroups write and read, through one Bundle, the group count, the
 * current index, each group's id by position, and each ViewHistory's own state. A failed restore
 * clears the thumbnails directory in the background, except when a single group fails to restore.
 * Many public methods are just other names that forward to setCurrentClient, getCurrentGroup or
 * getCurrentClient.
 */
package com.mx.braretro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.mx.garralia.net.BrowserUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ViewManager {
    /**
     * Static high-water mark of the group count, raised in insertGroup and shared by every
     * instance.
     */
    public static int maxGroupCount = 0;
    /**
     * client change listener
     */
    ClientViewChangeListener listener;
    private ArrayList groups;
    /**
     * -1 means there is no current group; any other value is an index into groups.
     */
    private int currentIndex;
    /**
     * content container to host client view
     */
    ContentHost container;
    /**
     * All four slide animations are built once in the constructor and sized to the screen width.
     */
    TranslateAnimation slideInFromLeft;
    TranslateAnimation slideOutRight;
    TranslateAnimation slideInFromRight;
    TranslateAnimation slideOutLeft;
    private final File thumbnailDir;
    private MxActivity activity;
    private final ArrayList<Handler.Callback> eventListeners = new ArrayList<Handler.Callback>();

    /**
     * show the new client with a slide animation; direction 1 slides to the left, 2 to the right
     */
    static void animateClientChange(ViewManager manager, ClientView from, ClientView to, int direction) {
        View fromView = (View) from;
        View toView = (View) to;
        // Any direction other than 1 or 2 shows the new client without animation. Neither branch
        // changes currentIndex or the group histories.
        if (direction == 1) {
            fromView.startAnimation(manager.slideOutLeft);
            toView.startAnimation(manager.slideInFromRight);
        } else if (direction == 2) {
            fromView.startAnimation(manager.slideOutRight);
            toView.startAnimation(manager.slideInFromLeft);
        }
        manager.container.showClient(to);
        manager.listener.onClientViewChange(to);
    }

    /**
     * create a view manager instance
     *
     * @param activity MxActivity instance
     * @param listener listener to track current client state
     */
    public ViewManager(MxActivity activity, ContentHost host,
                       ClientViewChangeListener listener) {
        this.activity = null;
        container = null;
        this.listener = null;
        // 3 is only the starting capacity; the list can grow without limit.
        groups = new ArrayList(3);
        currentIndex = -1;
        container = host;
        this.listener = listener;
        this.activity = activity;

        // On a screen 800 pixels wide, slideInFromLeft moves from x -800 to 0 and slideOutRight
        // from 0 to 800, each over 200 ms.
        float s = BrowserUtils.getScreenWidth(activity);
        slideInFromLeft = new TranslateAnimation(-s, 0.0F, 0.0F, 0.0F);
        slideOutRight = new TranslateAnimation(0.0F, s, 0.0F, 0.0F);
        slideInFromRight = new TranslateAnimation(s, 0.0F, 0.0F, 0.0F);
        slideOutLeft = new TranslateAnimation(0.0F, -s, 0.0F, 0.0F);
        slideInFromLeft.setDuration(200L);
        slideOutRight.setDuration(200L);
        slideInFromRight.setDuration(200L);
        slideOutLeft.setDuration(200L);

        // getDir creates the private thumbnails directory if it does not already exist.
        thumbnailDir = activity.getDir("thumbnails",0);
        if (maxGroupCount < groups.size()) {
            maxGroupCount = groups.size();
        }
    }

    /**
     * a listener of the task results sent to the activity's event handler
     */
    public final void addEventListener(Handler.Callback listener) {
        // There is no duplicate check, so a callback added twice gets each message twice.
        eventListeners.add(listener);
    }

    final void notifyEventListeners(int what, int arg1, int arg2, Object obj) {
        // Each listener receives its own Message with no target handler, and the results of
        // handleMessage are ignored.
        for (Handler.Callback l : eventListeners) {
            l.handleMessage(Message.obtain(null, what, arg1, arg2, obj));
        }
    }

    public final File getThumbnailDir() {
        return thumbnailDir;
    }

    /**
     * instantiate a client view by its class name (a subclass may create it otherwise)
     *
     * @param className client view class name
     */
    public ClientView createView(String className) {
        // The class needs a public constructor that takes MxActivity. A missing class, a missing
        // constructor, a constructor that throws, or a class that is not a ClientView all print
        // the trace and yield null, which callers must handle.
        ClientView clientview = null;
        try {
            ClassLoader loader = activity.getClassLoader();
            Class clazz = loader.loadClass(className);
            Constructor constructor = clazz
                    .getConstructor(MxActivity.class);
            Object obj = constructor.newInstance(activity);
            clientview = (ClientView) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientview;
    }

    /**
     * add a client as a new group at the end and make it current
     */
    public final ViewHistory addGroup(ClientView clientview) {
        return insertGroup(clientview, true, groups.size());
    }

    /**
     * insert a client view to index position
     */
    public final ViewHistory insertGroup(ClientView clientview, boolean isFront, int index) {
        // index must be between 0 and the group count, or ArrayList.add throws
        // IndexOutOfBoundsException.
        ViewHistory grouphistory = new ViewHistory(this);
        groups.add(index, grouphistory);
        if (isFront) {
            // currentIndex is set first so that setCurrentClient finds the new, still empty group
            // and adds the view to it with flag true.
            currentIndex = index;
            setCurrentClient(clientview, false);
        } else {
            // A background group gets its view with flag false, and currentIndex is left
            // unchanged.
            grouphistory.addView(clientview, false);
        }
        if (maxGroupCount < groups.size()) {
            maxGroupCount = groups.size();
        }
        return grouphistory;
    }

    public final void removeGroup(int i) {
        // An empty list returns quietly, while a bad index on a non-empty list throws.
        if (groups.size() <= 0) return;
        if (i >= 0 && i < groups.size()) {
            // Removing the only group sets the index to -1. Removing index 0 makes whatever group
            // is now first current. Removing an index at or before the current one sets it to i -
            // 1, so removing current group 2 out of 4 makes group 1 current.
            if (groups.size() == 1) {
                currentIndex = -1;
            } else if (i == 0) {
                currentIndex = 0;
            } else if (i <= currentIndex) {
                currentIndex = i - 1;
            }
            ViewHistory g = (ViewHistory) groups.remove(i);
            // The removed history is cleared before the new current group is shown through
            // switchToGroup.
            g.clear();
            if (currentIndex >= 0 && currentIndex < groups.size()) {
                switchToGroup(currentIndex);
            }
        } else {
            throw new IllegalStateException("invalid groud index[" + i + "]");
        }
    }

    public final ViewHistory getCurrentGroup() {
        if (currentIndex == -1 || groups.size() == 0) {
            return null;
        }
        return (ViewHistory) groups.get(currentIndex);
    }

    public final ClientView getCurrentClient() {
        ClientView clientview = null;
        if (groups.size() > 0) {
            // When groups exist, an invalid currentIndex throws instead of returning null.
            if (currentIndex < 0 || currentIndex >= groups.size()) {
                throw new IllegalStateException("invalid activite groud id [" + currentIndex + "]");
            }
            clientview = ((ViewHistory) groups.get(currentIndex)).getCurrent();
        }
        return clientview;
    }

    final void showClientView(ClientView clientview) {
        // The host shows the view before the listener hears about it.
        container.showClient(clientview);
        listener.onClientViewChange(clientview);
    }

    public final void switchToGroup(int i) {
        // An empty list always throws here, and so does a group with no current view, just below.
        if (i < 0 || i > groups.size() - 1) {
            throw new IllegalStateException("specify groud id not exist [" + i + "]");
        }

        ViewHistory g = (ViewHistory) groups.get(i);
        int gindex = groups.indexOf(g);
        ClientView clientview = g.getCurrent();
        if (clientview == null) {
            throw new IllegalStateException("client view group not bind any view");
        }
        showClientView(clientview);
        // currentIndex changes only after the host and listener have been told, so code run from
        // onClientViewChange still sees the previous index.
        currentIndex = gindex;
    }

    public final void switchClient(ClientView clientview) {
        setCurrentClient(clientview, false);
    }

    public final void setCurrentClient(ClientView clientview, boolean flag) {
        ViewHistory g = getCurrentGroup();
        if (g != null) {
            // With flag true, the group's history is cleared first, leaving the new view as its
            // only entry.
            if (flag) {
                g.clear();
            }
            g.addView(clientview, true);
        } else {
            // With no current group, addGroup creates a new group and calls back in here with that
            // group current; the index is then set to 0.
            addGroup(clientview);
            currentIndex = 0;
        }
    }

    public final boolean isCurrentClient(ClientView clientview) {
        boolean flag;
        ViewHistory grouphistory;
        flag = false;
        grouphistory = getCurrentGroup();
        // Compares by identity, and only against the current group's top view.
        if (grouphistory != null && grouphistory.getCurrent() == clientview) {
            flag = true;
        }
        return flag;
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final ViewHistory getGroup(int i) {
        if (i < 0 || i >= groups.size()) return null;
        return (ViewHistory) groups.get(i);
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final int indexOfClient(ClientView clientview) {
        int i;
        int j;
        j = 0;
        i = 0;
        while (i < groups.size()) {
            // Searches every view in each group's views list with equals, not just the top one, so
            // a view deep in group 2's history yields 2.
            boolean flag = ((ViewHistory) groups.get(i)).views.
                    indexOf(clientview) >= 0;
            j = i;
            if (flag) {
                j = i;
                break;
            }
            i++;
        }
        // Reaching the end without a match, including on an empty list, gives -1.
        if (i == groups.size()) j = -1;
        return j;
    }

    public final ViewHistory getGroupOf(ClientView clientview) {
        // getGroup turns -1 into null, so an unknown view gives null.
        return getGroup(indexOfClient(clientview));
    }

    public final boolean isClientAt(int i, ClientView clientview) {
        // Throws on a bad index; otherwise it compares only the group's top view.
        if (i < 0 || i >= groups.size()) {
            throw new IllegalStateException("invalid groud index[" + i + "]");
        }
        return getGroup(i).getCurrent() == clientview;
    }

    public final boolean restoreGroups(Bundle bundle) {
        boolean flag = true;
        if (bundle == null) {
            flag = false;
        } else {
            try {

                int i = bundle.getInt("groups", 0);
                for (int j = 0; j < i; j++) {
                    // Restored groups are added after any groups already in the list, and each
                    // takes its id from the key groupid followed by its index.
                    ViewHistory grouphistory = new ViewHistory(this);
                    grouphistory.groupId = bundle.getString("groupid" + j);
                    if (grouphistory.restoreState(bundle)) {
                        groups.add(grouphistory);
                    } else {
                        groups.clear();
                        currentIndex = -1;
                        return false;
                    }
                }

                currentIndex = bundle.getInt("current_group", 0);

            } catch (Exception exception) {
                exception.printStackTrace();
                flag = false;
                groups.clear();
                currentIndex = -1;
            }
        }
        // A saved current index outside the restored groups also counts as failure; for example, a
        // count of 0 with current_group 0 fails here.
        if (currentIndex < 0 || currentIndex >= groups.size()) {
            flag = false;
        }
        if (flag) {
            switchToGroup(currentIndex);
        } else {
            // On failure, every file in the thumbnails directory is deleted in the background.
            new FileDeleteTask((byte) 0).execute(thumbnailDir.listFiles());
        }
        return flag;
    }

    public final void saveGroups(Bundle bundle) {
        int i = groups.size();
        bundle.putInt("groups", i);
        int j = currentIndex;
        // An invalid current index is saved as 0. So an empty manager saves groups 0 and
        // current_group 0, which restoreGroups then reports as failure.
        if (j < 0 || j >= i) {
            j = 0;
        }
        bundle.putInt("current_group", j);
        for (j = 0; j < i; j++) {
            ViewHistory grouphistory = getGroup(j);
            bundle.putString((new StringBuilder("groupid")).append(j).toString(), grouphistory.groupId);
            grouphistory.saveState(bundle);
        }
    }

    final ClientView createClientView(String className) {
        return createView(className);
    }

    final void switchView(ClientView from, ClientView to, int direction) {
        animateClientChange(this, from, to, direction);
    }

    public final ClientView getCurrentView() {
        return getCurrentClient();
    }

    public final ClientView getCurrentClientView() {
        return getCurrentClient();
    }

    /**
     * show a client view after the current one of the current group
     */
    public final void showView(ClientView clientview) {
        setCurrentClient(clientview, false);
    }

    public final void activeClientView(ClientView clientview) {
        setCurrentClient(clientview, false);
    }

    public final void open(ClientView clientview) {
        setCurrentClient(clientview, false);
    }

    /**
     * make the client view the only one of the current group
     */
    public final void setClientView(ClientView clientview) {
        setCurrentClient(clientview, true);
    }

    /**
     * open the client view in a new group
     */
    public final void addView(ClientView clientview) {
        addGroup(clientview);
    }

    public final void clear() {
        // Only the current group is cleared, and it stays in the list as the current group.
        ViewHistory g = getCurrentGroup();
        if (g != null) {
            g.clear();
        }
    }

    public final ViewHistory getContainer(ClientView clientview) {
        return getGroupOf(clientview);
    }

    public final ViewHistory getViewHistory() {
        return getCurrentGroup();
    }

    public final ViewHistory getCurrentHistory() {
        return getCurrentGroup();
    }

    public final ViewHistory getHistory() {
        return getCurrentGroup();
    }

    public final int getViewCount() {
        return getGroupCount();
    }

    /**
     * the current client view as a tab of the add-ons' tab API, or null
     */
    public final TabContent getCurrentTab() {
        ClientView clientview = getCurrentClient();
        // Null when there is no current client or when it is not a TabContent.
        return clientview instanceof TabContent ? (TabContent) clientview : null;
    }

    public final File getViewDir() {
        return thumbnailDir;
    }

    /**
     * @return 1 for the current client view, 0 for one in the background, -1 for one not held here
     */
    public final int getViewState(ClientView clientview) {
        // A view lower in the current group's history, or anywhere in another group, gives 0.
        if (isCurrentClient(clientview)) {
            return 1;
        }
        return indexOfClient(clientview) >= 0 ? 0 : -1;
    }

    public final void destroyAll() {
        // Clears every group's history but keeps the groups themselves and leaves currentIndex
        // unchanged.
        for (int i = 0; i < groups.size(); i++) {
            ViewHistory g = (ViewHistory) groups.get(i);
            g.clear();
        }
    }

}
