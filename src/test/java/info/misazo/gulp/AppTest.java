package info.misazo.gulp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;

import info.misazo.gulp.activity.GulpActivity;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.utils.GulpLifecycleHandler;
import info.misazo.gulp.utils.GulpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts on a fresh app: the process-wide singletons are cleared, the database closed and the clock's zone restored. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final TimeZone mZone = TimeZone.getDefault();
    private long mTimestamp = System.currentTimeMillis();
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(GulpDb.class, "mInstance", null);
        setStatic(GulpActivity.class, "mSharedUser", null);
        setStatic(GulpLifecycleHandler.class, "mResumed", 0);
        Fitness.HistoryApi.clear();
        setStatic(GoogleApiClient.class, "sHeld", null);
        // The day's drinks load on the main thread, so idling the looper finishes the query.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeApp() {
        TimeZone.setDefault(mZone);
        GulpDb.getInstance(app).close();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected SQLiteDatabase db() {
        return GulpDb.getWritableDatabase(app);
    }

    /** Stores the single user row: sex 1 is male, units 1 metric, 0 US. */
    protected void saveUser(int sex, double weightInKg, int units, boolean googleFit) {
        ContentValues values = new ContentValues();
        values.put("sex", sex);
        values.put("weight_in_kg", weightInKg);
        values.put("use_metric", units);
        values.put("enable_google_fit", googleFit);
        db().insert("users", null, values);
    }

    /** Moves the default time zone so that the local clock reads the given hour now. */
    protected void atHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(new SimpleTimeZone((hour - utc.get(Calendar.HOUR_OF_DAY)) * 3600000, "test"));
    }

    protected void drink(double milliliters, long day) {
        ContentValues values = new ContentValues();
        values.put("timestamp", mTimestamp++);
        values.put("day", day);
        values.put("milliliters", milliliters);
        db().insert("consumption", null, values);
    }

    protected long today() {
        return GulpUtils.getFormattedToday(Locale.US);
    }

    /** The first column of the first row, or null when there is no row. */
    protected String query(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    protected static String plain(String text) {
        return text.replace(",", "");
    }

    protected static int hourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** The scheduled alarm that would start the given receiver, or null. */
    protected ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the receiver's alarm as AlarmManager does when it is due. */
    protected void fire(Class<?> receiver) {
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarmFor(receiver));
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
