/*
 * Collects the column lists passed as projections to database queries, one array per table. When
 * an array is handed to SQLiteDatabase.query, the cursor's column indices follow its element
 * order. Reordering entries therefore shifts the index of every later column for code that reads
 * by position. The arrays are public and mutable, so a write to any element is seen by every user.
 */
package com.mx.garralia;

public final class DownloadProjection
{
    public static final String[] HISTORY_PROJECTION =
        new String[] {
            "_id", "title", "url", "visits",
            "status", "last_visit", "favicon"
        };

    /**
     * Used by OffMsgDao.hasOffMsg, which only counts the matching rows and reads no column.
     */
    public static final String[] OFF_MSG_PROJECTION =
        new String[] {
            "_id", "server_path", "status"
        };

    public static final String[] BOOKMARK_PROJECTION =
        new String[] {
            "_id", "parent", "guid", "title",
            "url", "position", "level", "src",
            "visits", "type", "last_modify", "favicon",
            "most_favorite", "fast_group"
        };

    public static final String[] FEEDBACK_PROJECTION =
        new String[] {
            "_id", "msg_id", "reply_Date", "feedback_content",
            "reply_content"
        };

    public static final String[] TOP_SITE_PROJECTION =
        new String[] {
            "_id", "title", "url", "visits",
            "source", "type", "position", "icon_url",
            "icon"
        };

    public static final String[] QUICKDIAL_PROJECTION =
        new String[] {
            "_id", "quickdial_id", "title", "url", "source",
            "position", "deletable", "screen", "language",
            "flag", "user_modified", "icon_url", "icon"
        };

    public static final String[] USER_ACTION_PROJECTION =
        new String[] {
            "_id", "time", "login_state", "type_name",
            "type_action", "data"
        };

    public static final String[] BUTTON_EVENT_PROJECTION =
        new String[] {
            "_id", "buttonname", "buttontype",
            "tapcount", "timestamp"
        };

    public static final String[] EVENT_PROJECTION =
        new String[] {
            "_id", "eventtype", "eventcontent",
            "timestamp"
        };

    public static final String[] EVENT_COUNT_PROJECTION =
        new String[] {
            "_id", "eventtype", "eventcontent",
            "eventcount", "timestamp"
        };

    public static final String[] EVENT_SORT_PROJECTION =
        new String[] {
            "_id", "eventtype", "eventsort", "eventcontent",
            "eventcount", "timestamp"
        };

    public static final String[] NAVIGATION_PROJECTION =
        new String[] {
            "_id", "biz_type", "mx_position", "url_content",
            "start_timestamp", "end_timestamp", "_count",
            "display_content"
        };

    public static final String[] ATTACHMENT_PROJECTION =
        new String[] {
            "_id", "name", "path",
            "thumbnailPath", "source", "isSelected",
            "url", "thumbnailUrl", "downloadState",
            "_count"
        };

    /**
     * Unlike the other arrays this field is not final, so any class can reassign the reference
     * itself.
     */
    public static String[] DOWNLOADS_PROJECTION =
        new String[] {
            "_id", "uri", "title", "status", "total_bytes", "current_bytes",
            "_data", "description", "destination", "mimetype", "lastmod",
            "visibility", "control", "supportrange", "last_second_total_bytes",
            "operation", "server_path", "type", "args"
        };
}
