/*
 * Posts a status-bar notification that opens MyMessageActivity, but only when this app's process
 * is not in the foreground. Every call uses ID 1, so a new message replaces the previous
 * notification instead of stacking.
 */
package com.allarex.doulao.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.MyMessageActivity;

	public class NotificationTool
	{
		public static void notification(Context context, String contentTitle, String contentText, String tickerText)
	    {		
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		    // Vibration is the only default enabled, and the auto-cancel flag set below clears the
		    // notification when it is tapped.
		    mBuilder.setContentTitle(contentTitle)
		            .setContentText(contentText)
		            .setContentIntent(getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL))
		            .setTicker(tickerText)
		            .setWhen(System.currentTimeMillis())
		            .setPriority(Notification.PRIORITY_DEFAULT)
		            .setOngoing(false)
		            .setDefaults(Notification.DEFAULT_VIBRATE)
		            .setSmallIcon( R.mipmap.new_logo);
		    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		    // notify with the same ID updates the existing entry.
		    int notificationID = 1;
		    Notification notification = mBuilder.build();
		    notification.flags = Notification.FLAG_AUTO_CANCEL;
		    // In the foreground nothing is shown, although the notification has already been
		    // built.
		    if(!isRunningForeground(context))
		    {
		    	mNotificationManager.notify(notificationID, notification);
		    }
	    }
		
	 private static PendingIntent getDefalutIntent(Context c, int flags)
	 {
		 // A MAIN/LAUNCHER intent with RESET_TASK_IF_NEEDED brings the app's task forward;
		 // NEW_TASK is needed because context may not be an Activity.
		 Intent appIntent=new Intent(Intent.ACTION_MAIN);
		 appIntent.setClass(c, MyMessageActivity.class);
		 appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 PendingIntent contentIntent = PendingIntent.getActivity(c, 0, appIntent,flags);
		 return contentIntent;      
	}
	 
		 private static boolean isRunningForeground(Context context) 
		 {
		        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        // getRunningAppProcesses can return null, and that case counts as not foreground,
		        // so the notification is posted.
		        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		        if (processes == null)
		        {
		            return false;
		        }
		        for (ActivityManager.RunningAppProcessInfo info : processes)
		        {
		            // Matches this process by pid and requires IMPORTANCE_FOREGROUND; any lower
		            // importance counts as background.
		            if (info.pid == android.os.Process.myPid()
		                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
		            {
		                return true;
		            }
		        }
		        return false;
		 }
	}
