/*
 * Checks, under Robolectric, what the reminder alarm posts as notification 1 at chosen hours of a
 * reminder day running from 8 to 22 with a 60 minute interval. The setup method must write the
 * users row first. After that, remindAt sets the clock, clears old notifications, arms the alarm,
 * fires the receiver and reads back the text. The day start gives a weekday greeting, the day end
 * a closing line, and hours between a nudge. Nothing is posted outside the day, with reminders
 * off, or at mid-day while Main is in the foreground.
 */
package info.misazo.gulp;

import android.app.Notification;
import android.app.NotificationManager;

import info.misazo.gulp.activity.Main;
import info.misazo.gulp.receiver.AlarmReceiver;
import info.misazo.gulp.utils.GulpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {
    /**
     * Ordered Sunday first to match Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private static final int[] GREETINGS = { R.string.happy_sunday, R.string.happy_monday, R.string.happy_tuesday, R.string.happy_wednesday,
            R.string.happy_thursday, R.string.happy_friday, R.string.happy_saturday };

    @Before
    public void remindersOnFrom8To22() {
        saveUser(0, 70, 1, false);
        db().execSQL("UPDATE users SET reminder_interval = 60, day_start = 8, day_end = 22");
    }

    /** The reminder text that the alarm posts at the given hour, or null when it posts none. */
    private String remindAt(int hour) {
        atHour(hour);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Clearing first keeps a notification from an earlier call from being read as this call's
        // result.
        notifications.cancelAll();
        // Arms with the same 8, 22 and 60 that setup wrote to the row, so the alarm and the stored
        // settings agree before it fires.
        GulpUtils.createReminderAlarm(app, 8, 22, 60);
        fire(AlarmReceiver.class);
        Notification posted = shadowOf(notifications).getNotification(1);
        return posted == null ? null : posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void remindersGreetTheMorningCloseTheEveningAndNudgeBetween() {
        // DAY_OF_WEEK minus one picks the greeting: a Wednesday is 4, giving index 3,
        // happy_wednesday.
        assertEquals(app.getString(GREETINGS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]), remindAt(8));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(Main.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals(app.getString(R.string.stay_hydrated), remindAt(22));
        String nudge = remindAt(12);
        // The nudge may be any entry of the array, so only membership is checked, with the posted
        // text as the failure message.
        assertTrue(nudge, Arrays.asList(app.getResources().getStringArray(R.array.reminder_messages)).contains(nudge));
    }

    @Test
    public void inTheForegroundOnlyTheMorningGreetingIsPosted() {
        // With Main started, the mid-day nudge is held back but the day-start greeting still
        // comes.
        Robolectric.buildActivity(Main.class).setup();
        assertNull(remindAt(12));
        assertEquals(app.getString(GREETINGS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]), remindAt(8));
    }

    @Test
    public void outsideTheDayNothingIsPostedAndTheAlarmWaitsForTheNextStart() {
        assertNull(remindAt(23));
        // At 23 nothing posts, and the alarm's next trigger moves to the next day start at 8,
        // later than now.
        long trigger = alarmFor(AlarmReceiver.class).triggerAtTime;
        assertEquals(8, hourOf(trigger));
        assertTrue(trigger > System.currentTimeMillis());
    }

    @Test
    public void remindersOffPostNothing() {
        db().execSQL("UPDATE users SET reminder_interval = 0");
        assertNull(remindAt(12));
    }
}
