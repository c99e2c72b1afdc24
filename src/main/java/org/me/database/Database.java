/*
 * Wraps one SQLite table of conversation entries, each holding a direction type, address, content,
 * timestamp and status code. The constructor opens the database for writing and prepares a
 * row-count statement; if that fails, the handle stays null, which Connector checks through
 * getDatabase. The other methods each run one query or change, log and swallow any exception, and
 * return false, -1 or null instead. onDestroy closes everything and must be the last call.
 */
package org.me.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.me.constant.Constant;

public class Database extends SQLiteOpenHelper implements Constant

{
    public static final String DATABASE_NAME = "Conversation.db";
    public static final int DATABASE_VERSION = 7;
    public static final String TABLE_NAME = "Conversation";
    /**
     * Formatted by deleteLast to keep only the newest rows by id.
     */
    public static final String DELETE_LAST = "DELETE FROM %s WHERE %s < ((SELECT MAX(%s)-%s FROM %s))";

    public static final String ID_COLUMN = "_id";
    public static final String TYPE_COLUMN = "type";
    public static final String ADRESS_COLUMN = "adress";
    public static final String CONTENT_COLUMN = "content";
    public static final String DATA_COLUMN = "data";
    public static final String SUKCES_COLUMN = "sukces";

    public static final String ALL_COLUMN[] = { ID_COLUMN, TYPE_COLUMN, ADRESS_COLUMN, CONTENT_COLUMN, DATA_COLUMN, SUKCES_COLUMN };

    public static final long OPERATION_FAIL = -1;

    public static final int RESULT_ER = 0; /* ... blad operacji */
    public static final int RESULT_OK = 1; /* ... operacja zakonczona z sukcesem */
    public static final int RESULT_WAIT = 2; /* ... czeka na dostarcenie wiadomosci (wyslanie) */

    public static final String SINGLE = "1";
    public static final String TYPE_IN = "in";
    public static final String TYPE_OUT = "out";
    public static final String WHERE_ID = "_id = ?";
    /**
     * Passed as the LIMIT of findDatabase, so a search returns at most 1000 of the newest rows.
     */
    public static final String MAX_RETRIVE = "1000";
    public static final String FIND_FORMAT = "content LIKE ?";
    public static final String DATE_SORT_DESC = "data DESC";
    public static final String DATE_SORT_ASC = "data ASC";
    public static final String EMPTY_STRING = "";

    /**
     * One buffer reused by update and insert; each clears it first so columns from the previous
     * call are not written again.
     */
    private final ContentValues mInsertValues = new ContentValues();
    private SQLiteDatabase mDatabase = null;
    private SQLiteStatement mStatement = null;

    /* otworz baze danych, utworz jesli nie istnieje */
    public Database(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        synchronized(this)
        {
            if(mDatabase == null || (mDatabase != null && !mDatabase.isOpen()))
            {
                try
                {
                    // Creates the file and runs onCreate when none exists, or runs onUpgrade when
                    // the stored version is older than DATABASE_VERSION.
                    mDatabase = getWritableDatabase();
                    // Compiled once here and reused by every getCount call.
                    mStatement = mDatabase.compileStatement("SELECT COUNT(*) FROM "+TABLE_NAME);
                }
                catch(Exception e)
                {
                    Log.w(LOG, "createDatabase "+e.getLocalizedMessage());
                }
            }
        }
    }

    /* utworz nowa strukture bazy */
    public void onCreate(SQLiteDatabase db)
    {
        // The table also has name, response and unsecure columns that no method here writes or
        // reads; the indexes cover type, status and address.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(3), adress VARCHAR(15), name VARCHAR(60), content TEXT, response VARCHAR(2), data INTEGER, sukces INTEGER, unsecure INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_TYPE ON "+TABLE_NAME+" (type)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SUKCES ON "+TABLE_NAME+" (sukces)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ADRESS ON "+TABLE_NAME+" (adress)");
    }

