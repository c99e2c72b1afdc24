/*
 * Shows a status-bar notification for a message received from a Bluetooth device, and can clear
 * all such notifications. The title falls back from the contact name to the device's Bluetooth
 * name and then to the raw address. Before API 11 the Notification fields are filled directly;
 * later versions use Notification.Builder and add the contact photo as a large icon. The
 * notification id is the address hash, so a newer message from the same address replaces the
 * earlier one. Tapping the notification opens Panel.
 */
package org.me.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.caltebex.serwer.bluetooth.Panel;
import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Constant;
import org.me.contacts.ContactManager;

public class Notifications implements Constant
{
    /**
     * Vibration pattern in milliseconds: start at once, vibrate 300, pause 300, vibrate 300.
     */
    public static final long [] VIBRATE = { 0, 300, 300, 300 };

    private static NotificationManager getNotification(Context mContext)
    {
        return(NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /* pokaz notyfikacje o wiadomosci od urzadzenia */
    public static void showNotify(Context mContext, BluetoothAdapter adapter, String address,
        CharSequence message, long timeStamp, boolean vibration, String notification)

    {
        String name = ContactManager.getNameFromAdress(mContext, address);

        // Reached only when no contact name was found; address must be a valid Bluetooth address,
        // since getRemoteDevice rejects malformed ones with IllegalArgumentException.
        if(name == null) name = adapter.getRemoteDevice(address).getName();
        if(name == null) name = address;

        /* if user click on bar return to application */
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, Panel.class), 0);
        Notification notification_pending;

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
        {
            /* wersja < 11 */
            notification_pending = new Notification(R.drawable.notify, mContext.getText(R.string.notify_ticker), timeStamp);

            /* set defaults */
            notification_pending.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;

            if(vibration)
            {
                notification_pending.vibrate = VIBRATE;
            }

            /* set led */
            notification_pending.ledOnMS = 300;
            notification_pending.ledOffMS = 600;
            // Blue LED with the 300 ms on and 600 ms off timing set just above; the builder branch
            // uses the same values.
            notification_pending.ledARGB = Color.BLUE;

            // notification is a sound URI string, and null leaves no sound set; the builder branch
            // treats it the same way.
            if(notification != null)
            {
                notification_pending.sound = Uri.parse(notification);
            }

            /* add text */
            notification_pending.setLatestEventInfo(mContext, name, message, contentIntent);
        }
        else
        {
            /* wersja 11 + */
            Notification.Builder notify_builder = new Notification.Builder(mContext);
            // The notification only alerts if it is not already showing, so an update for the same
            // address stays quiet, and auto-cancel dismisses it on tap.
            notify_builder.setOnlyAlertOnce(true);
            notify_builder.setAutoCancel(true);
            notify_builder.setSmallIcon(R.drawable.notify);
            notify_builder.setTicker(mContext.getText(R.string.notify_ticker));
            notify_builder.setWhen(timeStamp);

            if(vibration)
            {
                notify_builder.setVibrate(VIBRATE);
            }

            /* set led */
            notify_builder.setLights(Color.BLUE, 300, 600);

            if(notification != null)
            {
                notify_builder.setSound(Uri.parse(notification));
            }

            notify_builder.setContentTitle(name);
            notify_builder.setContentText(message);

            Bitmap photo = ContactManager.getImageFromAdress(mContext, address);

            // Falls back to the bundled contact picture when the contact has no photo.
            if(photo == null)
            {
                photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_contact_picture);
            }

            if(photo != null)
            {
                try
                {
                    Resources resource = mContext.getResources();
                    int height = resource.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                    int width = resource.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                    // Scaled to the platform's large-icon size; any failure here only drops the
                    // large icon and leaves the rest of the notification intact.
                    photo = Bitmap.createScaledBitmap(photo, width, height, true);

                    /* wersja 11 + */
                    notify_builder.setLargeIcon(photo);
                }
                catch(Exception e)
                {
                    Log.d(LOG, "Exception While Fetching Contact Image ", e);
                }
            }

            notify_builder.setContentIntent(contentIntent);
            notification_pending = notify_builder.getNotification();
        }

        /* wyslij notyfikacje */
        getNotification(mContext).notify(address.hashCode(), notification_pending);
    }

    /* ukryj wszystkie notyfikacje */
    public static void hideNotify(Context mContext)
    {
        // Cancels every notification this app has posted, not only the message ones.
        getNotification(mContext).cancelAll();
    }

}
