package org.me.views;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.caltebex.serwer.bluetooth.R;
import org.me.data.DeviceHolder;

/**
 * Klasa odpowiada za liste urzadzen w spinnerze.
 * Spinner pobiera sparowane urzadzenia i prezentuje ich adres.
 * 
 * @see Devices
 * @see BluetoothAdapter
 * @see DeviceHolder
 * @see AdressCallback
 *
 */
public class Adress extends LinearLayout implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/** Przycisk odswiezania listy */
	private Button 		  mRefresh;
	/** Adres adres do wybrania w chat */
	private String  	  mAdress   = null;
	/** Liste urzadzen do wyswietlania w spinner */
	private Devices 	  mDevices;
	/** Spinner do wybierania urzadzenie w liscie */
	private Spinner 	  mSpinner;
	/** Callback do outcom komponentu */
	private AdressCallback mCallBack = null;
	
	/** Kontruktor 
	 * @param context
	 * @param attrs 
	 */
	public Adress(Context context, AttributeSet attrs) {
		// The layout is inflated into this view, so the spinner and refresh button are its
		// children.
		super(context, attrs);
		// Tworzenie layoutt
		View popup = LayoutInflater.from(context).inflate(R.layout.adres, this);
		// Tworzenia spinera do pobierania
		mSpinner  = popup.findViewById(R.id.devices);
		// Podlaczenie listy do spinner
		mSpinner.setOnItemSelectedListener(this);
		// Przycisk odswiezania
		mRefresh = popup.findViewById(R.id.refresh_button);
		// Podlaczniem zdarzenie
		mRefresh.setOnClickListener(this);
		// utworzenie listy
		mDevices  = new Devices(context, mSpinner);
	}
	
	/**
	 * Registrujemy callback
	 * @param Callback w informacji o klikniecie
	 */
	public void registreListner(AdressCallback callback){
		mCallBack = callback;
	}
	
	/**
	 * Odbieranie callbacka z listy adresy Spinnera
	 * 
	 * @param parent, adapter widoku
	 * @param view, widok obiektu spinnera
	 * @param position, pozycja danego obiektu
	 * @param id, identyfikator wybranego obiektu
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// pobieramy selektpr ze spinnera
		DeviceHolder select   = (DeviceHolder) parent.getItemAtPosition(position);
		// sprawwdzamy czy ma element
		if(select != null){
			// przypisujemy adress
			mAdress = select.getAdress();
			// jezeli callback zarejestrowany
			if(mCallBack != null){
				// powiadomienie o wyborze urzadzenia
				mCallBack.onAdresClick(select);
			}
		}
	}

	/**
	 * Brak akcji
	 * @param AdapterView
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Stowrzeniue listy z devices spinner
	 * @param blutooth - obiekt 
	 * @param adress, adres przypisany obiektmu
	 * @param sdp, ignorowanie klasy urzadzen
	 * 
	 * @see BluetoothAdapter
	 */
	@SuppressLint("InlinedApi")
	public void setItemDevices(BluetoothAdapter blutooth, String adress, boolean sdp) {
		// Jezlie mamy bltooth
		if (blutooth != null && blutooth.isEnabled()) {
			// Tworzenie listylisty devices
			mDevices.addDevices(blutooth.getBondedDevices(), adress, sdp);
			// Wybieramy do spiner /
			mSpinner.setAdapter(mDevices);
			// adress / klas
			setAdress(blutooth, adress);
		} else {
			// pusta lista
			mDevices.addEmpty();
			// With Bluetooth off or absent the spinner still gets an adapter, holding only the
			// empty entry, and the stored address is left as it was.
			mSpinner.setAdapter(mDevices);
		}
	}

	/**
	 * Ustawienie domyslnego urzadzenia wedlug adresu
	 * 
	 * @param blutooth - obiekt 
	 * @param adress - adres domyslny
	 */
	public void setDeviceDefault(BluetoothAdapter blutooth, String adress){
		// Does nothing while Bluetooth is off or absent.
		if (blutooth != null && blutooth.isEnabled()) {
			// jezlie domysnly adres jeset
			mDevices.defaultByAdress(adress);
			// adres krokwnie przypisujmy
			setAdress(blutooth, adress);
		}
	}
	
	/**
	 * Przypisywanie adresu i wybor pozycji w spinnerze;
	 * bez domyslnego urzadzenia wybierana jest pierwsza pozycja
	 */
	public void setAdress(BluetoothAdapter blutooth, String adress){
		// tworzenie dummy klasa
		DeviceHolder holder = new DeviceHolder(null, adress);
		// wyszukiowanie w liscie
		if(mDevices.findDevice(holder)){
			// jezeli jest domyslne urzadzenie
			if(mDevices.getDefault() != Integer.MIN_VALUE){
				// Umieszcamy adress
				mAdress = adress;
				// odnosimy do pozycji
				mSpinner.setSelection(mDevices.getDefault());
			}
			else {
				// pobieranie wybrane
				DeviceHolder select   = mDevices.getItem(0);
				// With no default device found, the first entry is selected, if there is one.
				if(select != null){
					// przypisujemy adress
					mAdress = select.getAdress();
					// zdarzenie wywolywnai
					mSpinner.setSelection(0);
				}
			}
		}
	}
	
	//PobieramyAdres
	public String getAdress(){
		return mAdress;
	}
	
	/** Czi mamy jakis adress jakiś adress*/
	public boolean isAdress(){
		// Null and empty addresses both count as no address.
		if(mAdress == null || mAdress.length() == 0){
			return false;
		}
		return true;
	}
	
	/** Przywracanie cache dla w devices */
	public void clearCache(){
		mDevices.clearCache();
	}
	
	/**
	 *  Odpowiedz z klikniecia obiektu
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.refresh_button:
				// Wywolnaie callback
				if(mCallBack != null){
					// powiadomienie o odswiezeniu
					mCallBack.onRefreshClick();
				}
				break;
		}
	}
	
	/**
	 * Informacaj czy dostepny
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The refresh button follows the enabled state so it cannot be used while the view is
		// disabled.
		mRefresh.setEnabled(enabled);
	}
	
	/** Callback interfejs dla adres listy spineera */
	public static interface AdressCallback {
		// Zdarzenie klukniecia z urzadzenie
		public void onAdresClick(DeviceHolder device);
		// Zdarzenieodzwizaia
		public void onRefreshClick();
	}
}
