package org.caltebex.serwer.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.braretro.utils.ConnectionNotify;
import org.braretro.utils.DevicesBonded;
import org.braretro.utils.DevicesTurn;
import org.braretro.utils.LockWake;
import org.braretro.utils.MultiThreded;
import org.me.constant.Constant;
import org.me.data.ConcurentList;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.notification.Notifications;
import org.valroza.api.Client;
import org.valroza.api.Server;
import org.valroza.api.Worker;

public class Engine extends Service implements Constant, Worker.ReciveInterface, DevicesTurn.DevicesTurnIterface,
	DevicesBonded.DevicesBondedIterface, ConnectionNotify.DevicesConnectionIterface {
	public static final String PAUSE = "org.caltebex.serwer.bluetooth.PAUSE";
	public static final String RESUME = "org.caltebex.serwer.bluetooth.RESUME";
	public static final String SHUTDOWN = "org.caltebex.serwer.bluetooth.SHUTDOWN";
	/* Client constant */
	public static final int REGISTER_CLIENT = 1;
	public static final int REMOVE_CLIENT = 2;
	public static final int SEND = 7;
	public static final int UPDATE = 8;
	public static final int DELETE_DATABASE = 21;
	public static final int PING = 25;
	public static final int LOCK = 32;
	public static final int UNLOCK = 33;
	public static final int ABORT_LOCK = 35;
	public static final int SEND_START = 9;
	public static final int ACCEPT_PING = 36;
	public static final int BT_ADAPTER_ON = 23;
	public static final int BT_ADAPTER_OFF = 24;
	public static final int CHECK_LOCK = 34;
	public static final int CHANGE_VIBRATE = 37;
	public static final int CHANGE_RINGTONE = 38;
	public static final int BT_DEVICE_BONDED = 39;
	/* Client communication */
	private final ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	/* Handler for client requests */
	private final Messenger mMessenger = new Messenger(new reciveHandler());
	/* Number of transfered */
	private final AtomicInteger mBusy = new AtomicInteger(0);
	/* Disocver wait lock */
	private final ConcurentList mWaitList = new ConcurentList();
	/* Set while a ping is running */
	private volatile boolean mLock = false;
	/* Bluetooth Adapter */
	private BluetoothAdapter mBluetoothAdapter = null;
	/* Socket listener */
	private Listner mListner = null;
	/* Socket pinger */
	private Pinger mPinger = null;
	/* Start stop bluetooth adapter */
	private DevicesTurn mDevicesTurn = null;
	/* Devices bonded to bluetooth */
	private DevicesBonded mDevicesBonded = null;
	/* Connection notifications */
	private ConnectionNotify mConnectionNotify = null;
	private boolean isFinised = true;
	/* User configuration property */
	private boolean isPing = true;
	private boolean mVibrate = true;
	private String mRingtone = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/* Setting up bluetooth adapter */
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		/* Regesting bluetooth adapter on / off intent */
		mDevicesTurn = new DevicesTurn(this, this);
		mDevicesTurn.registerReciver();
		/* Regesting bluetooth bonded devices intent */
		mDevicesBonded = new DevicesBonded(this, this);
		mDevicesBonded.registerReciver();
		/* Regesting connection */
		mConnectionNotify = new ConnectionNotify(this, this);
		mConnectionNotify.registerReciver();
		/* Properties */
		final SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mVibrate = mSharedPreferences.getBoolean("doVirating", true);
		setRingtione(mSharedPreferences);
		/* Setting up bluethooth server */
		serverOn();
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the server is stopped, so an adapter-on event cannot
		// restart the listener during teardown.
		super.onDestroy();
		/* Unregterings reciver */
		mConnectionNotify.unregisterReceiver();
		mDevicesBonded.unregisterReceiver();
		mDevicesTurn.unregisterReceiver();
		/* Destroing bluethooth server */
		serverOff();
		/* Hides notification */
		Notifications.hideNotify(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && (intent.getAction() != null)) {
			/**
			 * If not null, and specified activity was shown
			 */
			if (intent.getAction().equals(RESUME)) {
				Notifications.hideNotify(this);
			} else
			/**
			 * If not null and specified activity was hidded
			 */
			if (intent.getAction().equals(PAUSE)) {
			}
		}
		// Sticky, so the system restarts the service after killing it and the listener is set up
		// again in onCreate.
		return Service.START_STICKY;
	}

	/**
	 * Message handler for requests sent by bound clients.
	 */
	private class reciveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * Registing client
			 */
			case REGISTER_CLIENT: {
				if (!mClients.contains(msg.replyTo)) {
					mClients.add(msg.replyTo);
				}
				// A bound client keeps the service from finishing until it unregisters with a
				// finish flag.
				isFinised = false;
				/**
				 * If server is not running
				 */
				if (mListner == null) {
					serverOn();
				}
				break;
			}
			/**
			 * Unregisting client
			 */
			case REMOVE_CLIENT: {
				mClients.remove(msg.replyTo);
				// msg.obj must be a Boolean; a null or other type throws here on the handler
				// thread.
				isFinised = (Boolean) msg.obj;
				shutDown(isFinised);
				break;
			}
			case SEND: {
				/**
				 * Recived a send event
				 */
				Bundle mBundle = msg.getData();
				BluetoothDevice mSender = null;
				if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
					/**
					 * Resolving target device
					 */
					try {
						mSender = mBluetoothAdapter.getRemoteDevice(mBundle.getString("sendAdress"));
					} catch (Exception e) {
						/**
						 * Invailid target bluetooth adress
						 */
						Log.d(LOG, "Invalid Remote Device ", e);
					}
					if (mSender != null) {
						/**
						 * If devive found
						 */
						Sender mRecive = new Sender();
						mRecive.send(mSender, mBundle.getString("sendContent"));
					}
				}
				break;
			}
			/**
			 * Checks whether the target device is available
			 */
			case PING: {
				/**
				 * Recived a ping event
				 */
				Bundle mBundle = msg.getData();
				BluetoothDevice mSender = null;
				if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
					/**
					 * Resolving target device
					 */
					try {
						mSender = mBluetoothAdapter.getRemoteDevice(mBundle.getString("sendAdress"));
					} catch (Exception e) {
						/**
						 * Invailid target bluetooth adress
						 */
						Log.d(LOG, "Invalid Remote Device ", e);
					}
					if (mSender != null) {
						/**
						 * If devive found
						 */
						if (mPinger == null) {
							mPinger = new Pinger();
						}
						mPinger.execute(mSender);
					}
				}
				break;
			}
			case ACCEPT_PING: {
				isPing = (Boolean) msg.obj;
				break;
			}
			case CHECK_LOCK: {
				sendHandler(Message.obtain(null, CHECK_LOCK, isLock()));
				break;
			}
			case ABORT_LOCK: {
				if (mPinger != null) {
					mPinger.abort();
				}
				break;
			}
			/** Possibility of changing vibration */
			case CHANGE_VIBRATE: {
				mVibrate = (Boolean) msg.obj;
				break;
			}
			case CHANGE_RINGTONE: {
				setRingtione(PreferenceManager.getDefaultSharedPreferences(Engine.this));
				break;
			}
			/**
			 * Deleing database
			 */
			case DELETE_DATABASE: {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						// The database work holds a wake lock; both the database and the lock are
						// released in finally even when deleteAll throws.
						LockWake.getLock(Engine.this);
						try {
							Database mConnector = Connector.getDatabase(Engine.this);
							return mConnector.deleteAll();
						} finally {
							Connector.leaveDatabase();
							LockWake.leaveLock();
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						Toast.makeText(getApplicationContext(), (result) ? R.string.history_clear_ok : R.string.history_clear_error,
							Toast.LENGTH_SHORT).show();
					}
				}.execute();
				break;
			}
			default: {
				super.handleMessage(msg);
			}
			}
		}
	}

	/**
	 * Non-zero while a Sender or Ping task is between onPreExecute and onPostExecute; shutDown()
	 * refuses to stop the service in that window.
	 */
	private boolean isBusy() {
		synchronized (mBusy) {
			return (mBusy.get() != 0);
		}
	}

	private void setBusy() {
		synchronized (mBusy) {
			mBusy.incrementAndGet();
		}
	}

	/**
	 * The counter is clamped at zero so an extra unBusy() cannot leave it negative, which would
	 * otherwise make isBusy() report true with no task running.
	 */
	private void unBusy() {
		synchronized (mBusy) {
			int mUnBusy = mBusy.decrementAndGet();
			if (mUnBusy < 0) {
				mBusy.set(0);
			}
		}
	}

	private boolean isLock() {
		return mLock;
	}

	private void setLock(boolean mLock) {
		this.mLock = mLock;
	}

	/**
	 * Send message to UI
	 * 
	 * @param msg -
	 *            Message to UI
	 */
	private void sendHandler(Message msg) {
		if (!mClients.isEmpty()) {
			/**
			 * If has any clients
			 */
			msg.replyTo = mMessenger;
			// Walks the list backwards so removing a client that threw RemoteException does not
			// shift the indices still to be visited.
			for (int i = (mClients.size() - 1); i >= 0; i--) {
				/**
				 * Sending to UI clients in list
				 */
				try {
					mClients.get(i).send(Message.obtain(msg));
				} catch (RemoteException e) {
					Log.d(LOG, "Service Send Message " + e.getLocalizedMessage());
					mClients.remove(i);
				} catch (Exception e) {
					Log.d(LOG, "Service Send Message " + e.getLocalizedMessage());
					try {
						mClients.get(i).send(Message.obtain(msg));
					} catch (Exception m) {
						Log.d(LOG, "Service Retry Send Message " + m.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Reciving data from an accepted socket in background task.
	 */
	private class Reciving extends MultiThreded<BluetoothSocket, Object, Object> {
		/* Receiving worker */
		private Worker mWorker = null;

		@Override
		protected Object doInBackground(BluetoothSocket... params) {
			try {
				LockWake.getLock(Engine.this);
				// The wake lock is released in finally whether receiving succeeds or throws.
				mWorker = new Worker(params[0], Engine.this);
				mWorker.doRecive(isPing);
			} catch (Exception e) {
				Log.e(LOG, "Exception ", e);
			} finally {
				LockWake.leaveLock();
			}
			return null;
		}
	}

	/**
	 * Bluetooth Server instance. This class uses Listen and Reciving tasks to work. Only one Listen task runs per
	 * instance at the same time.
	 */
	private class Listner {
		private Listen mListen = null;
		private volatile boolean mRunning = false;

		/**
		 * Only one Listen task runs at a time; mRunning is cleared in onPostExecute, so a call
		 * before then is ignored.
		 */
		public void execute(BluetoothAdapter param) {
			if (!mRunning) {
				mRunning = true;
				mListen = new Listen();
				try {
					// If the executor rejects the task, mRunning stays true and this Listner never
					// starts again; serverOn() replaces it with a new instance.
					mListen.execute(param);
				} catch (RejectedExecutionException e) {
					Log.d(LOG, "Listner Can Not Start Worker " + e.getLocalizedMessage());
				}
			}
		}

		public void abort() {
			if (mListen != null) {
				mListen.abort();
			}
		}

		private class Listen extends MultiThreded<BluetoothAdapter, BluetoothSocket, Boolean> implements Server.ServerCallback {
			private Server mServer = null;

			public void abort() {
				if (mServer != null) {
					mServer.abort();
				}
			}

			@Override
			protected void onPreExecute() {
				Log.d(LOG, "Server Thread Start");
			}

			@Override
			protected Boolean doInBackground(BluetoothAdapter... params) {
				try {
					mServer = new Server(this);
					mServer.listen(params[0]);
				} catch (Exception e) {
					Log.e(LOG, "Exception ", e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.d(LOG, "Server Thread Stop");
				mRunning = false;
			}

			/**
			 * Each accepted socket is handed to its own Reciving task so the listen loop is not
			 * held up by a transfer.
			 */
			@Override
			protected void onProgressUpdate(BluetoothSocket... values) {
				new Reciving().execute(values);
			}

			@Override
			public void onRequest(BluetoothSocket param) {
				Log.d(LOG, "Server Request " + param.getRemoteDevice().getAddress());
				publishProgress(param);
			}
		}
	}

	/**
	 * Bluetooth Pinger
	 */
	private class Pinger {
		private Ping mPing = null;
		private volatile boolean mRunning = false;

		public void execute(BluetoothDevice param) {
			if (!mRunning) {
				mRunning = true;
				mPing = new Ping();
				try {
					mPing.execute(param);
				} catch (RejectedExecutionException e) {
					Log.d(LOG, "Pinger Can Not Start Worker " + e.getLocalizedMessage());
					// onPreExecute has already run, so a refused ping ends as a failed one.
					mPing.onPostExecute(false);
				}
			}
		}

		public void abort() {
			if (mPing != null) {
				mPing.abort();
			}
		}

		private class Ping extends MultiThreded<BluetoothDevice, Object, Boolean> {
			private final ConditionVariable mConcurent = new ConditionVariable();
			private volatile Client mClient = null;
			private volatile boolean mAbort = false;

			/**
			 * Before a client exists the flag is set and read on the next queue pass; after that
			 * the running client is told to stop.
			 */
			public void abort() {
				if (mClient != null) {
					mClient.abort();
				} else {
					mAbort = true;
				}
			}

			@Override
			protected void onPreExecute() {
				setBusy();
				setLock(true);
				sendHandler(Message.obtain(null, LOCK));
				Log.d(LOG, "Client Thread Start");
			}

			@Override
			protected Boolean doInBackground(BluetoothDevice... object) {
				try {
					final BluetoothDevice mDevice = object[0];
					final String mDiscoverAdress = mDevice.getAddress();
					/** Mapping lock */
					boolean mWaitLock = false;
					try {
						/** Geting wake lock */
						LockWake.getLock(Engine.this);
						/**
						 * Waiting while another transfer holds the target adress
						 */
						int tryConnect = 0;
						// The loop never sleeps after a successful create, so the address stays
						// mapped until the finally block destroys it; a refused create is retried
						// at most 60 times about one second apart, so a ping waits roughly a
						// minute before giving up.
						do {
							if (!mWaitList.create(mDiscoverAdress)) {
								mWaitLock = true;
								Log.d(LOG, "Client Making Connection " + mDiscoverAdress + ", " + mWaitLock);
								mClient = new Client();
								/**
								 * Geting result verification
								 */
								return mClient.ping(mBluetoothAdapter, mDevice);
							} else if (++tryConnect > 60) {
								/**
								 * If requesting was too long cutting connection
								 */
								Log.v(LOG, "Client Aborting " + mDiscoverAdress + ", " + Thread.currentThread().getId());
								return false;
							} else if (mAbort) {
								Log.v(LOG, "Client Manual Abort " + mDiscoverAdress + ", " + Thread.currentThread().getId());
								return false;
							} else {
								/**
								 * Waiting for fixed time, in this period, client can be notified
								 */
								Log.d(LOG, "Client Waiting In Queue " + mDiscoverAdress + ", " + Thread.currentThread().getId());
								mConcurent.close();
								mConcurent.block(1000);
							}
						} while (true);
					} finally {
						/**
						 * Unmapping lock
						 */
						if (mWaitLock) {
							Log.d(LOG, "Client Not Connected Remove Lock " + mDiscoverAdress);
							// The one-second pause before destroying the mapping keeps the address
							// held briefly after the transfer, so a queued task for the same
							// device does not start the moment this one ends.
							mConcurent.close();
							mConcurent.block(1000);
							mWaitList.destroy(mDiscoverAdress);
						}
						/** Leaving wake lock */
						LockWake.leaveLock();
					}
				} catch (Exception e) {
					Log.e(LOG, "Exception ", e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.d(LOG, "Client Thread Stop");
				mRunning = false;
				setLock(false);
				unBusy();
				sendHandler(Message.obtain(null, UNLOCK, result));
				// A result toast is shown only when a client is bound; a version other than VERSION
				// reports a version error instead of availability.
				if (!mClients.isEmpty() && (mClient != null)) {
					if (mClient.getVersion() != VERSION) {
						Toast.makeText(getApplicationContext(), R.string.sendring_error_version, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
							((result) ? R.string.ping_avalilable : R.string.ping_not_avalilable), Toast.LENGTH_LONG).show();
					}
				}
				shutDown(isFinised);
			}
		}
	}

	/**
	 * Sending data in background task. The request is saved to the database before sending and its state is updated
	 * with the result.
	 */
	private class Sender extends MultiThreded<Object, Object, Boolean> {
		private final ConditionVariable mConcurent = new ConditionVariable();
		private Client mClient;
		private long mIdenty = Database.OPERATION_FAIL;

		/**
		 * The row is written with state 2 before sending and later set to 1 on success or 0 on
		 * failure or rejection.
		 */
		public void send(BluetoothDevice mDevice, String mContent) {
			/**
			 * Saving message to databse marking as Tranfer
			 */
			mIdenty = Database.OPERATION_FAIL;
			try {
				mIdenty = Connector.getDatabase(Engine.this).insertDatabase(Database.TYPE_OUT, mDevice.getAddress(), mContent,
					Database.RESULT_WAIT, System.currentTimeMillis());
			} finally {
				Connector.leaveDatabase();
			}
			// A failed insert returns -1, and then nothing is sent and no UI message goes out.
			if (mIdenty != Database.OPERATION_FAIL) {
				/**
				 * If saving succeeded run doInBackground task
				 */
				sendHandler(Message.obtain(null, SEND_START));
				sendHandler(Message.obtain(null, UPDATE));
				// A rejected task never reaches onPostExecute, so the busy mark of onPreExecute is
				// dropped and the row is set to failed here instead.
				try {
					execute(mDevice, mContent);
				} catch (RejectedExecutionException e) {
					Log.d(LOG, "Sender Can Not Start Worker " + e.getLocalizedMessage());
					unBusy();
					/** Update database rejecting */
					try {
						Connector.getDatabase(Engine.this).updateDatabase(mIdenty, Database.RESULT_ER);
					} finally {
						Connector.leaveDatabase();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy();
			Log.d(LOG, "Client Thread Start");
		}

		@Override
		protected Boolean doInBackground(Object... object) {
			try {
				final BluetoothDevice mDevice = (BluetoothDevice) object[0];
				final String mDiscoverAdress = mDevice.getAddress();
				/** Mapping lock */
				boolean mWaitLock = false;
				try {
					/** Geting wake lock */
					LockWake.getLock(Engine.this);
					/**
					 * Waiting while another transfer holds the target adress
					 */
					int tryConnect = 0;
					// Retried at most 60 times about one second apart, so a send that cannot map
					// the target address gives up after roughly a minute and the row is marked
					// failed by onPostExecute.
					while (mWaitList.create(mDiscoverAdress)) {
						/**
						 * If trying request max 60 times, exit
						 */
						if (++tryConnect > 60) {
							Log.v(LOG, "Client Aborting " + mDiscoverAdress + ", " + Thread.currentThread().getId());
							return false;
						} else {
							/**
							 * Waiting for fixed time, in this period, client can be notified
							 */
							Log.d(LOG, "Client Waiting In Queue " + mDiscoverAdress + ", " + Thread.currentThread().getId());
							mConcurent.close();
							mConcurent.block(1000);
						}
					}
					mWaitLock = true;
					Log.d(LOG, "Client Making Connection " + mDiscoverAdress + ", " + Thread.currentThread().getId() + ", "
						+ mWaitLock);
					mClient = new Client();
					/**
					 * Geting result verification
					 */
					return mClient.send(mBluetoothAdapter, mDevice, (String) object[1]);
				} finally {
					/**
					 * Unmapping lock
					 */
					if (mWaitLock) {
						Log.d(LOG, "Client Not Connected Remove Lock " + mDiscoverAdress);
						mConcurent.close();
						mConcurent.block(1000);
						mWaitList.destroy(mDiscoverAdress);
					}
					/** Leaving wake lock */
					LockWake.leaveLock();
				}
			} catch (Exception e) {
				Log.e(LOG, "Exception ", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(LOG, "Client Thread Stop");
			unBusy();
			boolean mUpdate = false;
			try {
				// The stored state is 1 for success and 0 for failure; clients are told to refresh
				// only if the update changed the row.
				mUpdate = Connector.getDatabase(Engine.this).updateDatabase(mIdenty, (result) ? Database.RESULT_OK : Database.RESULT_ER);
			} finally {
				Connector.leaveDatabase();
			}
			if (mUpdate) {
				sendHandler(Message.obtain(null, UPDATE));
			}
			// Failure toasts appear only while a client is bound; successes are shown through the
			// UPDATE refresh alone.
			if (!result && !mClients.isEmpty()) {
				if ((mClient != null) && (mClient.getVersion() != VERSION)) {
					Toast.makeText(getApplicationContext(), R.string.sendring_error_version, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.sendring_error, Toast.LENGTH_LONG).show();
				}
			}
			shutDown(isFinised);
		}
	}

	@Override
	public void onServerRecive(boolean mResult, String mContent, String adress, long date) {
		/**
		 * Saving to database and notification if user recive error
		 */
		boolean isDatabase;
		try {
			// Incoming rows use state 1 when the receive succeeded and 0 otherwise.
			long mIdenty = Connector.getDatabase(Engine.this).insertDatabase(Database.TYPE_IN, adress, mContent,
				(mResult) ? Database.RESULT_OK : Database.RESULT_ER, date);
			isDatabase = mIdenty != Database.OPERATION_FAIL;
		} finally {
			Connector.leaveDatabase();
		}
		if (isDatabase) {
			sendHandler(Message.obtain(null, UPDATE));
		}
		/**
		 * Notify only when no client is bound
		 */
		if (mClients.isEmpty()) {
			if (mResult) {
				Notifications.showNotify(this, mBluetoothAdapter, adress, mContent, date, mVibrate, mRingtone);
			} else {
				Notifications.showNotify(this, mBluetoothAdapter, adress, getText(R.string.reciving_error), date, mVibrate, mRingtone);
			}
		}
	}

	/**
	 * Start bluetooth server
	 */
	private void serverOn() {
		// Restarts the listener from scratch and rereads the accept-ping preference; does nothing
		// while the adapter is absent or off.
		if ((mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled()) {
			serverOff();
			mListner = new Listner();
			mListner.execute(mBluetoothAdapter);
			isPing = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("acceptPing", true);
		}
	}

	/**
	 * Bluetooth server off
	 */
	private void serverOff() {
		// Aborting stops the server socket; the Listen task then finishes on its own.
		if (mListner != null) {
			mListner.abort();
			mListner = null;
		}
	}

	@Override
	public void onTurnOnChange() {
		serverOn();
		sendHandler(Message.obtain(null, BT_ADAPTER_ON));

	}

	@Override
	public void onTurnOffChange() {
		serverOff();
		sendHandler(Message.obtain(null, BT_ADAPTER_OFF));
	}
	
	@Override
	public void onBondedChange() {
		sendHandler(Message.obtain(null, BT_DEVICE_BONDED));
	}

	/**
	 * The service stops only when the last client asked to finish, no client is bound, the
	 * boot-start preference is off and no transfer is running; any one of these keeps it alive.
	 */
	private void shutDown(boolean isFinised) {
		if (isFinised && (mClients.isEmpty())) {
			/** If not any client working at background, service can be stopped */
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bootStart", false) || isBusy()) {
				return;
			}
			stopSelf();
		}
	}

	private void setRingtione(SharedPreferences mSharedPreferences) {
		// A stored custom value is used as is, even when empty; otherwise the system default
		// notification sound is used.
		if (mSharedPreferences.contains("customRingtone")) {
			mRingtone = mSharedPreferences.getString("customRingtone", null);
		} else {
			/** Default notification sound */
			mRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
		}
	}

	@Override
	public void onOnConnection(BluetoothDevice deivce) {
		Log.d(LOG, "Connected " + deivce.getAddress());
	}

	@Override
	public void onOnDisconnection(BluetoothDevice deivce) {
		Log.d(LOG, "Disconnected " + deivce.getAddress());
	}
}
