package org.me.views;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Constant;
import org.me.contacts.ContactManager;
import org.me.data.DataCache;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.workers.FindMatcher;
import org.me.workers.WorkerDrawable;

/**
 * Korzysta z CurorAdapter i FilterQueryProvider do podpowiedzi wyszukiwania
 * 
 * @see CursorAdapter
 * @see FilterQueryProvider
 * @see BluetoothAdapter
 *
 */
public class Complete extends CursorAdapter implements Constant, Filterable {
	/** Obiekt adpatera */
	private BluetoothAdapter mBluetoothAdapter;
	/** Obiekt bazy */
	private Database         mDatabase;
	/** Kontekst bazowy */
	private Context          mContext;
	/** Pamiec podreczna nazw */
	private DataCache<String>   mFindCache = new DataCache<>();
	
	/** Kontruktor
	 * @param context
	 */
	public Complete(Context context, BluetoothAdapter bluetooth , Cursor cursor, Database container ) {
		// Passing false turns off auto-requery; the cursor is replaced through filtering.
		super(context, cursor, false);
		mDatabase         = container;
		mBluetoothAdapter = bluetooth;
		mContext          = context;
	}

	/**
	 * Tworzenie nowego wiodoku z iconami
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.complete, parent, false);
	}

	/**
	 *  Przypisywanie danych do widoku
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Pobieranei nazwy
		String adress = cursor.getString(cursor.getColumnIndex(Database.ADRESS_COLUMN));
		// The address comes straight from the row, and getRemoteDevice rejects a malformed one.
		String name   = mBluetoothAdapter.getRemoteDevice(adress).getName();
		// Pobieranei poszczegolnoch dzieci
		TextView  find_name    = view.findViewById(R.id.find_name);
		ImageView find_image   = view.findViewById(R.id.find_image);
		TextView  find_content = view.findViewById(R.id.find_content);
		find_content.setText(cursor.getString(cursor.getColumnIndex(Database.CONTENT_COLUMN)));
		/** Sprawdzamy czy kontakt istnieje w koljekcji. Zapobeiganie duplikowaniu */
		if (mFindCache.containsKey(adress)) {
			/** Informacja o nazwie kontakty z pamieci podrecznej */
			find_name.setText(mFindCache.get(adress));
		}
		else {
			/**
			 * Nazwa i zdjecie kontaktu pobierane w tle
			 * przy pomocy WorkerDrawable
			 */
			try{
				/** 
				 * Tworzymy obiekt wyszukujacy kontakt, 
				 *  ktory zapisze nazwe w pamieci podrecznej
				 */
				FindMatcher  contactMatcher = new FindMatcher(find_image, find_name, mFindCache);
				/** Adres jako nazwa tymczasowa */
				find_name.setText(adress);
				// Until the matcher finishes, the row shows the raw address and a placeholder tied
				// to the task.
				find_image.setImageDrawable(new WorkHolder(contactMatcher));
				/** Uruchomienie wyszukiwania kontaktu w tle */
				contactMatcher.execute(adress, name, mContext);
			}
			catch(RejectedExecutionException e){
				// A full executor only skips this lookup; the row keeps the address as its name.
				Log.d(LOG, "Rejected Execution");
			}
		} 
	}
	
	/**
	 * Konwersja do informacji stringa
	 */
	@Override
	public String convertToString(Cursor cursor) {
		/** Czyszczenie pamieci nazw */
		mFindCache.clear();
		/** Nazwa kontaktu dla adresu */
		return ContactManager.getNameFromAdress(mContext, cursor.getString(cursor.getColumnIndex(Database.ADRESS_COLUMN)));
	}
	
	/**
	 * Wyszukiwanie w bazie danych wedlug podanego tekstu
	 * 
	 * @param select
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence select) {
		/** Cursor listy */
		Cursor cursor = null;
		/** Jezlie lista */
		if (getFilterQueryProvider() != null) {
			/** Jezlie lista zwrotnie cursor */
			return getFilterQueryProvider().runQuery(select);
		}
		/** Mamy baze danych */
		if (Connector.validDatabase() && select != null) {
			/** Uzydej do wyszukiwania */
			cursor = mDatabase.findDatabase(select.toString());
			/** Poprwnie uzupelnione */
			if (Connector.validCursor(cursor) && cursor.moveToFirst()) {
				/** Zwracamy cursor */
				return cursor;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// A null result stands for no match: an invalid database, a null query or an empty result.
		return null;
	}
	
	/** Bitmapa wypelniacza do wyswietlania bitmapy */
	public final class WorkHolder extends WorkerDrawable<FindMatcher> {
		public WorkHolder(FindMatcher bitmapFetchTask) {
			super(bitmapFetchTask);
		}
	}
}
