/*
 * Looks up and edits address-book entries that carry a custom "Bluetooth" IM field whose data is a
 * remote device address. The address lookups all query the contacts Data table with one WHERE
 * clause and the shared PROTOCOL_PARAMTERS array, writing the address into slot 0 before each
 * query; they are synchronized so the write and the query act as one step. Photo helpers turn a
 * contact id or photo URI into a Bitmap, and further methods build intents for viewing, picking or
 * editing contacts.
 */
package org.me.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.me.constant.Constant;
import org.me.data.ContectHolder;

public class ContactManager implements Constant {
	public static final String[] PROJECTION = new String[] {Phone._ID};
	
	public static final Uri PROTOCOL_URI = ContactsContract.Data.CONTENT_URI;
	public static final String[] PROTOCOL_PROJECTION = new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME};
	/**
	 * Matches rows whose IM data equals the address, whose custom protocol equals PROTOCOL_NAME
	 * and whose MIME type is the IM item type; the three placeholders bind in that order to
	 * PROTOCOL_PARAMTERS slots 0, 1 and 2.
	 */
	public static final String PROTOCOL_WHERE = 
			Im.DATA + " = ? " +
			"AND " + Im.CUSTOM_PROTOCOL + " = ? " +
			"AND " + ContactsContract.Data.MIMETYPE + " = ?";
	
	public static final String[] PROTOCOL_PROJECTION_IMAGE = new String[] {Phone.CONTACT_ID};
	public static final String[] PROTOCOL_PROJECTION_PHOTO = new String[] {Phone.PHOTO_URI};
	/**
	 * Slots 1 and 2 are set once here; slot 0 is overwritten by each address lookup, so the array
	 * is shared mutable state that only the synchronized methods write.
	 */
	public static final String[] PROTOCOL_PARAMTERS = new String[3];
	static {PROTOCOL_PARAMTERS[1] = PROTOCOL_NAME; PROTOCOL_PARAMTERS[2] = Im.CONTENT_ITEM_TYPE;};
	
	/**
	 * Resolves a picker result URI to the contact _ID of its first row; returns -1 for a null URI,
	 * no rows or any exception, and the cursor is closed in every case.
	 */
	public static long getIdFromPicker(Context context, Uri contactData) {
		if (contactData == null) return -1;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contactData, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) return cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		} catch (Exception e) {
			Log.d("getIdFromPicker", "Exception while fetching contact id ", e);
		} finally {
			if (cursor != null && ! cursor.isClosed()) cursor.close();
		}
		return -1;
	}
	
	/**
	 * Each phone row overwrites phoneNumber, so with several numbers the last row wins, and null
	 * is returned when there are none. Query exceptions are not caught and reach the caller.
	 */
	public static String getNumberFromId(Context context, long idNo) {
		String id = String.valueOf(idNo);
		Cursor phones = null;
		String phoneNumber = null;
		
		try {
			phones =  context.getContentResolver().query(
					Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
			while (phones != null && phones.moveToNext()) 
				phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			
		} finally {
			if (phones != null) phones.close();
		}
		return phoneNumber;
	}

	/**
	 * Returns the contact id of the first Data row bound to the address, or -1 when nothing
	 * matches or the query throws.
	 */
	public synchronized static long getIdFromAdress(Context context, String address) {
		Cursor cursor = null;
		try {
			PROTOCOL_PARAMTERS[0] = address;
			cursor = context.getContentResolver().
					query(PROTOCOL_URI, PROTOCOL_PROJECTION, PROTOCOL_WHERE, PROTOCOL_PARAMTERS, null);

			if (cursor != null && cursor.moveToFirst()) 
				return cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));

		} catch (Exception e) {
			Log.d(LOG, "Exception while fetching contact id ", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return -1;
	}

	/**
	 * Same query as getIdFromAdress but returns the display name, or null; OutOfMemoryError is
	 * caught and logged along with other exceptions.
	 */
	public synchronized static String getNameFromAdress(Context context, String address) {
		Cursor cursor = null;
		try {
			PROTOCOL_PARAMTERS[0] = address;
			cursor = context.getContentResolver().
					query(PROTOCOL_URI, PROTOCOL_PROJECTION, PROTOCOL_WHERE, PROTOCOL_PARAMTERS, null);
			if (cursor != null && cursor.moveToFirst()) 
				return cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		} catch (OutOfMemoryError e) {
			Log.d(LOG, "Out of memory while fetching contact image ", e);
		} catch (Exception e) {
			Log.d(LOG, "Exception while fetching contact image ", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;	
	}

	/**
	 * Always returns a holder that starts with defaultName, so callers get that name back when no
	 * row matches or the lookup fails; on a match the name is replaced and the thumbnail is passed
	 * to the holder.
	 */
	public synchronized static ContectHolder getContactFromAdress(Context context, String defaultName, String adress) {
		ContectHolder contectHolder = new ContectHolder(defaultName);
		Cursor cursor = null;
		try {
			PROTOCOL_PARAMTERS[0] = adress;
			cursor = context.getContentResolver().
					query(PROTOCOL_URI, PROTOCOL_PROJECTION, PROTOCOL_WHERE, PROTOCOL_PARAMTERS, null);

			//only the first matching row is used
			if (cursor != null && cursor.moveToFirst()) {
				contectHolder.mName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				contectHolder.setBitmap(context, getContactPhotoByUri(context, 
						cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID))));
			}
		} catch (OutOfMemoryError e) {
			Log.d(LOG, "Out of memory while fetching contact ", e);
		} catch (Exception e) {
			Log.d(LOG, "Exception while fetching contact ", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return contectHolder;
	}
		
	/**
	 * Projects only the contact id, then loads the thumbnail through getContactPhotoByUri; null on
	 * no match, no photo or any error.
	 */
	public synchronized static Bitmap getImageFromAdress(Context context, String address) {
		Cursor cursor = null;
		try {
			PROTOCOL_PARAMTERS[0] = address;
			cursor = context.getContentResolver().
					query(PROTOCOL_URI, PROTOCOL_PROJECTION_IMAGE, PROTOCOL_WHERE, PROTOCOL_PARAMTERS, null);
			if (cursor != null && cursor.moveToFirst()) {
				return getContactPhotoByUri(context, cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)));
			}
		} catch (OutOfMemoryError e) {
			Log.d(LOG, "Out of memory while fetching contact ", e);
		} catch (Exception e) {
			Log.d(LOG, "Exception while fetching contact ", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Reads the row's PHOTO_URI and decodes that image through getDisplayPhotoByUri instead of the
	 * thumbnail stream used by the other lookups; a row without a photo URI yields null.
	 */
	public synchronized static Bitmap getPhotoFromAdress(Context context, String address) {
		Cursor cursor = null;
		try {
			PROTOCOL_PARAMTERS[0] = address;
			cursor = context.getContentResolver().
					query(PROTOCOL_URI, PROTOCOL_PROJECTION_PHOTO, PROTOCOL_WHERE, PROTOCOL_PARAMTERS, null);
			if (cursor != null && cursor.moveToFirst()) {
				return getDisplayPhotoByUri(context, cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI)));
			}
		} catch (OutOfMemoryError e) {
			Log.d(LOG, "Out of memory while fetching contact ", e);
		} catch (Exception e) {
			Log.d(LOG, "Exception while fetching contact ", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	public static Intent getContactIntentById(long id) {
		// The new-task flag is needed to start the intent from a context that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Inserts one IM data row linking the address to the given id through a single-operation
	 * batch, with the id written as RAW_CONTACT_ID. Returns false if building or applying the
	 * batch throws, true otherwise.
	 */
	public static boolean setContactField(Context context, long id, String address) {
		ArrayList<ContentProviderOperation> operations;
		operations = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		ContentValues values = new ContentValues();	
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
		values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, PROTOCOL_NAME);
		values.put(ContactsContract.CommonDataKinds.Im.DATA, address);
		builder.withValues(values);

		boolean done = true;
		try {
			operations.add(builder.build());
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);	
		} catch (Exception e) {
			Log.d(LOG, "Exception while adding contact fields ", e);
			done = false;
		}
		return done;	
	}

	/**
	 * Builds the same IM row as setContactField but sends it as insert data of an
	 * ACTION_INSERT_OR_EDIT intent, so the user chooses or creates the contact and nothing is
	 * written here.
	 */
	public static Intent setContactFieldIntent(String address) {
		ArrayList<ContentValues> contact = new ArrayList<ContentValues>();
		ContentValues contactRow =  new ContentValues();
		contactRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
		contactRow.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
		contactRow.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, PROTOCOL_NAME);
		contactRow.put(ContactsContract.CommonDataKinds.Im.DATA, address);
		contact.add(contactRow);  

		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contact);
		return intent;
	}

	/**
	 * The contact URI chosen in the picker can be turned into an id with getIdFromPicker.
	 */
	public static Intent getContactPickerIntent() {
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}
	
	//loads the thumbnail photo of the contact with the given id as a bitmap
	public static Bitmap getContactPhotoByUri(Context context, long contectId) throws Exception, OutOfMemoryError {
		Bitmap result = null;
		InputStream photoDataStream = null;
		
		// The contact URI is built from the id; openContactPhotoInputStream returns the thumbnail
		// stream, or null when the contact has no photo, and then the decoded result is null.
		Uri contectUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contectId);
		try {
			photoDataStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), contectUri);
			result = BitmapFactory.decodeStream(photoDataStream);
		} finally {
			// Closing happens in finally so the stream is released even when decoding throws; a
			// failed close is only logged, so it cannot replace the result or the original
			// exception.
			try {  
				if (photoDataStream != null) photoDataStream.close(); 
			} catch (Exception e) {
				Log.d(LOG, "Exception while closeing data stream ", e);
			}
		}
		return result;
	}

	public static Bitmap getDisplayPhotoByUri(Context context, String photoUri) throws Exception {
		// Returns null at once when there is no photo URI, as for a contact without a photo.
		if (photoUri == null) return null;
		Bitmap result = null;
		AssetFileDescriptor descriptor = null;

		try {
			// Opens the photo read-only; exceptions propagate to the caller, and
			// getPhotoFromAdress catches and logs them.
			descriptor = context.getContentResolver().openAssetFileDescriptor(Uri.parse(photoUri), "r");
			result = BitmapFactory.decodeStream(descriptor.createInputStream());
		} finally {
			try {
				// Closed in finally so the descriptor is released even when decoding fails.
				if (descriptor != null) descriptor.close();				
			} catch (Exception e) {
				Log.d(LOG, "Exception while closeing data stream ", e);
			}
		}
		return result;
	}
}
