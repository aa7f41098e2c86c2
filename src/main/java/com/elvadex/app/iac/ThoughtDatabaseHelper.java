/*
 * Creates and opens the local SQLite database iacDB.db, which holds three tables: thoughts,
 * taglines, and a third with name, taglines, badge and image columns. Other classes use the public
 * table and column name constants to build queries against the same schema. SQLiteOpenHelper calls
 * onCreate once, when the file does not yet exist, to run the three CREATE TABLE statements. Both
 * database getters take one class-wide lock, so that first creation happens on only one thread.
 */
package com.elvadex.app.iac;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThoughtDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "iacDB.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
     * helper call onUpgrade, whose empty body leaves existing tables as they are, so column
     * changes here reach only newly created databases.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "thoughts";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_THOUGHT = "thought";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STD_ID = "std_id";
    public static final String COLUMN_FAVOURITE = "favourite";

    public static final String TABLE_NAME_TAGLINE = "tagline_table";
    public static final String COLUMN_ID_TAGLINES = "_id";
    public static final String COLUMN_TAGLINES = "taglines";


    public static final String TABLE_NAME_MYCLASS = "myclass_table";
    public static final String COLUMN_ID_MYCLASS = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_REPOBADGE = "repo_badge";
    public static final String COLUMN_DEVBADGE = "dev_badge";
    public static final String COLUMN_IMAGE = "image";

    /**
     * The _id here is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
     * deleted highest row; the other two tables use AUTOINCREMENT and do not reuse ids. Every
     * other column, including date and favourite, is TEXT.
     */
    String CREATE_THOUGHTS_TABLE = "CREATE TABLE " +
            TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_AUTHOR
            + " TEXT," + COLUMN_THOUGHT + " TEXT," + COLUMN_DATE + " TEXT,"
            + COLUMN_STD_ID + " TEXT,"
            + COLUMN_FAVOURITE + " TEXT" +")";

    String CREATE_TAGLINES_TABLE = "CREATE TABLE " +
            TABLE_NAME_TAGLINE + "("
            + COLUMN_ID_TAGLINES + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_TAGLINES
            + " TEXT" +")";

    /**
     * Reuses COLUMN_TAGLINES, so this table also has a column named taglines alongside name, the
     * two badges and image.
     */
    String CREATE_MYCLASS_TABLE = "CREATE TABLE " +
            TABLE_NAME_MYCLASS + "("
            + COLUMN_ID_MYCLASS + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME
            + " TEXT," + COLUMN_TAGLINES + " TEXT," + COLUMN_REPOBADGE + " TEXT,"
            + COLUMN_DEVBADGE + " TEXT," + COLUMN_IMAGE + " TEXT" +")";


    public ThoughtDatabaseHelper(
            Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);

    }

    // One lock for all helpers: a screen and its background task may open the new database at
    // the same time, and only one of them may create its tables.
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (ThoughtDatabaseHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (ThoughtDatabaseHelper.class) {
            return super.getReadableDatabase();
        }
    }

    /**
     * SQLiteOpenHelper runs this only when the database file is first created, inside its own
     * transaction, so if any statement throws, none of the three tables is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_THOUGHTS_TABLE);
        db.execSQL(CREATE_TAGLINES_TABLE);
        db.execSQL(CREATE_MYCLASS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
