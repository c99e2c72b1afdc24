package org.me.views;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.concurrent.RejectedExecutionException;

import org.velsania.utils.SpannableUtils;
import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Constant;
import org.me.data.ContectHolder;
import org.me.data.DataCache;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.workers.MessageMatcher;
import org.me.workers.WorkerDrawable;

/**
 * Clasa odpowiada za obsluge listy komunikatow, wykorzystujac
 * typy widokow (przychodzace, wychodzace, puste)
 * 
 * @see ListView
 * @see CursorAdapter
 *
 */
public class Adapters extends BaseAdapter implements Constant, View.OnClickListener, View.OnLongClickListener, MessageMatcher.MatcherCallback {
	/** Typ widoku otzymywane przez @getItemViewType*/
	private static final int     TYPE_IN        = 0, TYPE_OUT = 1, TYPE_EMPTY = 2;
	/** Maksymalna liczba widokow */
	private static final int     TYPE_MAX_COUNT = 3;
	/** Dane kursor z adapteru */
	private       Cursor         mCursor = null;
	/** Liczba otrzymnych elementow */
	private       int            mCount  = 0;
	/** Klasa do zarzadzania danymi */
	private final Context        mContext;
	/** Klasa korzystajaca z XML */
	private final LayoutInflater mInflater;
	/** Format czasu bazowego, do wyswieitlania */
	private final SimpleDateFormat   mDateFormat ;
	/** Rysunek kontaktu domyslego */
	private final BitmapDrawable mPictureDefault;
	/** Callback dla Adapteru */
	private       ListAdaptersCallback mCallback = null;
	/** Obiekt adaptera blutoth  */
	private BluetoothAdapter mBluetoothAdapter;
	/** Pamiec podreczna kontaktow */
	private final DataCache<ContectHolder> mContactCache = new DataCache<>();
	/** Wyszukiwanie pozycji w liscie */
	private Finder mFinder;
	
	
	/**
	 * Konstruktor ...
	 * @param context, obiekt kontekstu activity 
	 * @param callback, callback z klas
	 */
	@SuppressLint("SimpleDateFormat")
	public Adapters(Context context, ListAdaptersCallback callback){
		mContext          = context;
		mCallback         = callback;
		mInflater         = LayoutInflater.from(context);
		mDateFormat       = new SimpleDateFormat();
		mDateFormat.applyLocalizedPattern(context.getString(R.string.datetime_format_long));
		mPictureDefault   = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture));
	}
	
	/**
	 * Ustawienie adaptera bluetooth
	 * @param BluetoothAdapter obiekt
	 */
	public void setBluetooth(BluetoothAdapter bluetoothAdapter){
		mBluetoothAdapter = bluetoothAdapter;
	}
	
	/**
	 * Dodawanie do grupy kursora
	 * @param cursor, obiekt dla Kursora
	 */	
	public void addGroup(Cursor cursor){
		if(Connector.validCursor(cursor)){
			// The count is cached from the cursor here, so getCount stays fixed until the next
			// addGroup or clearGroup even if the cursor changes underneath.
			mCount  = cursor.getCount();
			mCursor = cursor;
			notifyDataSetChanged();
			// The callback fires only for a valid cursor; an invalid one leaves the previous
			// cursor, count and list untouched.
			mCallback.onListUpdate(mCount);
		}
	}
	
	/**
	 * Zerowanie liczby elementow
	 * Powiadawmia sie o zmianach listy
	 */	
	public void clearGroup(){
		/** Rozmiar kursora */
		mCount  = 0;
		// The cursor is kept; the change is announced so the list drops its rows at once.
		notifyDataSetChanged();
		mCallback.onListUpdate(mCount);
	}
	
	/**
	 * Czysczenie kolekcji i odswierzanie
	 */	
	public void refershGroup(){
		/** Czyszczenie pamieci kontaktow */
		mContactCache.clear();
		// Invalidation rather than a change notice makes the list drop its rows, so names and
		// pictures are looked up again instead of coming from the emptied cache.
		notifyDataSetInvalidated();
	}
	
	/**
	 * Pobieranie typu widoku
	 * 
	 * @param position, pozycja widoku
	 * @return typ widoku wedlug kolumny type w kursorze
	 */
	@SuppressLint("InlinedApi")
	@Override
	public synchronized int getItemViewType(int position) {
		/** Przejscie do wybranej pozycji w leist */
		if(Connector.validCursor(mCursor) && mCursor.moveToPosition(position)){
			/** In/Out */
			if(mCursor.getString(mCursor.getColumnIndex(Database.TYPE_COLUMN)).equals(Database.TYPE_IN)){
				return TYPE_IN;
			}
			else if(mCursor.getString(mCursor.getColumnIndex(Database.TYPE_COLUMN)).equals(Database.TYPE_OUT)){
				return TYPE_OUT;
			}
		}
		// Rows whose type column is neither "in" nor "out", and positions the cursor cannot reach,
		// fall back to the empty layout.
		return TYPE_EMPTY;
	}
	
	/**
	 * Pobieranie maksymalnej liczby elem.
	 * 
	 * @return  TYPE_MAX_COUNT
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value returned by getItemViewType, which the framework expects as
		// indices 0 to this count - 1, so adding a type means revisiting both.
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * Pobieranie rozmiaru
	 * 
	 * @return mCount
	 */
	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * Pobieranie elemetu na podstawie pozycji
	 * @param position, pozycja dana
	 * @return adres z danej pozycji
	 */
	@Override
	public synchronized String getItem(int position) {
		/** Wybranie konkretnego Cursora */
		if(Connector.validCursor(mCursor) && mCursor.moveToPosition(position)){
			// Returns null when the cursor is invalid or the position is out of range.
			return mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN));
		}
		return null;
	}
	
	/**
	 * Pobieranie informaci content z bazy
	 * 
	 * @param position, pozycja danej 
	 * @return content
	 */
	public synchronized String getContent(int position) {
		/** Wybranie konkretnego Cursora */
		if(Connector.validCursor(mCursor) && mCursor.moveToPosition(position)){
			return mCursor.getString(mCursor.getColumnIndex(Database.CONTENT_COLUMN));
		}
		return null;
	}

	/**
	 * Pobieranie po prostu ID
	 * 
	 * @param position
	 * @return ID danej
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a reload of the cursor.
		return position;
	}

	/**
	 * Tworzenie widoku komunikatu wedlug typu widoku (in/out/pusty)
	 * i wypelnianie go nazwa kontaktu, zdjeciem, data i trescia.
	 * 
	 * @param position, pozycja
     * @param convertView, widok
     * @param parent, obiket root
	 */
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		/** Pobieranie naszego okna */
		final ViewHolder   holder;
		/** Nazwa kontaktu */
		String name;
		/** Pobieranie typ widoku okna */
		int viewType = getItemViewType(position);
		/** Tworzenie okan, na podstawiw widgetu i obiektu pustego */
		if (convertView == null) {
			/** Tworzenie okien */
			holder = new ViewHolder();
			/** Tworzenie okna z inflatera wedlug typu widoku */
			switch (viewType) {
			case TYPE_IN:
				// Every recycled view of this type shares this adapter as click and long-click
				// listener; the handlers find the row through the quick contact child.
				convertView = mInflater.inflate(R.layout.in, null);
				// przypiswujemy widotek inflate
				convertView.setClickable(true);
				convertView.setOnClickListener(this);
				convertView.setOnLongClickListener(this);
				holder.text   = 	convertView.findViewById(R.id.content);
				holder.name   = 	convertView.findViewById(R.id.name);
				holder.date   = 	convertView.findViewById(R.id.date);
				holder.picture   = convertView.findViewById(R.id.picture);
				// Uaktywniamy klikalne pole kontaktu
				holder.quickContact = convertView.findViewById(R.id.quick_contact);
				// The quick contact view gets its own click listener so it reports onClickContact
				// instead of the row click.
				holder.quickContact.setClickable(true);
				holder.quickContact.setOnClickListener(this);
				break;
				
			case TYPE_OUT:
				convertView = mInflater.inflate(R.layout.out, null);
				// przypiswujemy widotek inflate
				convertView.setClickable(true);
				convertView.setOnClickListener(this);
				convertView.setOnLongClickListener(this);
				holder.text   = 	convertView.findViewById(R.id.content);
				holder.name   = 	convertView.findViewById(R.id.name);
				holder.date   = 	convertView.findViewById(R.id.date);
				holder.picture   = convertView.findViewById(R.id.picture);
				// Uaktywniamy klikalne pole kontaktu
				holder.quickContact = convertView.findViewById(R.id.quick_contact);
				holder.quickContact.setClickable(true);
				holder.quickContact.setOnClickListener(this);
				break;
				
			case TYPE_EMPTY:
				// Empty rows fill no holder fields, so the binding code below skips them.
				convertView = mInflater.inflate(R.layout.empty, null);
				break;

			default:
				convertView = mInflater.inflate(R.layout.empty, null);
				break;
			}
			// ustawiamy widoku
			convertView.setTag(holder);
		} else {
			// przy wywolaniu za pomoca tagu
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Mamy elemeety i ostatni komunikat pobieramy w bazy
		if (viewType != TYPE_EMPTY && Connector.validCursor(mCursor) && Connector.validDatabase()) {
			/** Przypisz do informacji kontakt */
			holder.quickContact.setAdress(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)));
			/** Sprawdzamy czy kontakt istnieje w koljekcji. Zapobeiganie duplikowaniu */
			if (mContactCache.containsKey(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)))) {
				/** Pobranie kontaktu z pamieci podrecznej */
				ContectHolder contactCache = mContactCache.get(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)));
				/** Informacja o nazwie kontakty */
				holder.name.setText(contactCache.mName);
				/** Pokazanie ze kontakt ma zdjecia */
				if(contactCache.mDrawable != null){
					/** Zdjecie kontaktu */
					holder.picture.setImageDrawable(contactCache.mDrawable);
				}
				else{
					/** Domyslny obrazek */
					holder.picture.setImageDrawable(mPictureDefault);
				}
			} else if (mCallback.isScrolling()) {
				/** Pobierane na podstaiwe nazwiska */
				name = null;
				/** Pobieranie nazwy na podstawie bluetoothDevicr */
				if(BluetoothAdapter.checkBluetoothAddress(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)))){
					// Only a well-formed Bluetooth address is passed to getRemoteDevice, which
					// rejects anything else.
					name = mBluetoothAdapter.getRemoteDevice(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN))).getName();
				}
				/** Sprawdzamy czy nie jest pusty, jezlie tak podsuwamy adresm */
				if((name == null) || (name.isEmpty())){
					// A device with no known name, or a non-Bluetooth address, is shown by its raw
					// address.
					name = mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN));
				}
				holder.name.setText(name);
				/** Domyslny obrazek podczas przewijania */
				holder.picture.setImageDrawable(mPictureDefault);
			} else {
				/**
				 * Nazwa i zdjecie kontaktu pobierane w tle
				 * przy pomocy WorkerDrawable
				 */
				try{
					// While the list is scrolling the branch above skips the background lookup;
					// here it is idle, so a matcher task is started that stores its result in the
					// contact cache.
					name = null;
					/** Pobieranie nazwy na podstawie bluetoothDevicr */
					if(BluetoothAdapter.checkBluetoothAddress(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)))){
						name = mBluetoothAdapter.getRemoteDevice(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN))).getName();
					}
					/** Sprawdzamy czy nie jest pusty, jezlie tak podsuwamy adresm */
					if((name == null) || (name.isEmpty())){
						name = mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN));
					}
					/** Tworzymy obiekt wyszukujacy kontakt, 
					 *  ktory zapisze go w pamieci podrecznej
					 */
					MessageMatcher contactMatcher = new MessageMatcher(this, holder.picture, holder.name, mContactCache);
					/** Wypelniacz drawable na czas pobierania */
					WorkHolder       mHolder      = new WorkHolder(contactMatcher, mContext.getResources(), mPictureDefault);
					/** Tymczasowa nazwa i obrazek */
					holder.name.setText(name);
					// The placeholder drawable carries the task, so a recycled row can be tied
					// back to the lookup that is filling it.
					holder.picture.setImageDrawable(mHolder);
					/** Uruchomienie wyszukiwania kontaktu w tle */
					contactMatcher.execute(mCursor.getString(mCursor.getColumnIndex(Database.ADRESS_COLUMN)), name, mContext);
				}
				catch(RejectedExecutionException e){
					// A full executor only drops this lookup; the row keeps the temporary name and
					// placeholder until it is bound again.
					Log.d(LOG, "Rejected Execution "+e.getLocalizedMessage());
				}
			}
			// czas w kostrzytasc z kursora
			long time = mCursor.getLong(mCursor.getColumnIndex(Database.DATA_COLUMN));
			// sprawsdzamy czy jest w tym dniu
			if(DateUtils.isToday(time)){
				// ustawiamy 
				holder.date.setText(DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_TIME));
			}
			else{
				// pelny format daty
				holder.date.setText((mDateFormat.format(time)));
			}
			// tresc i ikony wedlug typu widoku
			switch (viewType) {
			case TYPE_IN:
				// otrzymywanie sukcesu
				switch(mCursor.getInt(mCursor.getColumnIndex(Database.SUKCES_COLUMN))){
				case Database.RESULT_ER:
					// komunikat niepowodzenie
					holder.text.setText(mContext.getText(R.string.reciving_error));
					// ikona bledu odbioru
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_incoming_er, 0);
					break;
				case Database.RESULT_OK:
					// Ustawiamy tresc komunikatu
					String content = mCursor.getString(mCursor.getColumnIndex(Database.CONTENT_COLUMN));
					holder.text.setText(SpannableUtils.getEmotText(mContext, content));
					// ikona happy in danego komunikatu
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_incoming_ok, 0);
					break;
					
				}
				break;
			case TYPE_OUT:
				// sprawdzamy czy wysylac komunikat przebeglo
				switch(mCursor.getInt(mCursor.getColumnIndex(Database.SUKCES_COLUMN))){
				case Database.RESULT_ER:
					// ikona nie happy out danego komunikatu
					holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_outgoing_er, 0, 0, 0);
					break;
				case Database.RESULT_OK:
					// ikona happy out danego komunikatu
					holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_outgoing_ok, 0, 0, 0);
					break;
				case Database.RESULT_WAIT:
					// ikona oczekiwania na wyslanie
					holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_outgoing_wait, 0, 0, 0);
					// A pending message shows a pending label in place of its time.
					holder.date.setText(R.string.send_pending_message);
					break;
				}
				// Ustawiamy tresc komunikatu
				String content = mCursor.getString(mCursor.getColumnIndex(Database.CONTENT_COLUMN));
				holder.text.setText(SpannableUtils.getEmotText(mContext, content));
				break;
			}
		}
		return convertView;
	}

	/**
	 * Callback z widoku 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.quick_contact:
		Holder holder = (Holder) view;
		
			// Only the quick contact view carries this id, so the cast to Holder relies on that
			// view being a Holder.
			mCallback.onClickContact(view, holder.getAdress());
			break;
		default:
			holder = view.findViewById(R.id.quick_contact);
			// A row click reads the address from the row's quick contact child, which only in and
			// out rows have.
			mCallback.onClickItem(view, holder.getAdress());
			break;
		}
	}

	/**
	 * Dlugie klikniecie przekazuje tresc komunikatu
	 * @param view
	 */
	@Override
	public boolean onLongClick(View view) {
		TextView content = view.findViewById(R.id.content);
		// Long press hands the displayed message text to the callback, whose return value decides
		// whether the event is consumed.
		return mCallback.onLongClick(view, content.getText().toString());
	}
	
	@Override
	public boolean isScrolling() {
		return mCallback.isScrolling();
	}
	
	/**
	 * Selekcja i wyszukiwanie w liscie
	 * 
	 * @param id
	 */
	public void setPosition(int id){
		if(mFinder == null){
			mFinder = new Finder();
		}
		// While a search is running further requests are ignored, not queued.
		mFinder.execute(id);
	}
	/** Przechowywanie widokow wiersza */
	public class ViewHolder {
		/**Widogety z in i out */
		TextView  text;
		TextView  name;
		TextView  date;
		ImageView picture;
		Holder quickContact;
	}
	
	/** Callback dla adaptteru listy */
	public static interface ListAdaptersCallback {
		/** Callback click w item list*/
		public void onClickItem(View view, final String adress);
		/** Callback click w contact*/
		public void onClickContact(View view, final String adress);
		/** On Long click */
		public boolean onLongClick(View view, final String content);
		/** Nowe groupy */
		public void onListUpdate(int count);
		/** Czy lista jest przewijana */
		public boolean isScrolling();
		/** Podswietlenie pozycji */
		public void onHiglight(int position);
	}

	/** Wypelniacz rysunku na czas pobierania kontaktu */
	public final class WorkHolder extends WorkerDrawable<MessageMatcher> {
		public WorkHolder(MessageMatcher bitmapFetchTask, Resources res, BitmapDrawable bitmap) {
			super(bitmapFetchTask, res, bitmap);
		}
	}

	private class Finder{
		/**
		 * Set on the calling thread and cleared in onPostExecute, so only one Find runs at a time.
		 */
		private volatile boolean mRunning = false;
		
		public void execute(int id){
			if(!mRunning){
				mRunning = true;
				new Find().execute(id);
			}
		}
		
		private class Find extends AsyncTask<Integer, Object, Integer>{
			@Override
			protected Integer doInBackground(Integer... position) {
				try{
					// Walks the shared cursor from a background thread, holding the adapter so the
					// UI thread does not move it while binding.
					synchronized(Adapters.this){
						for(int i=0;i<mCount;++i){
							if(mCursor.moveToPosition(i)){
								if(position[0] == mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID))){
									return i;
								}
							}
						}
					}
				}
				catch(Exception e){
					Log.d(LOG, "Can not find "+e.getLocalizedMessage());
				}
				// No match or an error both yield position 0, so the first row is highlighted.
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				mRunning = false;
				mCallback.onHiglight(result);
			}
			
		}
	}
}
