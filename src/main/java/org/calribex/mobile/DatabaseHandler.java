/*
 * Keeps a per-user local SQLite cache for the app. It holds playback positions, currently-watching
 * items, VOD home lists, IPTV channels and banners, EPG shows with the hour window they cover,
 * ratings, ads, image refresh times and last-update timestamps. onCreate builds every table and
 * onUpgrade drops and rebuilds them, so cached data does not survive a DB_VERSION change. Most
 * writers either append rows or update by id and user_id, then insert when no row matched; readers
 * map cursor rows onto GridItems and related model objects. getChannelsWithShows joins channels to
 * the EPG shows in a time window and groups the rows per channel, and deleteOlderData announces
 * EPG pruning through a local broadcast.
 */
package org.calribex.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import iptv.DatabaseListener;
import iptv.IptvImageRefreshTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vod.CategoryIds;
import vod.ChannelItem;
import vod.GridItems;
import vod.Times;

public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    public static final int DB_VERSION = 16;
    // Database Name
    public static final String DB_NAME = "calribex";
    private static final String TABLE_EPG_CACHE_HOURS = "epg_cache_hours";
    public static final String TABLE_NAME = "vod";

    public static final String TABLE_PARENTAL = "parental_table";
    public static final String TABLE_CURRENT_WATCHING = "table_currently_watching";
    public static final String TABLE_EPG = "table_epg";
    public static final String TABLE_SEARCH_DATA = "table_search_content";
    public static final String TABLE_SEARCH_KEYS = "table_search_keys";
    public static final String TABLE_IPTV = "table_iptv_channels";
    public static final String TABLE_RATINGS = "table_rating";
    public static final String EPG_DATA_INSERTED_LISTENER = "org.calribex.epg_inserted_intent";
    /**
     * Action of the local broadcast that deleteOlderData sends after it prunes EPG rows; receivers
     * must register for it with LocalBroadcastManager.
     */
    public static final String EPGDATADELETELISTENER = "org.calribex.epg_delete_intent";
    public static final String TABLE_IPTV_BANNER = "table_iptv_banner";
    public static final String TABLE_IPTV_BANNER_REFRESH="table_iptv_banner_preview_refresh";
    public static final String TABLE_UPDATE_TIMESTAMP = "table_update_timestamp";
    public static final String TABLE_VOD_HOME = "vod_home";

    private static final String TABLE_ADVERTISEMENT="tbl_advertisement";

    private static final String KEY_AD_ID="ad_id";

    /**
     * Autoincrement primary key of every table; getCurrentWatching sorts on it descending, so rows
     * inserted later come first.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_POSITION = "content_position";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CAST = "cast";
    public static final String KEY_YEAR = "year";
    public static final String KEY_TIME = "time";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SUB_TIME = "sub_time";
    public static final String KEY_RATING = "rating";
    public static final String KEY_TRAILER = "trailer";
    public static final String KEY_RATED = "rated";
    public static final String KEY_EPISODE = "episode";
    public static final String KEY_EPISODE_TITLE = "episode_title";
    public static final String KEY_EPISODES_LIST = "episode_list";
    public static final String KEY_SEASON = "season";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_DIRECTOR = "director";
    public static final String KEY_CATEGORY_LIST = "categories";
    public static final String KEY_TOTAL_LENGTH = "total_length";
    public static final String KEY_LEVEL = "level";
    public static final String SEARCH_KEY = "search_key";
    public static final String KEY_THUMBNAIL2 = "thumbnail2";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_P_STATUS = "parental_status";
    public static final String KEY_LOCKED = "locked";
    public static final String KEY_SHOWS_OBJECT = "shows_object";

    private static final String KEY_PREVIEW_REFRESH_TIME="previewRefresh";
    private static final String KEY_BANNER_REFRESH_TIME="bannerRefresh";

    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL_TITLE = "channel_title";
    public static final String KEY_CHANNEL_NUMBER = "channel_number";
    private static final String KEY_CHANNEL_ICON = "channel_icon";
    private static final String KEY_IPTV_PREVIEW = "iptv_preview";
    private static final String KEY_IPTV_BANNER = "iptv_banner";
    private static final String KEY_WATERMARK = "watermark";
    private static final String KEY_SHOW_ID = "show_id";
    public static final String KEY_TYPE="type";
    private static final String KEY_CUR_HOUR ="cur_hour";
    private static final String KEY_FROM_HOUR ="from_hour";
    private static final String KEY_TO_HOUR ="to_hour";
    private static final String KEY_START_TIME ="start_time";
    private static final String KEY_END_TIME ="end_time";
    public static final String KEY_VALUE_ONE="new_record";

    private static final String KEY_PARAMETER="parameter";
    /**
     * Column name for the ad flag, stored as INTEGER and read back with getInt in getAds.
     */
    private static final String isAdvertisement="isAdvertisement";


    /**
     * Set only by the two-argument constructor; it stays null on the instance built by getHelper.
     */
    DatabaseListener.DataDeleteLisener listener;
    private static SQLiteDatabase db;
    public static int time;
    /**
     * Lazily created shared helper handed out by getHelper.
     */
    private static DatabaseHandler instance;

    public DatabaseHandler(Context context, DatabaseListener.DataDeleteLisener listener) {

        super(context, DB_NAME, null, DB_VERSION);
        this.listener=listener;
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; only the first
     * caller's context is used, and later calls get the same instance whatever context they pass.
     */
    public static synchronized DatabaseHandler getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHandler(context);
        return instance;
    }
    /**
     * Constructor without a delete listener, used by getHelper.
     */
    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Playback positions per user and content; every column is TEXT NOT NULL, so positions and
        // lengths are stored as strings and a null value makes the insert fail the constraint.
        String CREATE_TABLE_PLAYBACK_POSITIONS = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_USER_ID + " TEXT" + " NOT NULL, "+KEY_CONTENT_ID + " TEXT" + " NOT NULL, " + KEY_CONTENT_POSITION + " TEXT"
                + " NOT NULL, " + KEY_TOTAL_LENGTH + " TEXT" + " NOT NULL" + ")";
        db.execSQL(CREATE_TABLE_PLAYBACK_POSITIONS);

        // Mirrors the VOD item fields read back by getCurrentWatching, including thumbnail2, but
        // has no locked or type column.
        String CREATE_TABLE_CURRENTLY_WATCHING = "CREATE TABLE " + TABLE_CURRENT_WATCHING + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONTENT_ID + " TEXT, " + KEY_TITLE + " TEXT, "
                + KEY_IMAGE + " TEXT," + KEY_THUMBNAIL + " TEXT, " + KEY_THUMBNAIL2 + " TEXT, "
                + KEY_DESCRIPTION + " TEXT, " + KEY_YEAR + " TEXT, " + KEY_CAST + " TEXT, " + KEY_DIRECTOR
                + " TEXT, " + KEY_TIME + " TEXT, " + KEY_TOKEN + " TEXT, " + KEY_SUB_TIME + " TEXT, " + KEY_RATING
                + " TEXT, " + KEY_TRAILER + " TEXT, " + KEY_RATED + " TEXT, " + KEY_EPISODE + " TEXT, "
                + KEY_EPISODE_TITLE + " TEXT, " + KEY_SEASON + " TEXT, " + KEY_INTRO + " TEXT, " + KEY_CATEGORY_LIST
                + " TEXT, " + KEY_USER_ID + " TEXT "+")";
        db.execSQL(CREATE_TABLE_CURRENTLY_WATCHING);

        // Search results share the item columns and add locked, the search key and a timestamp.
        String CREATE_TABLE_SEARCH_DATA = "CREATE TABLE " + TABLE_SEARCH_DATA + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONTENT_ID + " TEXT, " + KEY_TITLE + " TEXT, "
                + KEY_IMAGE + " TEXT, " + KEY_THUMBNAIL + " TEXT, "
                + KEY_DESCRIPTION + " TEXT, " + KEY_YEAR + " TEXT, " + KEY_CAST + " TEXT, " + KEY_DIRECTOR
                + " TEXT, " + KEY_TIME + " TEXT, " + KEY_TOKEN + " TEXT, " + KEY_SUB_TIME + " TEXT, " + KEY_RATING
                + " TEXT, " + KEY_TRAILER + " TEXT, " + KEY_RATED + " TEXT, " + KEY_EPISODE + " TEXT, "
                + KEY_EPISODE_TITLE + " TEXT, " + KEY_SEASON + " TEXT, " + KEY_INTRO + " TEXT, " + KEY_CATEGORY_LIST
                + " TEXT, " + KEY_USER_ID + " TEXT, " + KEY_LOCKED + " TEXT, " + SEARCH_KEY + " TEXT, " + KEY_TIMESTAMP + " TEXT"+")";
        db.execSQL(CREATE_TABLE_SEARCH_DATA);

        // Maps a rating string to a level string; getRatingLevel looks it up and getRatingCount
        // counts it.
        String CREATE_TABLE_RATINGS = "CREATE TABLE " + TABLE_RATINGS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_RATING + " TEXT, " + KEY_LEVEL + " TEXT"+")";
        db.execSQL(CREATE_TABLE_RATINGS);

        // Holds search terms per user with a timestamp.
        String CREATE_TABLE_SEARCH_KEYS = "CREATE TABLE " + TABLE_SEARCH_KEYS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SEARCH_KEY + " TEXT, " + KEY_USER_ID + " TEXT, " + KEY_TIMESTAMP + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_SEARCH_KEYS);

        // channel_number is INTEGER because getChannelsWithShows orders by it and groups rows on
        // its changes; channel_id is the value matched against show_id in that join.
        String CREATE_TABLE_IPTV = "CREATE TABLE " + TABLE_IPTV + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CHANNEL_ID + " TEXT, "
                + KEY_TITLE + " TEXT, "
                +KEY_CHANNEL_NUMBER + " INTEGER , "
                + KEY_DESCRIPTION+" TEXT, "
                + KEY_IMAGE+" TEXT, "
                + KEY_THUMBNAIL+" TEXT, "
                + KEY_CHANNEL_ICON + " TEXT, "
                + KEY_IPTV_BANNER+ " TEXT, "
                + KEY_IPTV_PREVIEW+ " TEXT, "
                + KEY_WATERMARK+ "  TEXT, "
                + KEY_TYPE+ " TEXT, "
                + KEY_USER_ID + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_IPTV);

        // A subset of the channel table without channel_number, banner or preview columns, which
        // is why insertIptvChannels and getIptvChannels branch on the table name.
        String CREATE_TABLE_IPTV_BANNER = "CREATE TABLE " + TABLE_IPTV_BANNER + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, "
                + KEY_CHANNEL_ID + " TEXT, "
                + KEY_DESCRIPTION+" TEXT, "
                + KEY_IMAGE+" TEXT, "
                + KEY_THUMBNAIL+" TEXT, "
                + KEY_CHANNEL_ICON + " TEXT, "
                + KEY_WATERMARK+ "  TEXT, "
                + KEY_TYPE+ " TEXT, "
                + KEY_USER_ID + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_IPTV_BANNER);

        // insertUpdateTimestamp only appends and getUpdateTimeStamp returns whichever matching row
        // the cursor yields first, so an older row stays visible unless delete(userId,
        // TABLE_UPDATE_TIMESTAMP, type) removes it first.
        String CREATE_TABLE_UPDATE_TIMESTAMP = "CREATE TABLE " + TABLE_UPDATE_TIMESTAMP + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USER_ID + " TEXT, " + KEY_TYPE + " TEXT, " + KEY_TIMESTAMP + " TEXT"+")";
        db.execSQL(CREATE_TABLE_UPDATE_TIMESTAMP);

        // VOD home lists; the type column separates the lists of one user, and getVodData and
        // delete both filter on it.
        String CREATE_TABLE_VOD_HOME = "CREATE TABLE "+ TABLE_VOD_HOME+"(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONTENT_ID + " TEXT, " + KEY_TITLE + " TEXT, "
                + KEY_IMAGE + " TEXT," + KEY_THUMBNAIL + " TEXT, " + KEY_THUMBNAIL2 + " TEXT, "
                + KEY_DESCRIPTION + " TEXT, " + KEY_YEAR + " TEXT, " + KEY_CAST + " TEXT, " + KEY_DIRECTOR
                + " TEXT, " + KEY_TIME + " TEXT, " + KEY_TOKEN + " TEXT, " + KEY_SUB_TIME + " TEXT, " + KEY_RATING
                + " TEXT, " + KEY_TRAILER + " TEXT, " + KEY_RATED + " TEXT, " + KEY_EPISODE + " TEXT, "
                + KEY_EPISODE_TITLE + " TEXT, " + KEY_SEASON + " TEXT, " + KEY_INTRO + " TEXT, " + KEY_CATEGORY_LIST
                + " TEXT, " + KEY_LOCKED + " TEXT, " + KEY_TYPE+" TEXT, " + KEY_USER_ID + " TEXT "+")";
        db.execSQL(CREATE_TABLE_VOD_HOME);

        // LONG is not a SQLite type name, so these columns get NUMERIC affinity and keep the
        // inserted long values as integers.
        String CREATE_TABLE_EPG_CACHE_HOURS = "CREATE TABLE " + TABLE_EPG_CACHE_HOURS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CUR_HOUR + " LONG, " + KEY_FROM_HOUR + " LONG, "
                + KEY_TO_HOUR +" LONG, "+ KEY_USER_ID + " TEXT"+")";
        db.execSQL(CREATE_TABLE_EPG_CACHE_HOURS);

        // show_id holds the item id given to insertEpgData and is what getChannelsWithShows joins
        // to channel_id; the times have NUMERIC affinity and are compared with plain < and > in
        // the queries.
        String CREATE_TABLE_EPG_DATA = "CREATE TABLE " + TABLE_EPG + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + KEY_SHOW_ID + " INTEGER, "
                + KEY_TITLE+" TEXT, "
                + KEY_DESCRIPTION+" TEXT, "
                + KEY_SHOWS_OBJECT+" TEXT, "
                +KEY_START_TIME + " LONG, "
                + KEY_END_TIME+" LONG, "
                + KEY_IMAGE+" TEXT, "
                + KEY_THUMBNAIL+" TEXT, "
                + KEY_USER_ID + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_EPG_DATA);

        // start_time is the value deleteAdvertisement compares against to drop expired ads.
        String CREATE_TABLE_ADVERTISEMENT = "CREATE TABLE " + TABLE_ADVERTISEMENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_AD_ID + " INTEGER , "
                + KEY_CHANNEL_ID + " INTEGER, "
                + KEY_IMAGE+" TEXT, "
                + KEY_THUMBNAIL+" TEXT, "
                + isAdvertisement+" INTEGER, "
                + KEY_START_TIME + " INTEGER, "
                + KEY_PARAMETER+" TEXT, "
                + KEY_USER_ID + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_ADVERTISEMENT);

        // One row per insertBannerRefreshTime call, holding the banner and preview refresh
        // intervals for a user.
        String CREATE_TABLE_IPTV_BANNER_REFRESH = "CREATE TABLE " + TABLE_IPTV_BANNER_REFRESH + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_BANNER_REFRESH_TIME + " INTEGER, "
                + KEY_PREVIEW_REFRESH_TIME + " INTEGER, "
                + KEY_USER_ID + " TEXT )";
        db.execSQL(CREATE_TABLE_IPTV_BANNER_REFRESH);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Every table created in onCreate is dropped here whatever the old and new versions are; a
        // table added to onCreate must also be dropped here, or its CREATE TABLE would fail on
        // upgrade because the table already exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT_WATCHING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_KEYS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IPTV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IPTV_BANNER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATE_TIMESTAMP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VOD_HOME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG_CACHE_HOURS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ADVERTISEMENT);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_IPTV_BANNER_REFRESH);
        // Create tables again
        onCreate(db);

    }
    /**
     * Appends a row in its own transaction; nothing replaces earlier rows, so repeated calls leave
     * several rows that getRefreshTimes returns together.
     */
    public void insertBannerRefreshTime(int banner_refresh_timne , int preview_refresh_time,String userid){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try{
            values.put(KEY_BANNER_REFRESH_TIME, banner_refresh_timne);
            values.put(KEY_PREVIEW_REFRESH_TIME, preview_refresh_time);
            values.put(KEY_USER_ID,userid);
            db.insert(TABLE_IPTV_BANNER_REFRESH, null, values);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

    }
    /**
     * Returns one IptvImageRefreshTime per stored row, banner time first and preview time second,
     * or an empty list when the user has none.
     */
    public List<IptvImageRefreshTime> getRefreshTimes(String userid){
        List<IptvImageRefreshTime> list=new ArrayList<>();
        String countQuery = "SELECT * FROM " + TABLE_IPTV_BANNER_REFRESH+ " WHERE user_id = ? "  ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userid});
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    IptvImageRefreshTime iptvImageRefreshTime=new IptvImageRefreshTime(cursor.getInt(cursor.getColumnIndex(KEY_BANNER_REFRESH_TIME)),cursor.getInt(cursor.getColumnIndex(KEY_PREVIEW_REFRESH_TIME)));
                    list.add(iptvImageRefreshTime);
                }
            }
        }finally {
            cursor.close();
        }

        return list;
    }
    /**
     * Plain insert with no duplicate check, so the same ad stored twice yields two rows; its time
     * goes into start_time for later pruning.
     */
    public void insertAds(GridItems advertisement,String userid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            values.put(KEY_AD_ID,advertisement.getId());
            values.put(KEY_CHANNEL_ID,advertisement.getIptvID());
            values.put(KEY_IMAGE, advertisement.getImage_url());
            values.put(KEY_PARAMETER,advertisement.getParameter());
            values.put(isAdvertisement,advertisement.isAdvertisement());
            values.put(KEY_THUMBNAIL,advertisement.getThumnbnail());
            values.put(KEY_START_TIME,advertisement.getTime());
            values.put(KEY_USER_ID,userid);
            db.insert(TABLE_ADVERTISEMENT, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Rebuilds ads for the user; the ad id is stored as INTEGER and turned back into a string, and
     * start_time is not read back.
     */
    public List<GridItems> getAds(String userid){
        List<GridItems> list = new ArrayList<>();
        String countQuery = "SELECT * FROM " + TABLE_ADVERTISEMENT + " WHERE user_id = ? ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userid});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GridItems gridItems=new GridItems();
                gridItems.setIptvID(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_ID)));
                gridItems.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_AD_ID))));
                gridItems.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                gridItems.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                gridItems.setAdvertisement(cursor.getInt(cursor.getColumnIndex(isAdvertisement)));
                gridItems.setParameter(cursor.getString(cursor.getColumnIndex(KEY_PARAMETER)));
                list.add(gridItems);
            }
        }
        return list;
    }


    /**
     * Upsert keyed on channel_id and user_id inside one transaction, so a channel exists at most
     * once per user in the given table; description and image are not written and stay null.
     */
    public void insertIptvChannels(GridItems items, String tableName,String user_id,String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            values.put(KEY_CHANNEL_ID, items.getId());
            values.put(KEY_TITLE, items.getTitle());
            // The banner table has no channel_number column, so putting it there would make the
            // update and insert fail on an unknown column.
            if(tableName.equals(TABLE_IPTV))
                values.put(KEY_CHANNEL_NUMBER,items.getChannelNumber());
            values.put(KEY_THUMBNAIL, items.getThumnbnail());
            values.put(KEY_CHANNEL_ICON, items.getChannelicon());
            values.put(KEY_WATERMARK, items.getWatermark());
            // Nor has it the banner and preview columns.
            if(tableName.equals(TABLE_IPTV)) {
                values.put(KEY_IPTV_BANNER,items.getBanner());
                values.put(KEY_IPTV_PREVIEW,items.getPreview());
            }
            values.put(KEY_USER_ID, user_id);
            values.put(KEY_TYPE,type);
            // update returns the number of matched rows; 0 means the channel is new for this user
            // and it is inserted. For example, the first call for channel "12" inserts and a
            // second call for "12" rewrites that same row.
            int rows = db.update(tableName, values, KEY_CHANNEL_ID + " = ? AND " + KEY_USER_ID+"=?", new String[]{items.getId(),user_id});
            if (rows == 0) {
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    // Counts the rows of the given channel in the IPTV channel table.
    private int checkIptvId(String userId,String channelId){
        String countQuery = "SELECT * FROM " + TABLE_IPTV+ " WHERE user_id= ? AND channel_id= ?" ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userId,channelId});

        return cursor.getCount();
    }
    /**
     * Returns an empty GridItems when no row matches; with several matches the last row's values
     * win. Any exception is swallowed and the object is returned with whatever fields were already
     * set.
     */
    public GridItems getChannelInfo(String userid,String channelId){
        GridItems gridItems=new GridItems();
        String countQuery = "SELECT * FROM " + TABLE_IPTV+ " WHERE user_id= ? AND channel_id= ?" ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userid,channelId});
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    gridItems.setWatermark(cursor.getString(cursor.getColumnIndex(KEY_WATERMARK)));
                    gridItems.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                    gridItems.setChannelicon(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON)));
                    gridItems.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                }
            }
        }catch (Exception e){
        }
        return gridItems;
    }


    /**
     * Inserts each item with no duplicate check and no transaction; it always writes
     * channel_number, banner and preview, so only a table with those columns, such as TABLE_IPTV,
     * accepts the rows.
     */
    public void insertIptvChannelsList(ArrayList<GridItems> items, String tableName,String user_id,String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        for (int i=0;i<items.size();i++) {
            values=new ContentValues();
            values.put(KEY_CHANNEL_ID, items.get(i).getId());
            values.put(KEY_TITLE, items.get(i).getTitle());
            values.put(KEY_CHANNEL_NUMBER,items.get(i).getChannelNumber());
            values.put(KEY_THUMBNAIL, items.get(i).getThumnbnail());
            values.put(KEY_CHANNEL_ICON, items.get(i).getChannelicon());
            values.put(KEY_WATERMARK, items.get(i).getWatermark());
            values.put(KEY_IPTV_BANNER,items.get(i).getBanner());
            values.put(KEY_IPTV_PREVIEW,items.get(i).getPreview());
            values.put(KEY_USER_ID, user_id);
            values.put(KEY_TYPE,type);
            db.insert(tableName, null, values);
        }
    }

    /**
     * Upsert keyed on show id, user and start time. Long.parseLong throws NumberFormatException
     * when the time or end time is null or not numeric, and null thumbnail or image URLs are
     * stored as empty strings.
     */
    public void insertEpgData(GridItems items,String table_name,String userid){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SHOW_ID,items.getId());
        values.put(KEY_TITLE,items.getTitle());
        values.put(KEY_DESCRIPTION,items.getDescription());
        values.put(KEY_THUMBNAIL,items.getThumnbnail()!=null ? items.getThumnbnail():"");
        values.put(KEY_IMAGE,items.getImage_url()!=null ? items.getImage_url():"");
        values.put(KEY_USER_ID,userid);
        values.put(KEY_START_TIME,Long.parseLong(items.getTime()));
        values.put(KEY_END_TIME,Long.parseLong(items.getEndTime()));
        // The start time is bound as text; start_time's NUMERIC affinity converts it back to a
        // number for the comparison, so a show sent again with the same start updates its row.
        int rows = db.update(table_name, values, KEY_SHOW_ID + " = ? AND " + KEY_USER_ID+"=? AND "+KEY_START_TIME+"=?", new String[]{items.getId(),userid,items.getTime()});
        if (rows == 0) {
            db.insert(table_name, null, values);
        }
    }

    /**
     * Reads the channel table or the banner table by name. The banner table has no preview, banner
     * or channel number column, so those fields stay unset for it.
     */
    public ArrayList<GridItems> getIptvChannels(String userid,String table_name){
        ArrayList<GridItems> list = new ArrayList<>();
        // The table name is concatenated into the SQL and only the user id is bound; description
        // is not written by either channel insert method here, so it reads back null.
        String countQuery = "SELECT * FROM " + table_name + " WHERE user_id= ? " ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userid});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GridItems gridItems = new GridItems();
                gridItems.setId(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ID)));
                gridItems.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                gridItems.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                gridItems.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                if (table_name.equals(TABLE_IPTV)) {
                    gridItems.setPreview(cursor.getString(cursor.getColumnIndex(KEY_IPTV_PREVIEW)));
                    gridItems.setBanner(cursor.getString(cursor.getColumnIndex(KEY_IPTV_BANNER)));
                }
                gridItems.setChannelicon(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON)));
                gridItems.setWatermark(cursor.getString(cursor.getColumnIndex(KEY_WATERMARK)));
                if (table_name.equals(TABLE_IPTV))
                    gridItems.setChannelNumber(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_NUMBER)));
                list.add(gridItems);
            }
        }
        return list;
    }
   /**
    * Returns the shows airing at currentTime, with the bounds inlined as numbers. With currentTime
    * 1000, a show from 998 to 1001 matches, one starting at 999 fails start < 999, and one ending
    * at 1000 fails end > 1000.
    */
   public ArrayList<GridItems> getEpgData(String userid,String table_name,long currentTime){
        ArrayList<GridItems> list=new ArrayList<>();
       String sql= "SELECT * FROM "+ table_name + " WHERE user_id= ? "+
               " AND "+KEY_START_TIME+"<"+ (currentTime-1) + " AND "+KEY_END_TIME+">"+ (currentTime);
       SQLiteDatabase db = getWritableDatabase();
       Cursor cursor = db.rawQuery(sql, new String[]{userid});
               ArrayList<GridItems> showsforselectedHour = new ArrayList<>();
               if (cursor.moveToNext()) {
                   do {
                       GridItems showObject=new GridItems();
                       showObject.setId(cursor.getString(cursor.getColumnIndex(KEY_SHOW_ID)));
                       showObject.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                       showObject.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                       // Null thumbnail and image become empty strings, so callers never receive
                       // null for these two fields.
                       showObject.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL))!=null ? cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)):"");
                       showObject.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE))!=null ? cursor.getString(cursor.getColumnIndex(KEY_IMAGE)):"");
                       list.add(showObject);
                   } while (cursor.moveToNext());
               }
       return list;
   }


    /**
     * Left-joins every channel to the EPG shows overlapping the window from currentTime to
     * endTime, ordered by channel number, then folds consecutive rows with the same number into
     * one ChannelItem holding that channel's shows.
     */
    public ArrayList<ChannelItem> getChannelsWithShows(String userid, long currentTime, long endTime) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The channel title is aliased to channel_title, so the plain title column in the result
        // is the show's. A show is kept if it spans the whole window, starts inside it, or ends
        // inside it; AND binds tighter than OR, so the first condition pairs the start and end
        // bounds. With currentTime 100 and endTime 200, shows 50-250, 150-300 and 50-150 match,
        // but 50-100 does not.
        String rawQuery = "SELECT * FROM ( SELECT " + KEY_CHANNEL_ID + ", " + KEY_TITLE + " AS " + KEY_CHANNEL_TITLE + ", " + KEY_CHANNEL_NUMBER
                + ", " + KEY_CHANNEL_ICON + "," + KEY_IPTV_PREVIEW + "," + KEY_IPTV_BANNER+","+KEY_USER_ID + " FROM " + DatabaseHandler.TABLE_IPTV + " ) " +
                "LEFT JOIN ( SELECT " + KEY_SHOW_ID + ", " + KEY_TITLE + ", " + KEY_DESCRIPTION + ", " + KEY_START_TIME + ", " + KEY_END_TIME + ", "
                + KEY_THUMBNAIL + ", " + KEY_IMAGE + " FROM " + TABLE_EPG + " WHERE " + KEY_START_TIME + "<" + (currentTime + 1) + " AND " + KEY_END_TIME
                + ">" + (endTime - 1) + " OR " + KEY_START_TIME + " BETWEEN " + (currentTime + 1) + " AND " + (endTime - 1) + " OR " + KEY_END_TIME
                + " BETWEEN " + (currentTime + 1) + " AND " + (endTime-1) + ") ON " + KEY_CHANNEL_ID + " = " + KEY_SHOW_ID + " WHERE "+KEY_USER_ID +" = ?"+" ORDER BY " + KEY_CHANNEL_NUMBER;
        Cursor cursor = sqLiteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(userid)});
        ArrayList<ChannelItem> list = new ArrayList<>();
        ArrayList<GridItems> showObjectArrayList = new ArrayList<>();
        try {
            int lastChannelNumber = Integer.MIN_VALUE;
            while (cursor.moveToNext()) {
                GridItems showObject = new GridItems();
                showObject.setId(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ID)));
                // A channel with no show in the window still yields one row with null show
                // columns; these become empty strings, and getLong yields 0 for the missing times.
                showObject.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)) != null ? cursor.getString(cursor.getColumnIndex(KEY_TITLE)) : "");
                showObject.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION))!=null ? cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)):"");
                showObject.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL))!=null ? cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)):"");
                showObject.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE))!=null ? cursor.getString(cursor.getColumnIndex(KEY_IMAGE)):"");
                if(cursor.getString(cursor.getColumnIndex(KEY_IPTV_BANNER))!=null){
                    showObject.setBanner(cursor.getString(cursor.getColumnIndex(KEY_IPTV_BANNER)));
                }
                if(cursor.getString(cursor.getColumnIndex(KEY_IPTV_PREVIEW))!=null){
                    showObject.setPreview(cursor.getString(cursor.getColumnIndex(KEY_IPTV_PREVIEW)));
                }
                showObject.setTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_START_TIME)))!=null ? String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_START_TIME))):"");
                showObject.setChannelicon(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON))!=null ? cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON)):"");
                showObject.setChannelNumber(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_NUMBER)));
                showObject.setEndTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_END_TIME)))!=null ? String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_END_TIME))) : "");
                // Rows are ordered by channel number; start a new channel group when the number changes
                if (lastChannelNumber != showObject.getChannelNumber()) {
                    if (lastChannelNumber != Integer.MIN_VALUE) {
                        GridItems model = showObjectArrayList.get(0);
                        list.add(new ChannelItem(model.getId(), model.getChannelicon(), model.getChannelNumber(), showObjectArrayList));
                        showObjectArrayList = new ArrayList<>();
                    }
                    showObjectArrayList.add(showObject);
                    lastChannelNumber = showObject.getChannelNumber();
                } else {
                    showObjectArrayList.add(showObject);
                }
            }
            // With no rows, get(0) throws IndexOutOfBoundsException; the catch below prints it and
            // execution falls through to close the cursor and return the empty list.
            GridItems model = showObjectArrayList.get(0);
            list.add(new ChannelItem(model.getId(), model.getChannelicon(), model.getChannelNumber(), showObjectArrayList));
            if (cursor == null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor == null) {
                return list;
            }
        } catch (Throwable th) {
            // Other Throwables close the cursor before rethrowing, so the cursor is released on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
            throw  th;
        }
        cursor.close();
        return list;
    }

    /**
     * The table name is concatenated into the SQL; returns the icon of the last matching row, or
     * "" when there is none.
     */
    public String getChannelThumb(String userid,String table_name,String channel_id){
        String countQuery = "SELECT " + KEY_CHANNEL_ICON + " FROM " + table_name + " WHERE user_id= ? AND channel_id= ?";
        SQLiteDatabase db = getWritableDatabase();
        String channelIcon="";
        Cursor cursor = db.rawQuery(countQuery, new String[]{userid,channel_id});

        try {
            if(cursor.getCount()>0){
                    while (cursor.moveToNext()) {
                        channelIcon=cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return channelIcon;
    }

    /**
     * Returns 0 when no row matches; only a table with a channel_number column, such as TABLE_IPTV
     * among those created here, can be queried.
     */
    public int getChannelNumber(String userid,String table_name,String channel_id){
        int channel_number= 0 ;
        SQLiteDatabase db = getWritableDatabase();
        String countQuery = "SELECT " + KEY_CHANNEL_NUMBER + " FROM " + table_name + " WHERE user_id= ? AND channel_id= ?";

        Cursor cursor = db.rawQuery(countQuery, new String[]{userid,channel_id});

        try {
            if(cursor.getCount()>0){
                    while (cursor.moveToNext()) {
                        channel_number=cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_NUMBER));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return channel_number;
    }



    /**
     * Appends without removing older rows for the same user and type; see the update timestamp
     * table in onCreate for how reads treat several rows.
     */
    public void insertUpdateTimestamp(String timestamp, String userId,String con_type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_USER_ID, userId);
        values.put(KEY_TYPE,con_type);
        db.insert(TABLE_UPDATE_TIMESTAMP, null, values);
    }

    /**
     * Removes the user's rows of one type; the table must have a type column, which among those
     * created here means the channel, banner, update timestamp and VOD home tables.
     */
    public void delete(String userId, String tableName,String type) {
        SQLiteDatabase db = getWritableDatabase();
        if(db.isOpen())
            db.delete(tableName, KEY_USER_ID+"=? AND "+KEY_TYPE+"=?",new String[]{userId,type});
    }
    /**
     * Drops the user's ads whose start_time is below curet, with curet inlined into the SQL; any
     * failure is swallowed.
     */
    public void deleteAdvertisement(String userid,long curet){
        SQLiteDatabase db = getWritableDatabase();
        try{
            if(db.isOpen()){
                db.delete(TABLE_ADVERTISEMENT,KEY_USER_ID+"=?"+" AND "+KEY_START_TIME+"<"+curet,new String[]{userid});
            }
        }catch (Exception e){

        }


    }

    /**
     * Returns null when no timestamp exists for the user and type; otherwise it returns the first
     * row the cursor yields.
     */
    public String getUpdateTimeStamp(String userId, String type) {
        String countQuery = "SELECT " + KEY_TIMESTAMP + " FROM " + TABLE_UPDATE_TIMESTAMP + " WHERE user_id= ? AND type=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userId,type});
        String check = null;

        try {
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                check = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
            }
        } finally {
            cursor.close();
        }
        return check;
    }

    /**
     * Appends a mapping; the same rating inserted twice leaves two rows, and getRatingLevel reads
     * the first.
     */
    public void insertRatings(String ratings, String level) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_RATING, ratings);
        values.put(KEY_LEVEL, level);
        db.insert(TABLE_RATINGS, null, values);
    }

    /**
     * Returns the first matching level, or the default string "111" when the rating is unknown.
     */
    public String getRatingLevel(String rating) {
        String countQuery = "SELECT " + KEY_LEVEL + " FROM " + TABLE_RATINGS + " WHERE " + KEY_RATING + "= ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{rating});
        String check = "111";
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            check = cursor.getString(cursor.getColumnIndex(KEY_LEVEL));
        }
        return check;
    }

    /**
     * Returns the row count of the ratings table, 0 when empty.
     */
    public int getRatingCount() {
        String countQuery = "SELECT COUNT(" + "*" + ") FROM " + TABLE_RATINGS;
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) is 0 on an
        // empty table.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        return count;
    }

    /**
     * Upsert keyed on content and user. For example, the first save of content "7" for user "u"
     * matches 0 rows and inserts, and later saves overwrite that row's position and length.
     */
    public void updateIfExistsElseInsert(String user_id,String content_id, String content_position, String total_length) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTENT_ID, content_id);
        values.put(KEY_CONTENT_POSITION, content_position);
        values.put(KEY_TOTAL_LENGTH, total_length);
        values.put(KEY_USER_ID, user_id);
        int rows = db.update(TABLE_NAME, values, KEY_CONTENT_ID + " = ? AND " + KEY_USER_ID+"=?", new String[]{content_id,user_id});

        if (rows == 0) {
            values.put(KEY_CONTENT_ID, content_id);
            values.put(KEY_CONTENT_POSITION, content_position);
            values.put(KEY_TOTAL_LENGTH, total_length);
            values.put(KEY_USER_ID, user_id);
            db.insert(TABLE_NAME, null, values);
        }
    }
    /**
     * Returns the stored position string, or "0" when this user has no row for the content.
     */
    public String getLastPosition(String id,String user_id) {
        String countQuery = "SELECT " + KEY_CONTENT_POSITION + " FROM " + TABLE_NAME + " WHERE " + KEY_CONTENT_ID
                + "= ? AND " + KEY_USER_ID + "= ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{id,user_id});
        String check = "0";
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            check = cursor.getString(cursor.getColumnIndex(KEY_CONTENT_POSITION));
        }
        return check;
    }

    /**
     * Returns the stored total length string, or "0" when no row exists; the cursor is closed
     * before returning.
     */
    public String getTotalLength(String id,String user_id) {
        String countQuery = "SELECT " + KEY_TOTAL_LENGTH + " FROM " + TABLE_NAME + " WHERE " + KEY_CONTENT_ID
                + "= ? AND " + KEY_USER_ID + "= ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{id,user_id});
        String check = "0";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            check = cursor.getString(cursor.getColumnIndex(KEY_TOTAL_LENGTH));
        }
        cursor.close();
        return check;
    }
    /**
     * Collects the content ids stored for the user, then issues one delete per id while iterating
     * the cursor; any exception is swallowed and the cursor is closed in finally.
     */
    public void deleteLastPosition(String userId) {
        SQLiteDatabase db = getWritableDatabase();
        String countQuery = "SELECT " + KEY_CONTENT_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_USER_ID + "= ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{userId});
        try {
            if (cursor.moveToFirst()) {
                do {
                    db.delete(TABLE_NAME, KEY_CONTENT_ID + "= ?", new String[]{cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID))});
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
    }

    /**
     * Upsert keyed on content and user. An update keeps the row's original _id, so
     * getCurrentWatching's newest-first order reflects when an item was first inserted, not when
     * it was last updated. categories is stored as given, and readers parse it as a JSON list of
     * CategoryIds.
     */
    public void currentWatchingInsertUpdate(String title,String image,String thumnbnail,String content_id, String description,
                                            String director, String cast, String year, String time, String token,
                                            String sub_time, String rating, String trailer, String rated, String episode,
                                            String episode_title, String season, String intor, String categories, String user_id, String thumbnail2){

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_IMAGE, image);
        values.put(KEY_THUMBNAIL, thumnbnail);
        values.put(KEY_THUMBNAIL2, thumbnail2);
        values.put(KEY_CONTENT_ID, content_id);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_DIRECTOR, director);
        values.put(KEY_CAST, cast);
        values.put(KEY_YEAR, year);
        values.put(KEY_TIME, time);
        values.put(KEY_TOKEN, token);
        values.put(KEY_SUB_TIME, sub_time);
        values.put(KEY_RATING, rating);
        values.put(KEY_TRAILER, trailer);
        values.put(KEY_RATED, rated);
        values.put(KEY_EPISODE, episode);
        values.put(KEY_EPISODE_TITLE, episode_title);
        values.put(KEY_SEASON, season);
        values.put(KEY_INTRO, intor);
        values.put(KEY_CATEGORY_LIST, categories);
        values.put(KEY_USER_ID, user_id);
        int rows = db.update(TABLE_CURRENT_WATCHING, values, KEY_CONTENT_ID + " = ? AND " + KEY_USER_ID+"=?", new String[]{content_id,user_id});
        if (rows == 0) {
            db.insert(TABLE_CURRENT_WATCHING, null, values);
        }
    }

    /**
     * Rows come newest-inserted first because of ORDER BY _id DESC; an empty list is returned when
     * the user has none.
     */
    public ArrayList<GridItems> getCurrentWatching(String userId) {
        ArrayList<GridItems> gridItems = new ArrayList<>();
        String countQuery = "SELECT * FROM " + TABLE_CURRENT_WATCHING + " WHERE " + KEY_USER_ID + "= ?  ORDER BY _id DESC";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{userId});
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                GridItems gridItem = new GridItems();
                gridItem.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                gridItem.setId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
                gridItem.setCast(cursor.getString(cursor.getColumnIndex(KEY_CAST)));

                String categories = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_LIST));
                Type listType = new TypeToken<ArrayList<CategoryIds>>(){}.getType();
                // Gson returns null for a null categories column, so the item then carries null
                // category ids.
                ArrayList<CategoryIds> categoryIds = new Gson().fromJson(categories, listType);

                gridItem.setCategoryIds(categoryIds);
                gridItem.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                // thumbnail2 is set only when the column holds a value, leaving the item's own
                // default otherwise.
                if(!cursor.isNull(cursor.getColumnIndex(KEY_THUMBNAIL2))) {
                    gridItem.setThumbnail2(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL2)));
                }
                gridItem.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                gridItem.setDirector(cursor.getString(cursor.getColumnIndex(KEY_DIRECTOR)));
                gridItem.setEpisode(cursor.getString(cursor.getColumnIndex(KEY_EPISODE)));
                gridItem.setEpisodetitle(cursor.getString(cursor.getColumnIndex(KEY_EPISODE_TITLE)));
                gridItem.setHasTrailer(cursor.getString(cursor.getColumnIndex(KEY_TRAILER)));
                gridItem.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                gridItem.setRated(cursor.getString(cursor.getColumnIndex(KEY_RATED)));
                gridItem.setRating(cursor.getString(cursor.getColumnIndex(KEY_RATING)));
                gridItem.setSeason(cursor.getString(cursor.getColumnIndex(KEY_SEASON)));
                gridItem.setSub_time(cursor.getString(cursor.getColumnIndex(KEY_SUB_TIME)));
                gridItem.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
                gridItem.setTokens(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
                gridItem.setYear(cursor.getString(cursor.getColumnIndex(KEY_YEAR)));
                gridItem.setIntro(cursor.getString(cursor.getColumnIndex(KEY_INTRO)));
                gridItems.add(gridItem);
            }
        }
        return gridItems;
    }



    /**
     * Plain insert with no duplicate check, so refreshing a list means deleting the user's rows of
     * that type first, for example with delete(user_id, TABLE_VOD_HOME, type).
     */
    public void setVodData(GridItems gridItem, String user_id, String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, gridItem.getTitle());
        values.put(KEY_IMAGE, gridItem.getImage_url());
        values.put(KEY_THUMBNAIL, gridItem.getThumnbnail());
        values.put(KEY_THUMBNAIL2, gridItem.getThumbnail2());
        values.put(KEY_CONTENT_ID, gridItem.getId());
        values.put(KEY_DESCRIPTION, gridItem.getDescription());
        values.put(KEY_DIRECTOR, gridItem.getDirector());
        values.put(KEY_CAST, gridItem.getCast());
        values.put(KEY_YEAR, gridItem.getYear());
        values.put(KEY_TIME, gridItem.getTime());
        values.put(KEY_TOKEN, gridItem.getTokens());
        values.put(KEY_SUB_TIME, gridItem.getSub_time());
        values.put(KEY_RATING, gridItem.getRating());
        values.put(KEY_TRAILER, gridItem.getHasTrailer());
        values.put(KEY_RATED, gridItem.getRated());
        values.put(KEY_EPISODE, gridItem.getEpisode());
        values.put(KEY_EPISODE_TITLE, gridItem.getEpisodetitle());
        values.put(KEY_SEASON, gridItem.getSeason());
        values.put(KEY_INTRO, gridItem.getIntro());
        values.put(KEY_CATEGORY_LIST, gridItem.getCategories());
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_LOCKED, gridItem.getLocked());
        values.put(KEY_TYPE, type);
        db.insert(TABLE_VOD_HOME, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Returns the user's items of one type in the order SQLite yields them, since the query has no
     * ORDER BY.
     */
    public ArrayList<GridItems> getVodData(String user_id, String type) {
        ArrayList<GridItems> gridItems = new ArrayList<>();
        String countQuery = "SELECT * FROM " + TABLE_VOD_HOME + " WHERE " + KEY_USER_ID + "= ? AND "+KEY_TYPE+"= ?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(countQuery, new String[]{user_id, type});
        while (cursor.moveToNext()) {
            GridItems gridItem = new GridItems();
            gridItem.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
            gridItem.setId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            gridItem.setCast(cursor.getString(cursor.getColumnIndex(KEY_CAST)));
            String categories = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_LIST));
            Type listType = new TypeToken<ArrayList<CategoryIds>>(){}.getType();
            ArrayList<CategoryIds> categoryIds = new Gson().fromJson(categories, listType);
            gridItem.setCategoryIds(categoryIds);
            gridItem.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
            gridItem.setThumbnail2(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL2)));
            gridItem.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            gridItem.setDirector(cursor.getString(cursor.getColumnIndex(KEY_DIRECTOR)));
            gridItem.setEpisode(cursor.getString(cursor.getColumnIndex(KEY_EPISODE)));
            gridItem.setEpisodetitle(cursor.getString(cursor.getColumnIndex(KEY_EPISODE_TITLE)));
            gridItem.setHasTrailer(cursor.getString(cursor.getColumnIndex(KEY_TRAILER)));
            gridItem.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            gridItem.setRated(cursor.getString(cursor.getColumnIndex(KEY_RATED)));
            gridItem.setRating(cursor.getString(cursor.getColumnIndex(KEY_RATING)));
            gridItem.setSeason(cursor.getString(cursor.getColumnIndex(KEY_SEASON)));
            gridItem.setSub_time(cursor.getString(cursor.getColumnIndex(KEY_SUB_TIME)));
            gridItem.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
            gridItem.setTokens(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
            gridItem.setYear(cursor.getString(cursor.getColumnIndex(KEY_YEAR)));
            gridItem.setIntro(cursor.getString(cursor.getColumnIndex(KEY_INTRO)));
            gridItem.setLocked(cursor.getString(cursor.getColumnIndex(KEY_LOCKED)));
            gridItems.add(gridItem);
        }
        return gridItems;
    }

    /**
     * Clears six tables for all users: channels, currently watching, banners, ratings, VOD home
     * and update timestamps. Playback positions, search tables, EPG data, EPG cache hours, ads and
     * refresh times are kept.
     */
    public void deleteAlltables(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_IPTV,null,null);
        db.delete(TABLE_CURRENT_WATCHING,null,null);
        db.delete(TABLE_IPTV_BANNER,null,null);
        db.delete(TABLE_RATINGS,null,null);
        db.delete(TABLE_VOD_HOME,null,null);
        db.delete(TABLE_UPDATE_TIMESTAMP,null,null);

    }

    /**
     * Appends a cache window row; timesList reads only the first row for the user, so an older
     * window keeps being returned unless deleteEpgUpdateTime clears it beforehand.
     */
    public void insertCacheExpiryHours(String userid,long currentHour, long startTime, long endTime) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, userid);
        values.put(KEY_CUR_HOUR, currentHour);
        values.put(KEY_FROM_HOUR, startTime);
        values.put(KEY_TO_HOUR, endTime);
        db.insert(TABLE_EPG_CACHE_HOURS, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

   /**
    * Returns at most one Times, built from the first matching row, or an empty list.
    */
   public List<Times> timesList(String userid) {
        List<Times> list= new ArrayList<>();
       String countQuery = "SELECT * FROM " + TABLE_EPG_CACHE_HOURS+" WHERE "+KEY_USER_ID+ "=?";
       SQLiteDatabase db = getWritableDatabase();
       Cursor cursor = db.rawQuery(countQuery, new String[]{userid});
       if(cursor.getCount()>0){
           cursor.moveToFirst();
           Times object= new Times();
           object.setCurrent_hour(cursor.getLong(cursor.getColumnIndex(KEY_CUR_HOUR)));
           object.setEnd_time(cursor.getLong(cursor.getColumnIndex(KEY_TO_HOUR)));
           object.setStart_time(cursor.getLong(cursor.getColumnIndex(KEY_FROM_HOUR)));
           list.add(object);
       }
        return list;
   }

   /**
    * Deletes the user's shows that started before curr_hour; the broadcast is sent in finally, so
    * listeners hear it even if the delete throws.
    */
   public void deleteOlderData(String userid,long curr_hour){
       SQLiteDatabase db = getWritableDatabase();
       try {
           String whereclause=KEY_START_TIME+"<"+curr_hour + " AND " + KEY_USER_ID + "=?";
           db.delete(TABLE_EPG, whereclause, new String[]{userid});
       }finally {
           Intent intent = new Intent( DatabaseHandler.EPGDATADELETELISTENER);
           LocalBroadcastManager.getInstance(DemoApplication.getInstance()).sendBroadcast(intent);
       }
   }

   /**
    * Removes the user's cached EPG window so the next insertCacheExpiryHours row becomes the one
    * timesList reads.
    */
   public void deleteEpgUpdateTime(String userId){
        SQLiteDatabase db=getWritableDatabase();
        db.delete(TABLE_EPG_CACHE_HOURS,KEY_USER_ID+"=?",new String[]{userId});
   }

    /**
     * Returns an empty GridItems when nothing matches, and the last row's values when several do;
     * thumbnail2 and type are not read.
     */
    public GridItems getVodChannelInfo(String userid,String id) {
        GridItems gridItem = new GridItems();
        String countQuery = "SELECT * FROM " + TABLE_VOD_HOME + " WHERE " + KEY_USER_ID + "= ? AND "+KEY_CONTENT_ID+"= ?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(countQuery, new String[]{userid, id});
        while (cursor.moveToNext()) {
            gridItem.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
            gridItem.setId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            gridItem.setCast(cursor.getString(cursor.getColumnIndex(KEY_CAST)));
            String categories = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_LIST));
            Type listType = new TypeToken<ArrayList<CategoryIds>>() {
            }.getType();
            ArrayList<CategoryIds> categoryIds = new Gson().fromJson(categories, listType);
            gridItem.setCategoryIds(categoryIds);
            gridItem.setThumnbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
            gridItem.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            gridItem.setDirector(cursor.getString(cursor.getColumnIndex(KEY_DIRECTOR)));
            gridItem.setEpisode(cursor.getString(cursor.getColumnIndex(KEY_EPISODE)));
            gridItem.setEpisodetitle(cursor.getString(cursor.getColumnIndex(KEY_EPISODE_TITLE)));
            gridItem.setHasTrailer(cursor.getString(cursor.getColumnIndex(KEY_TRAILER)));
            gridItem.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            gridItem.setRated(cursor.getString(cursor.getColumnIndex(KEY_RATED)));
            gridItem.setRating(cursor.getString(cursor.getColumnIndex(KEY_RATING)));
            gridItem.setSeason(cursor.getString(cursor.getColumnIndex(KEY_SEASON)));
            gridItem.setSub_time(cursor.getString(cursor.getColumnIndex(KEY_SUB_TIME)));
            gridItem.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
            gridItem.setTokens(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
            gridItem.setYear(cursor.getString(cursor.getColumnIndex(KEY_YEAR)));
            gridItem.setIntro(cursor.getString(cursor.getColumnIndex(KEY_INTRO)));
            gridItem.setLocked(cursor.getString(cursor.getColumnIndex(KEY_LOCKED)));
        }
        return gridItem;
    }
}
