/*
 * Defines the table names, column-name sets, projections and CREATE statements for the browser's
 * SQLite tables: bookmark, history, quick dial, RSS channel and channel item, and three statistics
 * tables. Most column sets extend BrowserColumns, which adds title and url to the _ID from
 * BaseColumns, while the statistics sets extend BaseColumns directly. Each projection and each
 * CREATE string is built from the same constants, so a column renamed in its interface changes
 * both the schema and the queries. A cursor opened with a projection has its columns in the
 * array's order, which is not always the CREATE order.
 */
package com.mx.garralia;

import android.provider.BaseColumns;

public class MxTableDefine
{
	/**
	 * The CREATE statements below build on these names, so a change here renames the table only in
	 * newly created databases.
	 */
	public static final String BOOKMARK = "bookmark";
	public static final String HISTORY = "history";
	public static final String QUICK_DIAL = "quickdial";
	public static final String RSS_CHANNEL = "channel";
	public static final String RSS_CHANNEL_ITEM = "channel_item";	
	
	// sync
	public static final String SYNC_BOOKMARK_MAPPINGS = "_sync_mapping_bookmark";
	
	/**
	 * bookmark type: item or folder
	 */
	public static final int BOOKMARK_ITEM = 0;
	/**
	 * Values for the bookmark type column, whose default of 0 makes a row an item unless it is
	 * explicitly set to folder.
	 */
	public static final int BOOKMARK_FOLDER = 1;
	/**
	 * bookmark src: mobile or PC
	 */
	public static final int BOOKMARK_SRC_MOBILE = 0;
	/**
	 * Values for the bookmark src column; its default of 0 marks a row as mobile unless it is set
	 * to PC.
	 */
	public static final int BOOKMARK_SRC_PC = 1;
	
	/**
	 * Cursor indexes follow this array, 0 for _id through 6 for favicon; status sits at 4 and
	 * last_visit at 5, the reverse of their CREATE order.
	 */
	public static final String[] HISTORY_PROJECTION = new String[] 
		{
			HistoryColumns._ID, HistoryColumns.TITLE, HistoryColumns.URL,
			HistoryColumns.VISITS, HistoryColumns.STATUS, HistoryColumns.LAST_VISIT,
			HistoryColumns.FAVICON
		};
	
	/**
	 * Twelve columns; src is at cursor index 7 and visits at 8, swapped relative to the CREATE
	 * statement, so positional reads must follow this array.
	 */
	public static final String[] BOOKMARK_PROJECTION = new String[] 
		{
			BookmarkColumns._ID, BookmarkColumns.PARENT, BookmarkColumns.GUID,
			BookmarkColumns.TITLE, BookmarkColumns.URL, BookmarkColumns.POSITION,
			BookmarkColumns.LEVEL, BookmarkColumns.SRC, BookmarkColumns.VISITS,
			BookmarkColumns.TYPE, BookmarkColumns.LAST_MODIFY,
			BookmarkColumns.FAVICON
		};
	
	/**
	 * Five columns in the same order as the RSS channel CREATE statement.
	 */
	public static final String[] RSS_CHANNEL_PROJECTION = new String[] 
  	      {RssChannelColumns._ID, RssChannelColumns.TITLE, RssChannelColumns.URL, RssChannelColumns.ADD_WIDGET, RssChannelColumns.SOURCE};
	
	/**
	 * Seven columns in the same order as the channel item CREATE statement, with channel_id at
	 * index 1.
	 */
	public static final String[] RSS_CHANNEL_ITEM_PROJECTION = new String[] 
	   	      {RssChannelItemColumns._ID, RssChannelItemColumns.CHANNEL_ID, RssChannelItemColumns.TITLE,
	        RssChannelItemColumns.URL, RssChannelItemColumns.PUB_DATE, RssChannelItemColumns.DESCRIPTION, RssChannelItemColumns.READ};
	
	/**
	 * Nine columns in the same order as the quick dial CREATE statement, from _id at 0 to the icon
	 * blob at 8.
	 */
	public static final String[] QUICK_DIAL_PROJECTION = new String[]
		{
			QuickDialColumns._ID, QuickDialColumns.TITLE, QuickDialColumns.URL,
			QuickDialColumns.VISITS, QuickDialColumns.SOURCE, QuickDialColumns.TYPE,
			QuickDialColumns.POSITION, QuickDialColumns.ICON_URL, QuickDialColumns.ICON
		};

