/*
 * Service that, on each start, posts one status-bar notification built from the message, title and
 * ID extras, with a tap opening FullscreenActivity. It then asks BLNotificationManager to drop
 * entries older than now, and stops itself.
 */
package com.belnotor.vinlandrevival;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class NotificationReceiver extends Service 
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	final Bundle extra = intent.getExtras();
    	
    	String message = extra.getString("message");
    	String title = extra.getString("title");
    	// The ID doubles as the notification id, so a later notification with the same ID replaces
    	// the one shown.
    	int nid = extra.getInt("ID");

    	final int icon = R.drawable.ic_launcher;
    	Notification notif = new Notification(icon, message, System.currentTimeMillis());

    	Intent notificationIntent = new Intent(getBaseContext(), FullscreenActivity.class);
	    
    	PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

    	notif.setLatestEventInfo(this, title,
                     message, pIntent);

    	// Auto-cancel removes the notification once it is tapped.
    	notif.flags |= Notification.FLAG_AUTO_CANCEL;
    	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    
    	nm.notify(nid, notif);
    	
    	BLNotificationManager.RemoveOldNotifs(getBaseContext(), System.currentTimeMillis());
    	
    	// Stops only if no newer start request has arrived since this one.
    	stopSelf(startId);
    	// Not sticky: the system does not restart the service if it is killed.
    	return START_NOT_STICKY;
    }

    
    @Override
    public IBinder onBind(Intent arg0) 
    {
           return null;
    }
}
