/*
 * Shows an ongoing download-progress notification and keeps it current from a background thread
 * that polls one of two native progress sources about once a second. ShowNotifyProgress stops any
 * earlier run and sets up the channel, builder and tap intent, then starts the worker thread. The
 * worker splits each "percent;text" reply and calls UpdateNotifyProgress while holding the
 * instance lock. CloseNotify takes the same lock to interrupt the worker and then cancels the
 * notification. LaunchApp separately starts another installed package's launch activity.
 */
package com.evrivel.ue4;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class UADownloadNotify
{
    /**
     * Source of system services, package data and intents; each method returns early or does
     * nothing when it is null.
     */
    protected Context                   mCahedContext;
    protected Thread                    mUIUpdateThread;
	protected NotificationCompat.Builder NotifyBuilder;
    protected String                    mCachedTitle;

	static String mNotifyName = "UAGameDownloadNotify";
	/**
	 * Also used, as a decimal string, as the channel id, so the channel, posts and cancel all
	 * share one number.
	 */
	static int NOTIFICATION_ID = 20231030;
    NotificationChannel mNotifyChannel;

    UADownloadNotify(Context tContetxt)
    {
        mCahedContext = tContetxt;
    }

    public void CloseNotify()
    {
        // Interrupting under the same lock the worker holds around its update means the worker
        // sees the flag before posting again, so no update reappears after the cancel below.
        synchronized(this)
        {
            if(mUIUpdateThread != null)
            {
                mUIUpdateThread.interrupt();
            }
        }

        if(mCahedContext == null)
        {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)mCahedContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void LaunchApp(String inPkgName)
    {        
        if(mCahedContext == null)
        {
            return;
        }

        Intent launchIntent = mCahedContext.getPackageManager().getLaunchIntentForPackage(inPkgName);
        if (launchIntent != null) 
        {
            mCahedContext.startActivity(launchIntent);//null pointer check in case package name was not found
        }        
    }

	/**
	 * ProgressFlag 1 polls nativeGetPufferProgressInfo; any other value polls
	 * nativeGetDolphinProgressInfo. An existing builder means an earlier run, whose thread is
	 * stopped first.
	 */
	public void ShowNotifyProgress(String InTitle, final int ProgressFlag)
	{
		if(NotifyBuilder != null)
		{
			CloseNotify();
		}

		if(mCahedContext == null)
		{
			return;
		}

		NotificationManager notificationManager = (NotificationManager)mCahedContext.getSystemService(Context.NOTIFICATION_SERVICE);
		PackageManager compactPackageManager = mCahedContext.getPackageManager();
		String packageName = mCahedContext.getPackageName();
		String title = InTitle;

		// Fall back to the application label when no usable title was passed
		if(title.length() < 2)
		{
			// A title of zero or one character becomes the app label; if the lookup fails, the
			// short title is kept.
			try 
			{
				ApplicationInfo applicationInformation  = compactPackageManager.getApplicationInfo(packageName, 0);
				title = compactPackageManager.getApplicationLabel(applicationInformation ).toString();
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}            
		}

		mCachedTitle = title;

		// An icon value of 0 means the app declares none, so the system default icon is used.
		int icon = mCahedContext.getApplicationInfo().icon;
		if (icon < 1)
		{
			icon = android.R.mipmap.sym_def_app_icon;
		}
		
		Intent intent;        
		intent = new Intent(mCahedContext.getApplicationContext(), GameActivity.class);
		int flags = 0;

		// From API 31 a PendingIntent must declare its mutability; below that no flag is passed.
		if(Build.VERSION.SDK_INT >= 31)
		{
			flags = PendingIntent.FLAG_IMMUTABLE;
		}

		final PendingIntent pendingIntent = PendingIntent.getActivity(mCahedContext, 0, intent, flags);

        // Channels exist only from API 26; this one is silent and does not vibrate, so it can be
        // recreated on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {
            mNotifyChannel = new NotificationChannel(Integer.toString(NOTIFICATION_ID), mNotifyName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyChannel.setDescription(mNotifyName);
            mNotifyChannel.enableVibration(false);
            mNotifyChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mNotifyChannel);
        }

		NotifyBuilder = new NotificationCompat.Builder(mCahedContext, Integer.toString(NOTIFICATION_ID));

		NotifyBuilder.setContentTitle(mCachedTitle);
		NotifyBuilder.setSmallIcon(icon);

		// Ongoing and not auto-cancelled, so only CloseNotify removes it; alerting once keeps the
		// updates each second from sounding again.
		NotifyBuilder.setAutoCancel(false);
		NotifyBuilder.setOngoing(true);
		NotifyBuilder.setOnlyAlertOnce(true);
		NotifyBuilder.setContentIntent(pendingIntent);

        mUIUpdateThread = new Thread(new Runnable(){
            @Override 
            public void run() 
            {   
                try
                {     
                    while(!Thread.currentThread().isInterrupted())
                    {
						String nRetInfo = nativeGetDolphinProgressInfo();
						if(ProgressFlag == 1)
						{
							nRetInfo = nativeGetPufferProgressInfo();
						}

						// Progress info is "<percent>;<text>"
                        String[] RetArray = nRetInfo.split(";");
                        // For example, "45;Unpacking" posts 45% with text "Unpacking"; a reply
                        // without ';' is skipped, but the thread still sleeps.
                        if(RetArray.length >= 2)
                        {
                            int nProgress = Integer.parseInt(RetArray[0]);
                            synchronized(UADownloadNotify.this)
                            {
                                if(Thread.currentThread().isInterrupted())
                                {
                                    break;
                                }
                                UpdateNotifyProgress(nProgress,RetArray[1]);
                            }
                        }

                        // An interrupt during the sleep throws and ends the loop through the catch
                        // below.
                        Thread.sleep(1000);
                    }
                }
                catch
                (InterruptedException e) 
                {
                    
                }

            }
        });

        mUIUpdateThread.start();
	}

    /**
     * The progress maximum is 100, so percent is read as 0 to 100. The notification is posted only
     * while notifications are enabled, and any failure is printed.
     */
    public void UpdateNotifyProgress(int percent,String infotext)
    {
        if ((NotifyBuilder != null) && (mCahedContext != null))
		{
			NotificationManager notificationManager = (NotificationManager)mCahedContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotifyBuilder.setProgress(100, percent, false);
			NotifyBuilder.setContentText(infotext);
			try 
			{
				if(NotificationManagerCompat.from(mCahedContext).areNotificationsEnabled() == true)
				{
					notificationManager.notify(NOTIFICATION_ID, NotifyBuilder.build());
				}
			} 
			catch (Exception e) 
			{
			    e.printStackTrace();
			}
		}
    }

    public native String nativeGetDolphinProgressInfo();
    public native String nativeGetPufferProgressInfo();

}
