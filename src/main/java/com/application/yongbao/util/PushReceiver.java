/*
 * Turns each incoming push broadcast into a system notification whose tap opens MainActivity with
 * the pushed url as the "notificationUrl" extra. A missing title becomes "mxw", a missing message
 * "No Message!" and a missing url an empty string.
 */
package com.application.yongbao.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.MainActivity;

import me.pushy.sdk.Pushy;

/**
 * 推播(Pushy)廣播接收器
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title;
        String body;
        String url;
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        } else {
            title = "mxw";
        }
        if (intent.getStringExtra("message") != null) {
            body = intent.getStringExtra("message");
        } else {
            body = "No Message!";
        }
        if(intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
        } else {
            url = "";
        }
        Intent i = new Intent(context, MainActivity.class);
        // A receiver has no activity task, so NEW_TASK is needed to start one, and CLEAR_TASK
        // replaces any existing activity stack with a fresh MainActivity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("notificationUrl", url);

        // The icon is looked up by name in the mipmap resources of the application package; a name
        // that matches no resource gives id 0.
        String ic_launcher = "ic_launcher_mxw";

        if(BuildConfig.FLAVOR.equals("agila")){
            ic_launcher = "ic_launcher_ab";

        } else if(BuildConfig.FLAVOR.equals("cambo7")) {
            ic_launcher = "ic_launcher_ca";
        }

        // The id is random from 0 to 99999, so new notifications usually add to older ones rather
        // than replace them. It is also the request code, so each notification keeps its own url.
        int id = (int) (Math.random()*100000);
        // FLAG_IMMUTABLE stops other apps from changing the intent, and newer Android versions
        // require a mutability flag on every PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        // The application id doubles as the notification channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BuildConfig.APPLICATION_ID)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(context.getResources().getIdentifier(ic_launcher, "mipmap", BuildConfig.APPLICATION_ID))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pi);
        // The Pushy SDK assigns the builder its notification channel before the notification is
        // built.
        Pushy.setNotificationChannel(builder, context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, builder.build());
    }
}
