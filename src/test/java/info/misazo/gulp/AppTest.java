package info.misazo.gulp;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.fitness.Fitness;

import info.misazo.gulp.activity.GulpActivity;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.utils.GulpLifecycleHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts on a fresh app: the process-wide singletons are cleared and the clock's zone restored. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final TimeZone mZone = TimeZone.getDefault();
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(GulpDb.class, "mInstance", null);
        setStatic(GulpActivity.class, "mSharedUser", null);
        setStatic(GulpLifecycleHandler.class, "mResumed", 0);
        Fitness.HistoryApi.clear();
        // The day's drinks load on the main thread, so idling the looper finishes the query.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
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

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