    /* uaktualnij strukture bazy DELETE USUN I UTWORZ WSZYSTKO OD POCZATKU */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version upgrade discards all stored entries, since the table is dropped and rebuilt
        // empty.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME+"");
        onCreate(db);
    }

    public void onDestroy()
    {
        synchronized(this)

        {
            if(mDatabase != null && mDatabase.isOpen())
            {
                try
                {
                    // The statement is released before the database it was compiled against is
                    // closed.
                    if(mStatement != null) mStatement.releaseReference();;
                    mDatabase.close();
                    mDatabase = null;
                    SQLiteDatabase.releaseMemory();
                }
                catch(Exception e)
                {
                    Log.w(LOG, "destroyDatabase "+e.getLocalizedMessage());
                }
            }
        }
    }

    public SQLiteDatabase getDatabase()
    {
        return mDatabase;
    }

    public boolean deleteAll()
    {
        boolean operation = false;

        try
        {
            // True only when at least one row was deleted, so an already empty table gives false.
            operation = mDatabase.delete(TABLE_NAME, null, null) != 0;
        }
        catch(Exception e)
        {
            Log.w(LOG, "deleteAll "+e.getLocalizedMessage());
        }

        return operation;
    }

    public void deleteLast(int maxIndex)
    {
        try
        {
            // For example, maxIndex 100 with a highest id of 500 gives "_id < 401", leaving ids
            // 401 to 500; with gaps in the ids, fewer than 100 rows may remain. A maxIndex of 0
            // makes the bound MAX+1 and removes every row.
            mDatabase.execSQL(String.format(DELETE_LAST, TABLE_NAME, ID_COLUMN, ID_COLUMN, (maxIndex-1), TABLE_NAME));
        }
        catch(Exception e)
        {
            Log.w(LOG, "deleteLast "+e.getLocalizedMessage());
        }
    }

    public long getCount()
    {
        // Returns 0 when the statement was never compiled because the open failed.
        return mStatement == null ? 0 : mStatement.simpleQueryForLong();
    }

    /* zwraca czy zmodyfikowano jakikolwiek wiersz */
    public boolean updateDatabase(long logId, int status)
    {
        boolean operation = false;

        try
        {
            mInsertValues.clear();
            mInsertValues.put(SUKCES_COLUMN, status);
            // The id is bound as a string parameter; the result is true only when a row with that
            // id exists and was changed.
            operation = mDatabase.update(TABLE_NAME, mInsertValues, WHERE_ID, new String[] {String.valueOf(logId)}) > 0;
        }
        catch(Exception e)
        {
            Log.w(LOG, "updateDatabase "+e.getLocalizedMessage());
        }

        return operation;
    }

    /* zwraca id dodanego wiersza */
    public long insertDatabase(String type, String adress, String content, int status, long timeStamp)
    {
        long operation = Database.OPERATION_FAIL;

        try
        {
            mInsertValues.clear();
            mInsertValues.put(TYPE_COLUMN, type);
            mInsertValues.put(ADRESS_COLUMN, adress);
            mInsertValues.put(CONTENT_COLUMN, content);
            mInsertValues.put(DATA_COLUMN, timeStamp);
            mInsertValues.put(SUKCES_COLUMN, status);
            // SQLite insert returns the new row id, or -1 on failure, which matches
            // OPERATION_FAIL.
            operation = mDatabase.insert(TABLE_NAME, EMPTY_STRING, mInsertValues);
        }
        catch(Exception e)
        {
            Log.w(LOG, "insertDatabase "+e.getLocalizedMessage());
        }

        return operation;
    }

    /* wyszukaj wpisy zawierajace podany tekst */
    public Cursor findDatabase(String criteria)
    {
        Cursor operation = null;

        try
        {
            // The criteria is wrapped in % so it matches anywhere in the content, and any % or _
            // inside it also acts as a LIKE wildcard. Results come newest first by the data
            // column.
            operation = mDatabase.query(TABLE_NAME, ALL_COLUMN, FIND_FORMAT, new String[] {'%'+criteria+'%'}, null, null, DATE_SORT_DESC, MAX_RETRIVE);
        }
        catch(Exception e)
        {
            Log.w(LOG, "findDatabase "+e.getLocalizedMessage());
        }

        return operation;
    }

    /* pobierz wpisy (z limitem) */
    public Cursor retriveDatabase(String limit)
    {
        Cursor operation = null;

        try
        {
            // limit is a LIMIT string such as "50", or null for every row. Rows come newest first,
            // and the caller owns and must close the returned cursor.
            operation = mDatabase.query(TABLE_NAME, ALL_COLUMN, null, null, null, null, DATE_SORT_DESC, limit);
        }
        catch(Exception e)
        {
            Log.w(LOG, "retriveDatabase "+e.getLocalizedMessage());
        }

        return operation;
    }
}
