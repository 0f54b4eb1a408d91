/*
 * Turns an alarm broadcast into a notification whose text comes from the intent's "MSG" extra and
 * which opens AppActivity when tapped. On Android O and later it first makes sure the channel
 * exists. When the "Type" extra is 1, it passes the message, id and type back to
 * AppActivity.Notification.
 */
package com.privonex.store.aos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    private final static   String  TAG = "WaraAlone";
    public AlarmReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String channelId = "waracvs";
        String channelName = context.getResources().getString(R.string.app_name);
        
        
        Log.d(TAG, "AlarmReceiver onReceive");
        
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on. Creating a channel that already
        // exists with the same values does nothing, so running this on every broadcast is
        // harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        //타입 받아오기
        int nType = 0;

        PendingIntent pendingIntent =null;
        // From Android S on, a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S) {
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        // Missing "Type" or "Id" extras read as 0, so only an explicit Type of 1 goes on to the
        // AppActivity call. A missing "MSG" gives null text.
        nType = intent.getIntExtra("Type",0);
        int nId = intent.getIntExtra("Id",0);
        String strMSG = intent.getStringExtra("MSG");
        
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(intent.getStringExtra("MSG"))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.icon_push)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_push))
                .setContentIntent(pendingIntent);
        // Every notification uses id 0, so each new one replaces the one still shown instead of
        // adding a second.
        manager.notify(0,builder.build());
        
        if(nType == 1)
        {
        	AppActivity.Notification(strMSG, nId, 86400, nType);
        }       
    }
}
