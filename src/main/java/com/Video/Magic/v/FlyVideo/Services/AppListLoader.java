/*
 * Caches a list of promoted apps in a SQLite table, More_Apps, inside ImagestoVideo.db, with each
 * of a MoreAppItem's five string fields in its own text column. SQLiteOpenHelper runs onCreate on
 * first open to build the table. When DATABASE_VERSION is raised, onUpgrade drops and rebuilds the
 * table. Callers clear it with deleteAll, add rows with insert, test an ID with exists, and read
 * back with count and getAll. getAll reads columns by position, so its indices must follow the
 * column order in createTableSql.
 */
package com.Video.Magic.v.FlyVideo.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.media.video.core.common.model.MoreAppItem;

public class AppListLoader extends SQLiteOpenHelper {

    /**
     * Assignapp_ID is the primary key, so inserting an ID that is already present makes
     * SQLiteDatabase.insert fail and return -1 instead of replacing the row.
     */
    String createTableSql = "CREATE TABLE IF NOT EXISTS More_Apps(Assignapp_ID text primary key, " +
        "Assignapp_Package text, App_Name text, App_Icon text, Description text);";

    String[] columns = {"Assignapp_ID", "Assignapp_Package", "App_Name", "App_Icon", "Description"};
    String[] columnTypes = {" TEXT", " TEXT", " TEXT", " TEXT", " TEXT"};

    private static final String DATABASE_NAME = "ImagestoVideo.db";
    private static final int DATABASE_VERSION = 1;

    public AppListLoader(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void deleteAll() {

        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM More_Apps");
    }


    public void insert(MoreAppItem moreAppItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Assignapp_ID", moreAppItem.getAppId());
        values.put("Assignapp_Package", moreAppItem.getAppPackage());
        values.put("App_Name", moreAppItem.getAppName());
        values.put("App_Icon", moreAppItem.getAppIcon());
        values.put("Description", moreAppItem.getDescription());
        db.insert("More_Apps", null, values);
        db.close();
    }


    /**
     * Returns true only when a row with this ID holds a non-empty App_Name. An ID with no row
     * leaves appName as "" and returns false, and so does a row whose name is the empty string.
     */
    public boolean exists(String Assignapp_ID)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from More_Apps where Assignapp_ID=?", new String[]{String.valueOf(Assignapp_ID)});
        String appName="";
        if(c.moveToFirst())
        {
            do
            {
                // Column 2 is App_Name, and the primary key allows at most one match, so this
                // reads at most one name.
                appName= c.getString(2);
            }
            while (c.moveToNext());
        }
        c.close();
        if(appName.equals(""))
        {
            return false;
        } else {
            return true;
        }
    }


    public int count() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The count comes from the cursor's row count, not from a SQL COUNT.
        Cursor c = db.rawQuery("SELECT Assignapp_ID FROM More_Apps", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public ArrayList<MoreAppItem> getAll() {
        ArrayList<MoreAppItem> moreAppItemArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM More_Apps", null);
        if (cursor.moveToFirst()) {
            do {
                MoreAppItem moreAppItem = new MoreAppItem();

                // Indices 0 to 4 follow the column order of createTableSql: ID, package, name,
                // icon, description.
                moreAppItem.setAppId(cursor.getString(0));

                moreAppItem.setAppPackage(cursor.getString(1));

                moreAppItem.setAppName(cursor.getString(2));

                moreAppItem.setAppIcon(cursor.getString(3));

                moreAppItem.setDescription(cursor.getString(4));

                moreAppItemArrayList.add(moreAppItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return moreAppItemArrayList;
    }



    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping before recreating discards every cached row on a version change, so the list
        // has to be loaded again afterwards.
        database.execSQL("DROP TABLE IF EXISTS More_Apps");
        onCreate(database);
    }

}
