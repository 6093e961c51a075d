/*
 * Decides, each time the reminder alarm fires, whether to post a drinking reminder and which text
 * it carries. onReceive reads the first row of the users table for the reminder interval and the
 * day's start and end hours, then compares the current hour with that window. Inside the window it
 * posts one notification with a weekday greeting, an evening message or a random reminder. Outside
 * the window it cancels the reminder alarm and creates it again through GulpUtils.
 */
package info.misazo.gulp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import info.misazo.gulp.R;
import info.misazo.gulp.activity.Main;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.utils.GulpLifecycleHandler;
import info.misazo.gulp.utils.GulpUtils;

import java.util.GregorianCalendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The flags below are only changed by the checks that follow. The -1 hours and the 0
        // interval stay in place whenever no row is read.
        boolean blnShowNotification = true;
        boolean blnOutsideUserDay = false;
        boolean blnMorning = false;
        boolean blnEvening = false;

        int intReminderInterval = 0;
        int intDayEnd = -1;
        int intDayStart = -1;

        try {
            Cursor cursor = GulpDb.getReadableDatabase(context).query(
                    "users",
                    new String[] { "_id",
                            "reminder_interval",
                            "day_start",
                            "day_end" }, null, null, null, null, null);
            // Only the first row is used. An empty table turns the notification off, and a null
            // cursor leaves the interval at 0, which turns it off further down.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    intReminderInterval = cursor.getInt(cursor
                            .getColumnIndex("reminder_interval"));
                    intDayStart = cursor.getInt(cursor
                            .getColumnIndex("day_start"));
                    intDayEnd = cursor.getInt(cursor
                            .getColumnIndex("day_end"));

                } else {
                    blnShowNotification = false;

                }

                cursor.close();
            }

        } catch (Exception e) {
            // A database error suppresses the notification, but the interval and window checks
            // below still run with whatever was read before the failure.
            blnShowNotification = false;
            Log.e("AlarmReceiver", "Error: " + e);
        }

        // An interval of 0 means reminders are off, so both the window checks and the rescheduling
        // branch are skipped.
        if (intReminderInterval == 0) {
            blnShowNotification = false;
        } else {

            GregorianCalendar gcl = new GregorianCalendar(context.getResources()
                    .getConfiguration().locale);
            // Both bounds are inclusive whole hours. With day_start 8 and day_end 22, hours 8
            // through 22 pass, while 23 or 7 suppress the notification and mark the alarm for
            // rescheduling.
            if (gcl.get(GregorianCalendar.HOUR_OF_DAY) > intDayEnd
                    || gcl.get(GregorianCalendar.HOUR_OF_DAY) < intDayStart) {
                blnShowNotification = false;
                blnOutsideUserDay = true;
            }

            // The boundary hours still count as inside the window, so at hour 8 the notification
            // shows with the morning greeting, and at hour 22 it shows with the evening message.
            if (gcl.get(GregorianCalendar.HOUR_OF_DAY) == intDayStart) {

                blnMorning = true;
            }

            if (gcl.get(GregorianCalendar.HOUR_OF_DAY) == intDayEnd) {

                blnEvening = true;
            }

        }

        if (blnShowNotification) {

            // Only notify while the app is in the background, except for the
            // morning greeting
            if (!GulpLifecycleHandler.isApplicationInForeground() || blnMorning) {
                NotificationCompat.Builder mBuilder = null;
                String strTitle = context.getResources().getString(
                        R.string.app_name);

                String strContent = context.getResources().getString(
                        R.string.default_reminder);

                if (blnMorning) {

                    GregorianCalendar gcl = new GregorianCalendar(context
                            .getResources().getConfiguration().locale);

                    int intDayOfWeek = gcl.get(GregorianCalendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each case picks
                    // that day's greeting. The default case keeps the generic reminder.
                    switch (intDayOfWeek) {
                    case 1:
                        strContent = context.getResources().getString(
                                R.string.happy_sunday);
                        break;

                    case 2:
                        strContent = context.getResources().getString(
                                R.string.happy_monday);
                        break;

                    case 3:
                        strContent = context.getResources().getString(
                                R.string.happy_tuesday);
                        break;

                    case 4:
                        strContent = context.getResources().getString(
                                R.string.happy_wednesday);
                        break;

                    case 5:
                        strContent = context.getResources().getString(
                                R.string.happy_thursday);
                        break;

                    case 6:
                        strContent = context.getResources().getString(
                                R.string.happy_friday);
                        break;

                    case 7:
                        strContent = context.getResources().getString(
                                R.string.happy_saturday);
                        break;

                    default:
                        break;

                    }
                } else if (blnEvening) {
                    strContent = context.getResources().getString(
                            R.string.stay_hydrated);
                } else {
                    String[] strMessages = context.getResources()
                            .getStringArray(R.array.reminder_messages);
                    // nextInt throws when its bound is not positive, so an empty reminder_messages
                    // array falls back to the default text here.
                    try {
                        Random rand = new Random();
                        strContent = strMessages[rand
                                .nextInt(strMessages.length)];

                    } catch (Exception e) {
                        strContent = context.getResources().getString(
                                R.string.default_reminder);
                    }
                }

                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.logo_notification)
                        .setContentTitle(strTitle).setContentText(strContent);

                Uri alarmSound = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(alarmSound);

                // Tapping opens Main. Request code 0 with FLAG_UPDATE_CURRENT makes every alarm
                // reuse one PendingIntent and refresh it rather than add a new one.
                Intent resultIntent = new Intent(context, Main.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                // A fixed id makes each new reminder replace the previous one instead of stacking
                // beside it.
                int intNotificationId = 1;
                NotificationManager mNotifyMgr = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // Builds the notification and issues it.
                mNotifyMgr.notify(intNotificationId, mBuilder.build());

            }

        } else {

            // Outside the user's day: reschedule the reminder alarm
            if (blnOutsideUserDay) {

                // Delete previous alarm
                GulpUtils.cancelReminderAlarm(context);
                // A negative interval also reaches this branch, so the alarm is cancelled, but
                // only a positive interval schedules a new one.
                if (intReminderInterval > 0) {
                    GulpUtils.createReminderAlarm(context, intDayStart, intDayEnd,
                            intReminderInterval);
                }
            }

        }

    }
}
