package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: contacts and their data
 * rows in an in-memory SQLite database, with only what ContactManager calls. Contacts are added
 * by inserting into Contacts.CONTENT_URI (display_name, photo); a data row's raw_contact_id is its
 * contact's id.
 */
public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, DATA = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}
	private SQLiteDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = SQLiteDatabase.create(null);
		mDatabase.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo BLOB)");
		mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
			+ " data1 TEXT, data5 TEXT, data6 TEXT)");
		mDatabase.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id, display_name"
			+ " FROM data JOIN contacts ON contacts._id = raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return mDatabase.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return mDatabase.query("contacts", projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null,
				null);
		case PHOTO:
			return mDatabase.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
				new String[] {uri.getPathSegments().get(1)});
		case DATA:
			return mDatabase.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = (MATCHER.match(uri) == DATA) ? "data" : "contacts";
		return ContentUris.withAppendedId(uri, mDatabase.insertOrThrow(table, null, values));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI in this stub, unlike the real contacts provider, which returns
		// a MIME type for the URIs it serves.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero rows in this stub, unlike the real provider, which
		// removes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no rows and reports zero in this stub, unlike the real provider, which updates
		// the matching rows.
		return 0;
	}
}
