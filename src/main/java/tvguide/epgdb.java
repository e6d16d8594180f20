/*
 * Keeps programme guide rows in one SQLite table, epg, inside epg.db, with one row per airing.
 * insertProgramData and updateNdvrData write every field of a programme object into a row. The
 * query methods return cursors by channel, by schedule id, or for the earliest times that have not
 * yet ended, and getcurrentEpgData turns the rows airing at a given moment into GridItems. Times
 * are epoch seconds. The caller must close every cursor except the one read inside
 * getcurrentEpgData. onUpgrade, onDiscardDB and clearDB all drop and recreate the table, so every
 * stored row is lost.
 */
package tvguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import vod.GridItems;

public class epgdb  extends SQLiteOpenHelper
{
    /**
     * String version returned by getEPGDBVersion. It is separate from DB_EPG_VERSION, which is the
     * schema version passed to SQLiteOpenHelper.
     */
    public static final String EPG_VERSION = "1";
    public static final String DATABASE_NAME_EPG = "epg.db";
    /**
     * Only the drop and delete statements use this constant; the other statements spell the table
     * as epg directly, so a rename has to change both.
     */
    public static final String TABLE_NAME_EPG = "epg";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which throws away every
     * stored programme.
     */
    public static final int DB_EPG_VERSION = 1;

    public epgdb(Context context)
    {
        super(context, DATABASE_NAME_EPG, null, DB_EPG_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint is declared, so inserting the same programme twice
        // leaves two rows.
        db.execSQL("create table epg (" +
                "ProgramId INTEGER, " +
                "ChannelId INTEGER, " +
                "startTime INTEGER, " +
                "endTime INTEGER, " +
                "name TEXT, " +
                "desc TEXT, " +
                "image TEXT, " +
                "bgImage TEXT, " +
                "scheduleId INTEGER, " +
                "ndvrExpiry INTEGER, " +
                "recStatus INTEGER, " +
                "isMP4 INTEGER, " +
                "isHLS INTEGER, " +
                "isNDVR INTEGER" +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EPG);
        onCreate(db);
    }

    public void onDiscardDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EPG);
        onCreate(db);
    }

    public String getEPGDBVersion() {
        return EPG_VERSION;
    }

    public void clearDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EPG);
        onCreate(db);
    }

    public int getDBVersion() {
        return DB_EPG_VERSION;
    }

    public boolean insertProgramData(Object programData)
    {
        // The argument must be a programme; anything else fails here with ClassCastException.
        programme prog = (programme)programData;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProgramId", prog.getprogramid());
        contentValues.put("ChannelId", prog.getchannelid());
        contentValues.put("startTime", prog.getstartTime());
        contentValues.put("endTime", prog.getendTime());
        contentValues.put("name", prog.getshowName());
        contentValues.put("desc", prog.getsynopsis());
        contentValues.put("image", prog.getimageurl());
        contentValues.put("bgImage", prog.getbgimageurl());
        contentValues.put("scheduleId", prog.getscheduleid());
        contentValues.put("ndvrExpiry", prog.getndvrexpiry());
        contentValues.put("recStatus", prog.getrecstatus());
        contentValues.put("isMP4", prog.getismp4());
        contentValues.put("isHLS", prog.getishls());
        contentValues.put("isNDVR", prog.getisNDVR());

        long rowId = db.insert("epg", null, contentValues);
        if (rowId == -1)
            return false;

        return true;
    }

    /**
     * Overwrites every column, including ProgramId and both times, of all rows whose scheduleId
     * equals the programme's; when none match, nothing changes and no row is added.
     */
    public boolean updateNdvrData(Object programData) {
        programme prog = (programme)programData;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProgramId", prog.getprogramid());
        contentValues.put("ChannelId", prog.getchannelid());
        contentValues.put("startTime", prog.getstartTime());
        contentValues.put("endTime", prog.getendTime());
        contentValues.put("name", prog.getshowName());
        contentValues.put("desc", prog.getsynopsis());
        contentValues.put("image", prog.getimageurl());
        contentValues.put("bgImage", prog.getbgimageurl());
        contentValues.put("scheduleId", prog.getscheduleid());
        contentValues.put("ndvrExpiry", prog.getndvrexpiry());
        contentValues.put("recStatus", prog.getrecstatus());
        contentValues.put("isMP4", prog.getismp4());
        contentValues.put("isHLS", prog.getishls());
        contentValues.put("isNDVR", prog.getisNDVR());

        long rowCount = db.update("epg",
                contentValues,
                "scheduleId = " + prog.getscheduleid(),
                null);

        if (rowCount == -1)
            return false;

        return true;
    }

    /**
     * Removes rows ending strictly before timeLimit, in the same epoch seconds as endTime, and
     * returns how many went; with timeLimit 1000, a row ending at 999 goes and one ending at 1000
     * stays.
     */
    public int deletePrograme(int timeLimit)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_EPG, " endTime < " + timeLimit, null);
    }

    public Cursor getProgramData(long channelId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Ascending start order matters: epgloader walks these rows in order to chain events and
        // fill the gaps between them.
        return (db.rawQuery("select * from epg" + " where " + "ChannelId = " + channelId + " order by startTime asc", null));
    }

    public Cursor getLeastEndTime()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        long curTime = System.currentTimeMillis() / 1000L;
        // Yields one row whose two minimums are taken independently, so they may come from
        // different programmes; both are NULL when nothing ends after now.
        return (db.rawQuery("select min(endTime), min(startTime) from epg where endTime > " + curTime, null));
    }
    public Cursor getProgramme(long scheduleId){
        SQLiteDatabase db = this.getWritableDatabase();
        // scheduleId is not unique in the table, so this can return several rows.
        return (db.rawQuery("select * from epg" + " where " + "scheduleId = " + scheduleId, null));
    }

    /**
     * current_time is in epoch seconds. Returns one item per programme that started more than a
     * second before current_time and has not yet ended.
     */
    public ArrayList<GridItems> getcurrentEpgData(long current_time) {
        ArrayList<GridItems> epgData = new ArrayList<GridItems>();
        SQLiteDatabase db = this.getWritableDatabase();
        // With current_time 1000, a row starting at 998 and ending at 1000 qualifies, while one
        // starting at 999 does not.
        Cursor epgCursor = db.rawQuery("SELECT * FROM epg WHERE startTime<" + (current_time - 1) + " AND endTime>=" + current_time,null);
        ArrayList<String> epglist = new ArrayList<String>();
        // The first moveToNext puts a fresh cursor on its first row; an empty result skips the
        // loop and returns an empty list.
        if (epgCursor.moveToNext())
        {
            do {
                GridItems item=new GridItems();
                String channelId = epgCursor.getString(epgCursor.getColumnIndex("ChannelId"));
                // The item's id is the channel id, not the programme id.
                item.setId(channelId);
                String title = epgCursor.getString(epgCursor.getColumnIndex("name"));
                item.setTitle(title);
                String desc = epgCursor.getString(epgCursor.getColumnIndex("desc"));
                item.setDescription(desc);
                String thumbnail = epgCursor.getString(epgCursor.getColumnIndex("image"));
                // A NULL image column becomes an empty string rather than null.
                item.setThumnbnail(thumbnail != null ? epgCursor.getString(epgCursor.getColumnIndex("image")) : "");
                String bgimage = epgCursor.getString(epgCursor.getColumnIndex("bgImage"));
                item.setImage_url(bgimage != null ? epgCursor.getString(epgCursor.getColumnIndex("bgImage")) : "");

                epgData.add(item);

            } while (epgCursor.moveToNext());
        }
        epgCursor.close();

        return epgData;
    }
}
