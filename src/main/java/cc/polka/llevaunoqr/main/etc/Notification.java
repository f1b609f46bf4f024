/*
 * Turns a received push into a system notification. sendNotification takes the bundle's "alert"
 * text and passes it with the app name to pushNotification. pushNotification builds a notification
 * with the default sound and the launcher icon that opens Login when tapped.
 */
package cc.polka.llevaunoqr.main.etc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cc.polka.llevaunoqr.R;
import cc.polka.llevaunoqr.main.Login;

import polka.services.PLKNotification;

public class Notification extends PLKNotification.Service {
    
	
	
    @Override
    public void sendNotification(Bundle bundle) {
        
        Log.d(Commons.LOG_TAG, "Notification received:" + bundle.toString());
        
        // If the bundle has no "alert" key, getString returns null and the notification shows no
        // text.
        String alert = bundle.getString("alert");
        pushNotification(getString(R.string.app_name), alert);
        
    }
    
    protected void pushNotification(String title, String message) {
        NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        Intent notificationIntent = new Intent(this, Login.class);
        
    	// Marks the launch as coming from a notification. CLEAR_TOP with SINGLE_TOP reuses a Login
    	// already on top of the stack instead of stacking a new one.
    	notificationIntent.putExtra("notification", 1);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ONE_SHOT lets the pending intent fire only once. UPDATE_CURRENT replaces the extras of
        // an existing matching pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setLargeIcon(image)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(title)
        .setAutoCancel(true)
        .setSound(alert)
        .setContentText(message)
        .setTicker(title);
        
        mBuilder.setContentIntent(contentIntent);
        
        
        // The fixed id makes each new notification replace the previous one rather than add
        // another.
        int NOTIFICATION_ID = 1;
        mNM.notify(NOTIFICATION_ID, mBuilder.build());
        
    }
}