	/**
	 * StatisticsDbWrapper.getAllEntries queries with this array, so its cursor columns follow this
	 * order.
	 */
	public static final String[] STATISTICS_PROJECTION = new String[]
		{
			StatisticsColumns._ID, StatisticsColumns.TIME, StatisticsColumns.LOGIN_STATE,
			StatisticsColumns.TYPE_NAME, StatisticsColumns.TYPE_ACTION,
			StatisticsColumns.DATA
		};

	/**
	 * Five columns in the same order as the statistics UI CREATE statement.
	 */
	public static final String[] STATISTICS_UI_PROJECTION = new String[]
		{
			StatisticsUiColumns._ID, StatisticsUiColumns.BUTTONNAME, StatisticsUiColumns.BUTTONTYPE,
			StatisticsUiColumns.TAPCOUNT, StatisticsUiColumns.TIMESTAMP
		};

	/**
	 * Four columns in the same order as the statistics UE CREATE statement.
	 */
	public static final String[] STATISTICS_UE_PROJECTION = new String[]
		{
			StatisticsUeColumns._ID, StatisticsUeColumns.EVENTTYPE,
			StatisticsUeColumns.EVENTCONTENT, StatisticsUeColumns.TIMESTAMP
		};

	/**
	 * Shared base for the history, bookmark, RSS and quick dial column sets, so every table built
	 * from it names _id, title and url the same way.
	 */
	public interface BrowserColumns extends BaseColumns
    {
        /**
         * The title of the row
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * The url of the row
         * <P>Type: TEXT</P>
         */
        public static final String URL = "url";
    }

    public interface HistoryColumns extends BrowserColumns
    {
    	public static final String VISITS = "visits";
        public static final String LAST_VISIT = "last_visit";
        public static final String FAVICON = "favicon";
        /**
         * Holds one of the HISTORY_STATUS values; the column defaults to 0, which equals
         * HISTORY_STATUS_NORMAL.
         */
        public static final String STATUS = "status";
    }
    
    /**
     * Values for the history status column; 0 matches the column default, so a newly inserted row
     * is normal.
     */
    public final static int HISTORY_STATUS_NORMAL = 0;
    public final static int HISTORY_STATUS_MASK_OPENING = 1;
    public final static int HISTORY_STSTUS_MASK_LAST_OPENED = 2;
    
    public static final int MAX_RSS_CHANNEL_ITEM = 50;
 
    /**
     * Parent, position and level together place each bookmark in a tree of folders and items.
     */
    public interface BookmarkColumns extends BrowserColumns
    {
    	/**
    	 * The id of the parent folder
    	 * <P>
    	 * Type: INTEGER
    	 * </P>
    	 */
    	public static final String PARENT = "parent";
    	/**
    	 * Looked up through the bmIdxGuid index created below.
    	 */
    	public static final String GUID = "guid";
    	public static final String FAVICON = "favicon";
    	/**
    	 * Declared with no default, so a row inserted without it holds NULL.
    	 */
    	public static final String LAST_MODIFY = "last_modify";
    	
		/**
		 * position at the same level
		 */
	 	public static final String POSITION = "position";
	 	
	 	/**
	 	 * level in the bookmark tree
	 	 */
	  	public static final String LEVEL = "level";
	  	
		public static final String VISITS = "visits";
		public static final String TYPE = "type";
		/**
		 * mobile, PC
		 */
		public static final String SRC = "src";
    }
    
    /**
     * A final class rather than an interface, yet it still inherits _ID, TITLE and URL through
     * BrowserColumns, so RssChannelColumns._ID resolves like the other sets.
     */
    public static final class RssChannelColumns   implements BrowserColumns
    {

    	/**
    	 * Defaults to 0 in the channel table.
    	 */
    	public static final String ADD_WIDGET = "add_widget";
		public static final String SOURCE = "source";	  	
    }
    
    public interface RssChannelItemColumns  extends BrowserColumns
    {
    	public static final String CHANNEL_ID = "channel_id";
    	/**
    	 * SQLite matches column names without regard to case, so queries may spell this column in
    	 * other casing.
    	 */
    	public static final String PUB_DATE = "pub_Date";
    	public static final String DESCRIPTION = "description";
    	/**
    	 * Defaults to 0, so a newly inserted item starts with the value 0.
    	 */
    	public static final String READ = "read";
    }
    
