/*
 * Keeps a local SQLite database with three tables: poi_info for captured points (name, type,
 * coordinates, picture, description, status), setting for per-user result settings, and login for
 * signed-in users. SQLiteOpenHelper builds the tables through onCreate on first open and rebuilds
 * them in onUpgrade. adddata gives each new point the current maximum ID plus one from
 * SelelctMaxID and keeps that ID in the public ID field, which callers read through getID. New
 * points start with status "N"; Updatesucces and Updatesyn replace the status and refresh time,
 * and SearchStatus and SearchStatus2 pick out rows still marked "N". Most query methods return a
 * Cursor already moved to its first row; SearchStatus2 returns it unmoved and SelectData returns
 * string arrays.
 */
package com.obrinia.gtrack.comutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NotesHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "Database SaMz";
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "simple_note.db";
    /**
     * Set by adddata to the ID it gives the new poi_info row, before the insert runs; it starts at
     * 0 and belongs to this instance, so another NotesHelper does not see it.
     */
    public int ID ;

    public int getID() {
        return ID;
    }

    //Constructor
	public NotesHelper(Context context) {
		// Names the file simple_note.db at version 1; the tables are built by onCreate the first
		// time a readable or writable database is requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is INTEGER PRIMARY KEY, so inserts that leave it out, as setting and login inserts
		// do, get the next rowid from SQLite; the TEXT(n) lengths are not enforced by SQLite.
		db.execSQL("CREATE TABLE poi_info" + " (ID INTEGER PRIMARY KEY, time INTEGER, inputname TEXT(100), inputtype TEXT(1), latitude TEXT(20), longitude TEXT(20), status TEXT(1),imglocation TEXT(200),picname TEXT(50),username TEXT(20),userid TEXT(20),description TEXT(500),refno TEXT(15)); ");
		db.execSQL("CREATE TABLE setting" + " (ID INTEGER PRIMARY KEY, stime INTEGER,upddate INTEGER,setusername TEXT(50),setuserid TEXT(100),result_setting TEXT(2));");
		db.execSQL("CREATE TABLE login" + " (ID INTEGER PRIMARY KEY, stime INTEGER,upddate INTEGER,loginusername TEXT(50),loginuserid TEXT(100));");
		Log.d("CREATE TABLE", "Create Table Successfully.");
	}
	
	public long adddata(final String inputname, final String inputtype,final String latitude,final String longitude,final String imglocation,final String description,final String username,final String userid,final String picname,final String refno) throws Exception {

        try {

            ContentValues cv = new ContentValues();
            SQLiteDatabase dbadd = this.getWritableDatabase();
            // The next ID is the current maximum plus one, e.g. a maximum of 7 gives 8; when
            // SelelctMaxID returns 0 the row gets ID 1.
            ID = SelelctMaxID() + 1;
            Log.d("Max ID", "Max    " + ID);
            cv.put("ID", ID);

            // Milliseconds since the epoch, stored in the INTEGER time column.
            cv.put("time", System.currentTimeMillis()); //auto timestamp
            cv.put("inputname", inputname);
            cv.put("inputtype", inputtype);
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            // Every new point starts as "N"; the SearchStatus methods select rows by this value,
            // and Updatesucces or Updatesyn replace it.
            cv.put("status", "N");
            cv.put("imglocation",imglocation);
            cv.put("description",description);
            cv.put("username",username);
            cv.put("userid",userid);
            cv.put("picname",picname);
            cv.put("refno",refno);


            // Returns the new row ID, or -1 when SQLite reports an insert error; thrown exceptions
            // reach the caller through the rethrow below.
            return dbadd.insert("poi_info", null, cv);

        } catch (Exception e) {
                throw e;


        }
    }

    /**
     * Adds a setting row whose ID SQLite assigns; returns that row ID, -1 on an insert error, and
     * also -1 when any exception is thrown.
     */
    public long InsertDataSetting(final  String result_setting,final String username,final String userid) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("stime", System.currentTimeMillis()); //auto timestamp
            cv.put("result_setting", result_setting);
            cv.put("setusername", username);
            cv.put("setuserid", userid);
            return db.insert("setting", null, cv);

        }
        catch (Exception e) { return -1; }


    }

    /**
     * Writes the rsusername argument into result_setting and refreshes stime on every setting row
     * whose setuserid equals userid exactly; with no match nothing changes, and errors are only
     * logged.
     */
    public void UpdateDataSetting(final String rsusername,final String userid) {

        try {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("stime", System.currentTimeMillis()); //auto timestamp
        cv.put("result_setting",rsusername);
        db.update("setting", cv, "setuserid= ?",new String[] {userid});
            db.close();

        }
                catch(Exception e) {

                   Log.d("UPDATE STATUS", e.getMessage());
                }

    }

    /**
     * Same pattern as InsertDataSetting for the login table; no column is unique, so a repeated
     * user ID adds another row.
     */
    public long InsertDataLogin(final String username,final String userid) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("stime", System.currentTimeMillis()); //auto timestamp
            cv.put("loginusername", username);
            cv.put("loginuserid", userid);
            return db.insert("login", null, cv);

        }
        catch (Exception e) { return -1; }


    }

    /**
     * Removes every login row for userid and returns how many were deleted, 0 when none match and
     * -1 on an exception.
     */
    public long DeleteDatalogin(final String userid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long result = db.delete("login", "loginuserid= ?", new String[]{userid});
            db.close();
            return result;

        } catch (Exception e) {
            Log.d("DELETE DATA", e.getMessage());
            return -1;
        }
    }

    public Cursor queryDataLogin() {
        try {
            final SQLiteDatabase db = getReadableDatabase();
            // Distinct still yields one row per login row because ID is unique; ID is aliased to
            // _id, the column name Android's CursorAdapter requires.
            Cursor c = db.query(true, "login", new String[] {"ID _id","loginusername","loginuserid"}, null, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
            }
            db.close();
            return c;
        }catch(Exception e) {
           return  null;
        }
    }

    public Cursor queryDataFromUid(final String userid) {
        try {

            final SQLiteDatabase db = getReadableDatabase();
            // Matches setuserid as a substring, so userid "12" also matches rows for "123" and
            // "412"; the cursor holds _id and result_setting.
            Cursor c = db.query(true, "setting", new String[] {"ID _id","result_setting"}, "setuserid like ?", new String[] {"%" + userid + "%"}, null, null, null, null);
            if (c != null) {
               c.moveToFirst();
            }
            db.close();
            return c;

        }catch(Exception e) {
            return  null;
        }
    }

    public int SelelctMaxID() {
        try {
            final SQLiteDatabase dblast = this.getReadableDatabase();
            int lastID = 0;
            // MAX returns a single row, so moveToLast lands on it; lastID stays 0 if the cursor
            // has no row, and any exception also yields 0.
            Cursor cs = dblast.rawQuery("SELECT MAX(ID) FROM  poi_info", null);
            if (cs != null && cs.moveToLast()) {
                lastID = cs.getInt(0) ;

            }
            cs.close();
            return lastID;
        }catch (Exception e) { Log.d("SELECT", e.getMessage()); return 0;}

    }

    /**
     * Overwrites the editable columns of the poi_info row whose ID equals _id; time and status are
     * left as they were, and failures are only logged.
     */
    public void Editmatching(String _id,final String inputname, final String inputtype, final String latitude, final String longitude, final String description, final String username,final String userid,final String picname ,final String imglocation,final String refno) {

        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("latitude",latitude);
            cv.put("longitude",longitude);
            cv.put("inputname",inputname);
            cv.put("inputtype",inputtype);
            cv.put("description",description);
            cv.put("imglocation",imglocation);
            cv.put("username",username);
            cv.put("userid",userid);
            cv.put("picname",picname);
            cv.put("refno",refno);

            db.update("poi_info",cv," ID = ? ",new String[] {_id});



        }
        catch(Exception e) {

            Log.d("EDIT FAILED", e.getMessage());

        }

    }

    /**
     * Sets status on one poi_info row and refreshes time to now; with no matching ID nothing
     * changes.
     */
    public void Updatesucces(int ID, final String status) {

                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("time", System.currentTimeMillis()); //auto timestamp
                    cv.put("status",status);
                    db.update("poi_info", cv, " ID = ? ", new String[] {String.valueOf(ID)});
                    db.close();


                }
                catch(Exception e) {
                    Log.d("UPDATE STATUS", e.getMessage());
                }

    }

    /**
     * Text form of Updatesucces: the string is bound directly as the ID, so "5" updates row 5.
     */
    public void Updatesyn(String ID, final String status) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("time", System.currentTimeMillis()); //auto timestamp
            cv.put("status",status);
            db.update("poi_info", cv, " ID = ? ", new String[] {ID});
            db.close();


        }
        catch(Exception e) {
            Log.d("UPDATE STATUS", e.getMessage());
        }

    }

    /**
     * Deletes the poi_info row with this ID; since ID is the primary key this returns 1 when it
     * existed, 0 when not, and -1 on an exception.
     */
    public long DeleteData(int ID) {
        try {
            SQLiteDatabase sqldbd = this.getWritableDatabase();
            long result = sqldbd.delete("poi_info","ID = ?", new String[]{ String.valueOf(ID)});
            sqldbd.close();
            return result;

        } catch (Exception e) {
            Log.d("DELETE DATA", e.getMessage());
            return -1;
        }
    }

    /**
     * Reads one poi_info row as strings in table column order: ID, time, inputname, inputtype,
     * latitude, longitude, status, imglocation, picname, username, userid, description, refno. The
     * list holds that one array, is empty when the ID is absent, and is null on an exception.
     */
    public  List<String[]> SelectData(String ID)  {
        try
        {
            final SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query("poi_info", new String[]{"*"}, "ID=?" ,new String[] {String.valueOf(ID)}, null, null, null, null);
            List<String[]> dataSelect = new ArrayList<String[]>();
            if (c != null && c.moveToFirst())
            {
                String values[] = new String[c.getColumnCount()];

                // getString returns INTEGER columns such as ID and time as their decimal text.
                for (int i = 0; i < values.length; i++) values[i] = c.getString(i);
                dataSelect.add(values);
            }
            c.close();
            return dataSelect;
        }
        catch (Exception e)
        {
            Log.d("SELECT", e.getMessage());

            return null;
        }


    }

	/**
	 * Runs only when DATABASE_VERSION is raised above the version stored on the device. Every
	 * poi_info, setting and login row is discarded on this path.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS poi_info");
		db.execSQL("DROP TABLE IF EXISTS setting");
		db.execSQL("DROP TABLE IF EXISTS login");
		onCreate(db);
		
	}
	

	
	/**
	 * Null or empty input returns every poi_info row; otherwise only distinct rows whose inputname
	 * contains the text, e.g. "Park" matches "Central Park". imglocation and refno are not in the
	 * projection.
	 */
	public Cursor fetchCountriesByName(String inputText) throws SQLException {
        Log.w(TAG, String.valueOf(inputText));
        SQLiteDatabase mDb = this.getReadableDatabase();
        Cursor mCursor = null;
        if (inputText == null  ||  inputText.length () == 0)  {
            mCursor = mDb.query("poi_info", new String[] {"ID _id", "time",
                            "inputname","inputtype","latitude","longitude","status","description","username","userid","picname"},
                    null, null, null, null, null);

        }
        else {
            mCursor = mDb.query(true, "poi_info", new String[] {"ID _id", "time",
                            "inputname","inputtype","latitude","longitude","status","description","username","userid","picname"},
                    "inputname like ?", new String[] {"%" + inputText + "%"},
                    null, null, null, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Same columns and filtering as fetchCountriesByName.
     */
    public Cursor Search(String inputText) throws SQLException {
        Log.w(TAG, String.valueOf(inputText));
        SQLiteDatabase mDb = this.getReadableDatabase();
        Cursor mCursor = null;
        if (inputText == null  ||  inputText.length () == 0)  {
            mCursor = mDb.query("poi_info", new String[] {"ID _id", "time",
                            "inputname","inputtype","latitude","longitude","status","description","username","userid","picname"},
                    null, null, null, null, null);

        }
        else {
            mCursor = mDb.query(true, "poi_info", new String[] {"ID _id", "time",
                            "inputname","inputtype","latitude","longitude","status","description","username","userid","picname"},
                    "inputname like ?", new String[] {"%" + inputText + "%"},
                    null, null, null, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor SearchStatus() throws SQLException {
        final String status = "N";
        SQLiteDatabase db = this.getReadableDatabase();
        // The status value is written into the SQL as a LIKE pattern, so any status containing N
        // matches, not only an exact "N"; the cursor is moved to its first row before the database
        // is closed.
        Cursor mCursor = db.query(true, "poi_info", new String[] {"ID _id", "time",
                        "inputname","inputtype","latitude","longitude","status","description","username","userid","picname"},
                "status like '%" + status + "%'", null,
                null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        db.close();
        return mCursor;
    }

    public Cursor SearchStatus2() throws SQLException {
        final SQLiteDatabase db = this.getReadableDatabase();
        // Exact match on status with every column; unlike the other search methods the cursor
        // comes back unmoved, before its first row.
        String countQuery = ("SELECT * FROM" +  " poi_info" +" WHERE status='N'");
        Cursor mCursor = db.rawQuery(countQuery, null);
        return mCursor;
    }

}
