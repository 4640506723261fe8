/*
 * Keeps download records in an SQLite table named download, keyed by each entity's hashId. The
 * constructor opens the application's private download.db and, when its stored version is below
 * DB_VERSION, runs the updater chain that drops and recreates the table. Each public method first
 * checks mDb and returns an empty, zero or false result when the database could not be opened.
 * add, findFileLength and remove print and swallow exceptions, while getAllDownloadJobs and
 * setStatus let them propagate.
 */
package com.obrilor.video.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.obrilor.video.FSApplication;

import java.io.File;
import java.util.ArrayList;

public class DownloadDaoImplWithoutContext implements DownloadDao
{
    private static final String TAG = "DownloadDaoImplWithoutContext";
    private SQLiteDatabase mDb;
    private static final int DB_VERSION = 1;
    private String mPath;
    private static final String TABLE_DOWNLOAD = "download";

    /**
     * mDb must be assigned before the version check, because UpdaterBuilder reads
     * mDb.getVersion(). A fresh database reports version 0, so the V1 updater runs once and later
     * openings skip it.
     */
    public DownloadDaoImplWithoutContext(String path)
    {
        mPath = path;
        
        mDb = getDbInMemory();
        if (mDb != null) {
            if (mDb.getVersion() < DB_VERSION) {
                new UpdaterBuilder().getUpdater(DB_VERSION).update();
            }
        }
    }