    public interface QuickDialColumns extends BrowserColumns
    {
    	public static final String VISITS = "visits";
    	/**
    	 * Source and type both default to 1 in the quick dial table, unlike the bookmark src and
    	 * type columns, which default to 0.
    	 */
    	public static final String SOURCE = "source";
    	public static final String TYPE = "type";
    	public static final String POSITION = "position";   	
    	public static final String ICON_URL = "icon_url";
    	/**
    	 * The icon is stored as a blob that defaults to NULL, alongside its text URL in ICON_URL.
    	 */
    	public static final String ICON = "icon";
    }

    /**
     * SQLite assigns rowids starting at 1 when an INTEGER PRIMARY KEY is left unset, so 0 never
     * collides with an auto-assigned id.
     */
    public static final long ROOT_ID = 0L;
    
    /**
     * Common database for Browser
     * Statistics
     */
    public static final String STATISTICS_TABLE = "statistics";
    /**
     * Table for the StatisticsUiColumns set; its CREATE statement follows StatisticsColumns below.
     */
    public static final String STATISTICS_UI_TABLE = "statisticsui";
    public static final String STATISTICS_UE_TABLE = "statisticsue";
    
    // Creates the table for statistics 
    public static final String SQL_CREATE_TABLE_STATISTICS =
        "CREATE TABLE " + STATISTICS_TABLE + " (" +
            StatisticsColumns._ID + " INTEGER PRIMARY KEY," +
            StatisticsColumns.TIME + " LONG," +
            StatisticsColumns.LOGIN_STATE + " INTEGER," +
            StatisticsColumns.TYPE_NAME + " TEXT," +
            StatisticsColumns.TYPE_ACTION + " TEXT," +
            StatisticsColumns.DATA + " TEXT" +
        ");";
    
    /**
     * Extends BaseColumns directly, so these rows have no title or url columns.
     */
    public interface StatisticsColumns extends BaseColumns {
    	/**
    	 * StatisticsDbWrapper.insert stores formatted date text here; SQLite keeps it as text
    	 * because it does not parse as a number.
    	 */
    	public static final String TIME = "time";
    	public static final String LOGIN_STATE = "login_state";
    	public static final String TYPE_NAME = "type_name";
    	public static final String TYPE_ACTION = "type_action";
    	public static final String DATA = "data";
    }
    
    // Creates the table for statisticsUI 
    public static final String SQL_CREATE_TABLE_STATISTICS_UI =
        "CREATE TABLE " + STATISTICS_UI_TABLE + " (" +
        	StatisticsUiColumns._ID + " INTEGER PRIMARY KEY," +
        	StatisticsUiColumns.BUTTONNAME + " INTEGER, " +
        	StatisticsUiColumns.BUTTONTYPE + " INTEGER, " +
        	StatisticsUiColumns.TAPCOUNT + " INTEGER, " +
        	StatisticsUiColumns.TIMESTAMP + " LONG " +
        ");";
    
    /**
     * Every column except _id is declared INTEGER or LONG in the CREATE statement above, including
     * the button name.
     */
    public interface StatisticsUiColumns extends BaseColumns {
    	public static final String BUTTONNAME = "buttonname";
    	public static final String BUTTONTYPE = "buttontype";
    	public static final String TAPCOUNT = "tapcount";
    	public static final String TIMESTAMP = "timestamp";    	
    }
    
    
    // Creates the table for statisticsUE 
    public static final String SQL_CREATE_TABLE_STATISTICS_UE =
            " create table "
                    + STATISTICS_UE_TABLE
                    + " ("
                    + StatisticsUeColumns._ID
                    + " integer primary key ,"
                    + StatisticsUeColumns.EVENTTYPE
                    + " integer ,"
                    + StatisticsUeColumns.EVENTCONTENT
                    + " integer,"
                    + StatisticsUeColumns.TIMESTAMP
                    + " long );";
    
    /**
     * Column names for the UE table; its CREATE statement above uses lower-case SQL keywords,
     * which SQLite accepts the same way.
     */
    public interface StatisticsUeColumns extends BaseColumns {
    	public static final String EVENTTYPE = "eventtype";
    	public static final String EVENTCONTENT = "eventcontent";
    	public static final String TIMESTAMP = "timestamp";
    }    
    
    
    /**
     * Common database for Browser
     * Quick dial support
     */
    public static final String SQL_CREATE_TABLE_QUICK_DIAL =
		"CREATE TABLE " + QUICK_DIAL + " (" +
	    QuickDialColumns._ID + " INTEGER PRIMARY KEY," +
	    QuickDialColumns.TITLE + " TEXT," +
	    QuickDialColumns.URL + " TEXT," +
	    QuickDialColumns.VISITS + " INTEGER DEFAULT 0," +
	    QuickDialColumns.SOURCE + " INTEGER DEFAULT 1," +
	    QuickDialColumns.TYPE + " INTEGER DEFAULT 1," +
	    QuickDialColumns.POSITION + " INTEGER," +
	    QuickDialColumns.ICON_URL + " TEXT," +
	    QuickDialColumns.ICON + " BLOB DEFAULT NULL" +
		");";

