/*
 * Checks how Google Fit data reaches the app: Settings filling weight and activity level when the
 * toggle is switched on, Main recomputing today's goal, the goal-update alarm refreshing the user
 * before storing the goal, and a connection that answers only after the receiver has returned.
 * Each test starts at noon local time with two weigh-ins and two activity segments inserted into
 * Fitness.HistoryApi. AppTest clears that history and the held clients between tests.
 */
package info.misazo.gulp;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import info.misazo.gulp.activity.Main;
import info.misazo.gulp.activity.Settings;
import info.misazo.gulp.receiver.GoalUpdateReceiver;
import info.misazo.gulp.utils.GulpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GoogleFitTest extends AppTest {
    /** 1500 + (80 - 20) * 20 for a man of 80 kg, plus 946.35 for 45 minutes of exercise. */
    private static final String GOAL = "3646.35";

    @Before
    public void recordTodayInFit() {
        // At noon every record below, the oldest reaching 5 hours back, falls on the same local
        // day as now.
        atHour(12);
        long now = System.currentTimeMillis();
        // An older weigh-in inside the weight query's window: the newest one counts.
        Fitness.HistoryApi.insertData(new DataPoint(DataType.TYPE_WEIGHT, now - 5 * 3600000, now - 5 * 3600000, 95f));
        // This 80 kg reading, a minute old, is the weight every assertion expects to reach
        // weight_in_kg and the goal.
        Fitness.HistoryApi.insertData(new DataPoint(DataType.TYPE_WEIGHT, now - 60000, now - 60000, 80f));
        // 8 is running; 3, being still, is no exercise.
        Fitness.HistoryApi.insertData(new DataPoint(DataType.TYPE_ACTIVITY_SEGMENT, now - 45 * 60000, now, 8));
        Fitness.HistoryApi.insertData(new DataPoint(DataType.TYPE_ACTIVITY_SEGMENT, now - 3 * 3600000, now - 2 * 3600000, 3));
    }

    @Test
    public void settingsFillsWeightAndActivityFromFit() {
        // Stored as sex 0, 70 kg, metric, with Fit off, so the 80 that appears after the toggle
        // can only have come from Fit.
        saveUser(0, 70, 1, false);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        EditText weight = settings.findViewById(R.id.weight);

        click(settings, R.id.googlefit);
        // Switching Fit on fills the weight with the latest weigh-in and turns the 45 minutes of
        // running into the High level, then locks both fields.
        assertEquals("Enabled 80 High", text(settings, R.id.googlefit) + " " + weight.getText() + " " + text(settings, R.id.activity_level));
        assertFalse(weight.isEnabled());
        assertFalse(settings.findViewById(R.id.activity_level).isEnabled());

        // Off clears the bonus that Fit gave and frees the fields.
        click(settings, R.id.googlefit);
        assertEquals("Disabled None", text(settings, R.id.googlefit) + " " + text(settings, R.id.activity_level));
        assertTrue(weight.isEnabled());

        // Fit is switched back on before saving, so the row keeps the Fit weight, the flag and the
        // bonus, where 946.35 = 236.588 + 1.5 × 473.176 for 45 minutes.
        click(settings, R.id.googlefit);
        click(settings, R.id.save);
        assertEquals("80.0 1 946.35", query("SELECT weight_in_kg || ' ' || enable_google_fit || ' ' || round(exercise_milliliter_bonus, 2) FROM users"));
    }

    @Test
    public void mainWithFitOnUsesTheFitWeightAndExercise() {
        // Sex 1 with Fit already on: on start, Main asks Fit and uses 80 kg and the bonus rather
        // than the stored 70 kg.
        saveUser(1, 70, 1, true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling runs the posted Fit results and the day's query, so the goal view and the goals
        // row are final.
        idle();

        // Compares only the leading digits after stripping grouping commas, so the check holds
        // however many decimals the display keeps.
        assertTrue(text(main, R.id.goal), plain(text(main, R.id.goal)).startsWith("3646."));
        assertEquals("80.0 946.35", query("SELECT weight_in_kg || ' ' || round(exercise_milliliter_bonus, 2) FROM users"));
        assertEquals(GOAL, query("SELECT round(milliliters, 2) FROM goals WHERE day = " + today()));
    }

    @Test
    public void goalUpdateAlarmStoresTodaysGoalWithFitRefreshedFirst() {
        saveUser(1, 70, 1, true);
        // The alarm goes through the AlarmManager shadow, and fire() idles the looper, so Fit
        // answers before the goal is read back.
        GulpUtils.createGoalUpdateAlarm(app);
        fire(GoalUpdateReceiver.class);

        assertEquals(GOAL, query("SELECT round(milliliters, 2) FROM goals WHERE day = " + today()));
        assertEquals("80.0 946.35", query("SELECT weight_in_kg || ' ' || round(exercise_milliliter_bonus, 2) FROM users"));
    }

    @Test
    public void goalUpdateClosesTheFitClientOnceALateConnectionAnswers() {
        saveUser(1, 70, 1, true);
        // Connections stay pending until connectHeld(), so onReceive runs to its end with no Fit
        // data.
        GoogleApiClient.holdConnections();
        // Called directly rather than through the alarm, so only the receiver's own work is
        // measured.
        new GoalUpdateReceiver().onReceive(app, new Intent());
        // The goal uses the stored 70 kg, as Fit answers only after the receiver returns.
        assertEquals("2500", query("SELECT milliliters FROM goals WHERE day = " + today()));

        // Completing the held connection yields exactly one client, which must end up disconnected
        // once its queries have answered, while the user row still takes the Fit weight and bonus.
        List<GoogleApiClient> clients = GoogleApiClient.connectHeld();
        assertEquals(1, clients.size());
        assertFalse(clients.get(0).isConnected());
        assertEquals("80.0 946.35", query("SELECT weight_in_kg || ' ' || round(exercise_milliliter_bonus, 2) FROM users"));
    }

    @Test
    public void goalUpdateWithoutAUserWritesNothing() {
        // There is no saveUser here, so the receiver must neither write a goal nor create the
        // users row.
        GulpUtils.createGoalUpdateAlarm(app);
        fire(GoalUpdateReceiver.class);

        assertNull(query("SELECT day FROM goals"));
        assertNull(query("SELECT _id FROM users"));
    }
}