    private SQLiteDatabase getDb()
    {
        SQLiteDatabase db = null;
        // Ensures the download folder exists before opening mPath, which only this method reads; a
        // failed open is printed and gives null.
        File f = new File(DownloadHelper.getDownloadPath());
        if (!f.exists())
        {
            f.mkdirs();
        }
        try
        {
            db = SQLiteDatabase
                    .openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return db;
    }
    
    private SQLiteDatabase getDbInMemory() {
        SQLiteDatabase db = null;
        try
        {
            // Opens or creates download.db in the app's private database storage, not in memory;
            // any failure is printed and gives null.
            db = FSApplication.getInstance().openOrCreateDatabase("download.db", Context.MODE_PRIVATE, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return db;
    }

    @Override
    public boolean add(DownloadEntity downloadEntity)
    {
        boolean flag = false;
        try
        {
            if (mDb == null)
            {
                return flag;
            }

            ContentValues cv = new ContentValues();
            // For a fresh start the downloaded count is left out here, so an update keeps the
            // stored value unless the builder's values supply one.
            if (!downloadEntity.isFromStart())
            {
                cv.put("downloaded", downloadEntity.getDownloaded());
            }

            // putAll runs after the put above, so a downloaded key from the builder would
            // overwrite it.
            cv.putAll(new DownloadEntityDBBuilder()
                    .deconstruct(downloadEntity));

            // Update the existing row, or insert a new one if none matched
            long result = mDb.update(TABLE_DOWNLOAD, cv, "hashId=?", new String[]
            { downloadEntity.getHashid() + "" });
            // update returns the number of matched rows, so 0 sends the record to insert. insert
            // gives -1 on failure, the only case besides an exception that returns false. A null
            // hashid becomes the string "null" through + "", so it still acts as a key.
            if (result == 0)
            {
                result = mDb.insert(TABLE_DOWNLOAD, null, cv);
            }

            flag = result != -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Returns 0 when the database is missing, no row matches or the query fails. The stored length
     * is read as a long.
     */
    public long findFileLength(String hashId) {
        long fileSize = 0;
        try {
            if (mDb == null) {
                return 0;
            }

            Cursor c;
            c = mDb.query(TABLE_DOWNLOAD, new String[] { "file_length" }, "hashId = ?",
                    new String[] { hashId }, null, null, null);
            // Only the first row is read; hashId is UNIQUE in the table created below, so at most
            // one row matches.
            if (c.moveToFirst())
            {
                int columnIndex = c.getColumnIndex("file_length");
                fileSize = c.getLong(columnIndex);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileSize;
    }

    @Override
    public ArrayList<DownloadJob> getAllDownloadJobs()
    {
        ArrayList<DownloadJob> currentDownloadJobs = new ArrayList<DownloadJob>();
        if (mDb == null)
        {
            return currentDownloadJobs;
        }

        // Unlike add, nothing here catches exceptions, so a failing query or row conversion
        // reaches the caller.
        Cursor c = mDb.query(TABLE_DOWNLOAD, null, null, null, null, null, null);
        if (c.moveToFirst())
        {
            while (!c.isAfterLast())
            {
                currentDownloadJobs.add(new DownloadEntityDBBuilder()
                .build(c));
                c.moveToNext();
            }
        }
        c.close();
        
        return currentDownloadJobs;
    }

    @Override
    public void remove(DownloadJob dj)
    {
        try
        {
            if (mDb == null)
            {
                return;
            }
            // Deletes by the job's entity hashId; no matching row is a silent no-op, and errors
            // such as a null entity are printed, not thrown.
            mDb.delete(TABLE_DOWNLOAD, "hashId=?", new String[]
            { dj.getEntity().getHashid() + "" });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setStatus(DownloadEntity downloadEntity, int whatToDo)
    {

        if (mDb == null)
        {
            return;
        }

        ContentValues cv = new ContentValues();
        // whatToDo replaces the value in the same downloaded column that add fills from
        // getDownloaded.
        cv.put("downloaded", whatToDo);

        long result = mDb.update(TABLE_DOWNLOAD, cv, "hashId=?", new String[]
        { downloadEntity.getHashid() + "" });
        // Only an existing row is changed; with no match nothing is inserted and just an error is
        // logged.
        if (result == 0)
        {
            Log.e(TAG, "Failed to update download");
        }
    }

    /**
     * Schema steps for version 1; as an inner class it works on the enclosing DAO's mDb.
     */
    private class DatabaseUpdaterV1 extends DatabaseUpdater
    {
        private static final int VERSION = 1;

        public DatabaseUpdaterV1()
        {
        }

        /**
         * Takes the previous version's updater, which update runs before its own steps, so
         * versions apply oldest first.
         */
        public DatabaseUpdaterV1(DatabaseUpdater updater)
        {
            setUpdater(updater);
        }
        
        private void createTables() {
            // hashId is UNIQUE, matching its use as the key in add, remove, setStatus and
            // findFileLength.
            mDb.execSQL("CREATE TABLE IF NOT EXISTS "
                            + TABLE_DOWNLOAD
                            + " (hashId VARCHAR UNIQUE, downloaded INTEGER,"
                            + "display_name VARCHAR, media_name VARCHAR, file_length INTEGER, "
                            + "media_mid VARCHAR,download_url VARCHAR,request_downloadInfo_url VARCHAR, "
                            + "media_taskname VARCHAR,media_type VARCHAR,picture VARCHAR);");
        }

        @Override
        public void update()
        {
            if (getUpdater() != null)
            {
                getUpdater().update();
            }

            try
            {
                // Dropping discards all existing rows; without IF EXISTS this throws on a fresh
                // database, which the catch treats as normal.
                mDb.execSQL("DROP TABLE "
                        + TABLE_DOWNLOAD
                        + ";");
            }
            catch (SQLiteException e)
            {
                Log.v(TAG, "Library table not existing");
            }
            
            createTables();

            // The version is written last, so if table creation throws, it stays below 1 and the
            // upgrade runs again on the next construction.
            mDb.setVersion(VERSION);
        }
    }

    private class UpdaterBuilder
    {
        public DatabaseUpdater getUpdater(int version)
        {
            // When the database is more than one version behind, the updater for version - 1 is
            // linked beneath this one, recursing down to current + 1. From version 0, asking for
            // 1: 1 > 0 + 1 is false, so V1 stands alone.
            DatabaseUpdater result = null;

            switch (version)
            {
                case 1:
                    result = new DownloadDaoImplWithoutContext.DatabaseUpdaterV1();
                    break;
            }

            // Chain the updaters of the intermediate versions
            if (version > (mDb.getVersion() + 1))
            {
                result.setUpdater(getUpdater(version - 1));
            }

            return result;
        }
    }

}