    /**
     * RSS constants.
     */  
    public static final String SQL_CREATE_TABLE_RSS_CHANNEL =
    		"CREATE TABLE " + RSS_CHANNEL  + " (" +
    	          RssChannelColumns._ID + " INTEGER PRIMARY KEY," +
    	          RssChannelColumns.TITLE + " TEXT," +
    	          RssChannelColumns.URL + " TEXT," +
    	          RssChannelColumns.ADD_WIDGET + " INTEGER DEFAULT 0," +
    	          RssChannelColumns.SOURCE + " INTEGER DEFAULT 1" +    	          
    		");";
    
   /**
    * Each item points to its channel through channel_id, which holds the channel row's _id.
    */
   public static final String SQL_CREATE_TABLE_RSS_CHANNEL_ITEM =
	   "CREATE TABLE " + RSS_CHANNEL_ITEM  + " (" +
	          RssChannelItemColumns._ID + " INTEGER PRIMARY KEY," +
	          RssChannelItemColumns.CHANNEL_ID + " INTEGER," +
	          RssChannelItemColumns.TITLE + " TEXT," +
	          RssChannelItemColumns.URL + " TEXT," +
	          RssChannelItemColumns.PUB_DATE + " LONG," +
	          RssChannelItemColumns.DESCRIPTION + " TEXT," +
	          RssChannelItemColumns.READ + " INTEGER DEFAULT 0" +	          
		");";
   
   
	
	/**
	 * history table
	 */
	public static final String SQL_CREATE_TABLE_HISTORY =
		"CREATE TABLE " + HISTORY + " ("
			+ HistoryColumns._ID + " INTEGER PRIMARY KEY,"
			+ HistoryColumns.TITLE + " TEXT,"
			+ HistoryColumns.URL + " TEXT,"
			+ HistoryColumns.VISITS + " INTEGER,"
			+ HistoryColumns.LAST_VISIT + " LONG,"
			+ HistoryColumns.STATUS + " INTEGER DEFAULT 0, "
			+ HistoryColumns.FAVICON + " BLOB DEFAULT NULL "
			+ ");";
	
	/**
	 * Position, level, visits, src and type default to 0, so a row inserted with only title and
	 * url becomes a mobile item at position 0 and level 0, with a NULL parent.
	 */
	public static final String SQL_CREATE_TABLE_BOOKMARK =
		"CREATE TABLE " + BOOKMARK + " ("
			+ BookmarkColumns._ID + " INTEGER PRIMARY KEY, "
			+ BookmarkColumns.PARENT + " INTEGER, "
			+ BookmarkColumns.GUID + " VARCHAR[40], "
			+ BookmarkColumns.TITLE + " TEXT, "
			+ BookmarkColumns.URL + " TEXT, "
			+ BookmarkColumns.POSITION + " INTEGER DEFAULT 0, "
			+ BookmarkColumns.LEVEL + " INTEGER DEFAULT 0, "
			+ BookmarkColumns.VISITS + " INTEGER DEFAULT 0, "
			+ BookmarkColumns.SRC +  " INTEGER DEFAULT 0, "
			+ BookmarkColumns.TYPE + " INTEGER DEFAulT 0, "
			+ BookmarkColumns.LAST_MODIFY + " LONG, "
			+ BookmarkColumns.FAVICON + " BLOB DEFAULT NULL"
			 
			+ ");";
	/**
	 * IF NOT EXISTS lets these run on every database open without failing once the index exists;
	 * they name the table and columns literally, so renaming BOOKMARK or a column constant does
	 * not update them.
	 */
	public static final String SQL_CREATE_INDEX_BOOKMARK_URL = 
		"CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)";
	public static final String SQL_CREATE_INDEX_BOOKMARK_PID =
		"CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)";
	public static final String SQL_CREATE_INDEX_BOOKMARK_GUID =
		"CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)";
}
