/*
 * Shares one Database instance across callers with a reference count kept in mLock, which is also
 * the monitor guarding both the count and the instance. Each getDatabase call should be matched by
 * one leaveDatabase. The database is opened on the first request and closed once the count falls
 * back to zero.
 */
package org.me.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import org.me.constant.Constant;

/* klasa odpowiedzialna za polaczenie z baza danych na oststaniu aktywność jest zamykana */
public class Connector implements Constant
{
    private static final AtomicInteger mLock = new AtomicInteger(0);
    private static Database mDatabase = null;

    /* uzyskaj polaczenie */
    public static Database getDatabase(Context mContext)
    {
        synchronized(mLock)
        {
            // The caller is counted before the open, so a failed open must undo its own increment
            // below; the count is clamped so it never stays negative.
            mLock.incrementAndGet();

            if(mDatabase == null)
            {
                mDatabase = new Database(mContext);

                if(mDatabase.getDatabase() != null)
                {
                    Log.println(Log.VERBOSE, LOG, "Open log database, previously not open");
                }
                else
                {
                    Log.println(Log.VERBOSE, LOG, "Error while opening log database, cleaning");
                    int value = mLock.decrementAndGet();
                    if(value<0) mLock.set(0);
                    mDatabase = null;
                }
            }

            // Null when the open failed; an instance that already exists is returned without
            // checking that it is still open.
            return mDatabase;
        }
    }

    /* zamknij polaczenie (rzadko) */
    public static void leaveDatabase()
    {
        synchronized(mLock)
        {
            // A leave without a matching get is absorbed by clamping at zero.
            int value = mLock.decrementAndGet();
            if(value<0) mLock.set(0);

            if(mDatabase != null)
            {
                if(mLock.get() == 0)
                {
                    mDatabase.onDestroy();
                    mDatabase = null;
                    Log.println(Log.VERBOSE, LOG, "Close database, will no longer need");
                }
            }
        }
    }

    /* sprawdz czy baza danych jest nadal uzywana */
    public static boolean pendingDatabase()
    {
        synchronized(mLock)
        {
            return mLock.get() != 0;
        }
    }

    /* sprawdz czy polaczenie z baza istnieje */
    public static boolean validDatabase()
    {
        // Reads the shared instance without taking the monitor.
        return mDatabase != null && mDatabase.getDatabase() != null && mDatabase.getDatabase().isOpen();
    }

    /* sprawdz poprawnosc przekazanego kursora */
    public static boolean validCursor(Cursor cursor)
    {
        return cursor != null && !cursor.isClosed();
    }
}
