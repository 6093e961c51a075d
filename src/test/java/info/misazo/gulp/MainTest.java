/*
 * Tests the screens reached from Main end to end: the first-run redirect to Settings, today's
 * totals and progress, adding drinks from the size list or as a custom amount, deleting sizes and
 * drinks, History and About. Main is built through Robolectric and idled so its day query
 * completes. Dialogs are driven through ShadowAlertDialog, and each outcome is checked in both the
 * views and the database.
 */
package info.misazo.gulp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.misazo.gulp.activity.About;
import info.misazo.gulp.activity.History;
import info.misazo.gulp.activity.Main;
import info.misazo.gulp.activity.Settings;
import info.misazo.gulp.receiver.GoalUpdateReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    private Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // setup() runs through onResume; this extra idle lets the day's load post its results
        // before any assertion.
        idle();
        return main;
    }

    /** The add dialog, opened as the user does, and its sizes as shown. */
    private static AlertDialog openAddDialog(Main main) {
        click(main, R.id.add);
        // Returns the dialog that the click on the add button has just shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> sizeTexts(AlertDialog dialog) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) sizeRow(dialog, i).findViewById(R.id.size_text)).getText().toString());
        }
        return texts;
    }

    private static View sizeRow(AlertDialog dialog, int position) {
        // Each call builds a fresh row view from the adapter, so it reflects the current data but
        // is not attached to the list.
        return dialog.getListView().getAdapter().getView(position, null, dialog.getListView());
    }

    private static AlertDialog addCustom(Main main, String typed) {
        AlertDialog add = openAddDialog(main);
        // The custom entry is always the last row of the size list.
        shadowOf(add).clickOnItem(add.getListView().getAdapter().getCount() - 1);
        idle();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // The custom dialog's content is a group whose first child is the amount field.
        EditText field = (EditText) ((ViewGroup) shadowOf(custom).getView()).getChildAt(0);
        // Appending one character at a time fires the field's watchers after every key, as typing
        // does, which the decimal-limit test relies on.
        for (char c : typed.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return custom;
    }

    @Test
    public void firstRunOpensSettingsWithTheWelcome() {
        // There is no user row yet, so Main hands over to Settings.
        Main main = startMain();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.welcome).getVisibility());
        assertEquals("Ready", text(settings, R.id.save));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.day_explanation).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.reminders_explanation).getVisibility());
        assertEquals("US", text(settings, R.id.units));
        // The first run has already written a user row with the default settings.
        assertEquals("0 1 7 22 0 0 0.0", query("SELECT sex || ' ' || use_metric || ' ' || day_start || ' ' || day_end || ' ' || reminder_interval"
                + " || ' ' || enable_google_fit || ' ' || exercise_milliliter_bonus FROM users"));
    }

    @Test
    public void todayShowsGoalConsumedAndRemaining() {
        // Sex 1, 70 kg, metric gives a goal of 1500 + 50 × 20 = 2500 ml.
        saveUser(1, 70, 1, false);
        drink(500, today());
        drink(250, today());
        // Yesterday's litre counts neither toward today's total nor in today's list.
        drink(1000, today() - 1);
        Main main = startMain();

        assertEquals("2500 ml", plain(text(main, R.id.goal)));
        assertEquals("750", plain(text(main, R.id.water_consumed)));
        assertEquals("ml", text(main, R.id.unit));
        assertEquals("1750 ml", plain(text(main, R.id.remaining)));
        // 750 of 2500 is 30 percent.
        assertEquals(30, ((ProgressBar) main.findViewById(R.id.consumption_progress_bar)).getProgress());
        assertEquals(2, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        // Opening Main stores today's goal and schedules the goal update every 15 minutes.
        assertEquals("2500", query("SELECT milliliters FROM goals WHERE day = " + today()));
        assertEquals(15 * 60000, alarmFor(GoalUpdateReceiver.class).interval);
    }

    @Test
    public void goalIsShownInTheUsersOunces() {
        // Sex 0, 60 kg, US units gives 1500 + 40 × 15 = 2100 ml.
        saveUser(0, 60, 0, false);
        Main main = startMain();

        // 2100 ml is 71.0 US oz; nothing drunk leaves all of it.
        assertTrue(text(main, R.id.goal), text(main, R.id.goal).startsWith("71.009"));
        assertEquals("oz", text(main, R.id.unit));
        // With nothing drunk, the list shows its empty view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void addADrinkFromTheSizes() {
        saveUser(0, 70, 1, false);
        Main main = startMain();
        AlertDialog add = openAddDialog(main);

        // In en_US the 330 ml glass and the 1500 ml bottle are hidden; the custom entry comes last.
        List<String> sizes = sizeTexts(add);
        // Eight built-in sizes minus the two hidden ones leaves six, and the custom row makes
        // seven.
        assertEquals(7, sizes.size());
        assertEquals("355 ml", sizes.get(0));
        assertEquals("500 ml", sizes.get(1));
        assertEquals("Custom", sizes.get(6));

        // Row 1 is the 500 ml size.
        shadowOf(add).clickOnItem(1);
        idle();
        assertEquals("500", query("SELECT milliliters FROM consumption WHERE day = " + today()));
        assertEquals("500", plain(text(main, R.id.water_consumed)));
        assertEquals("500 ml", text(main, R.id.value));
    }

    @Test
    public void addACustomAmountAlsoSavesItAsASize() {
        saveUser(0, 70, 1, false);
        Main main = startMain();
        // Confirming 250 both records the drink and adds 250 as a user-created, always-shown size.
        addCustom(main, "250").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("250", query("SELECT milliliters FROM consumption"));
        assertEquals("1 1", query("SELECT user_created || ' ' || always_show FROM sizes WHERE milliliters = 250"));
        AlertDialog add = openAddDialog(main);
        // 250 sorts before 355, and only the user-created row shows a delete button.
        assertEquals("250 ml", sizeTexts(add).get(0));
        assertEquals(View.VISIBLE, sizeRow(add, 0).findViewById(R.id.size_delete).getVisibility());
        assertEquals(View.GONE, sizeRow(add, 1).findViewById(R.id.size_delete).getVisibility());

        // An empty field adds nothing.
        addCustom(main, "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", query("SELECT COUNT(*) FROM consumption"));
    }

    @Test
    public void customOuncesKeepOneDecimalAndSnapToAKnownSize() {
        // Units 0 is US, so the custom amount is typed in ounces.
        saveUser(0, 70, 0, false);
        Main main = startMain();
        AlertDialog custom = addCustom(main, "16.94.");
        // The 4 and the second point are rejected as they are typed, leaving one decimal.
        assertEquals("16.9", ((EditText) ((ViewGroup) shadowOf(custom).getView()).getChildAt(0)).getText().toString());
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // 16.9 oz is 499.8 ml, stored as the 500 ml bottle, which is not added a second time.
        assertEquals("500", query("SELECT milliliters FROM consumption"));
        // A count of 1 shows that the snapped 500 reused the built-in row, which stays
        // user_created 0 but is now always shown.
        assertEquals("1 0 1", query("SELECT COUNT(*) || ' ' || user_created || ' ' || always_show FROM sizes WHERE milliliters = 500"));
    }

    @Test
    public void deleteAUserCreatedSize() {
        saveUser(0, 70, 1, false);
        // Inserted directly, this user-created size sorts ahead of the 355 ml row.
        db().execSQL("INSERT INTO sizes (milliliters, user_created, always_show) VALUES (250, 1, 1)");
        Main main = startMain();
        AlertDialog add = openAddDialog(main);
        // The usual seven rows plus this one.
        assertEquals(8, add.getListView().getAdapter().getCount());

        // The delete takes effect at once, with no confirmation dialog and no idling.
        sizeRow(add, 0).findViewById(R.id.size_delete).performClick();

        assertNull(query("SELECT _id FROM sizes WHERE milliliters = 250"));
        assertEquals(7, add.getListView().getAdapter().getCount());
        assertEquals("355 ml", sizeTexts(add).get(0));
    }

    @Test
    public void deleteADrinkFromTodaysList() {
        saveUser(0, 70, 1, false);
        drink(500, today());
        drink(250, today());
        Main main = startMain();
        ListView list = main.findViewById(R.id.list);

        // Row 0 is the later 250 ml drink, since the 500 is what remains after confirming, so the
        // list shows the newest drink first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("1", query("SELECT COUNT(*) FROM consumption"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("500", query("SELECT milliliters FROM consumption"));
        assertEquals("500", plain(text(main, R.id.water_consumed)));
    }

    @Test
    public void historyListsEachDayAgainstItsGoalNewestFirst() {
        // With no rows at all, History shows its empty view.
        History empty = Robolectric.buildActivity(History.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        saveUser(1, 70, 1, false);
        drink(1500, today() - 1);
        // Yesterday gets a stored goal of 2250, and today's 2500 row is written when Main starts.
        db().execSQL("INSERT INTO goals (day, milliliters) VALUES (?, 2250)", new Object[] { today() - 1 });
        drink(500, today());
        Main main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_history);
        History history = Robolectric.buildActivity(History.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ListAdapter days = ((ListView) history.findViewById(R.id.list)).getAdapter();
        assertEquals(2, days.getCount());
        // Newest first. 1500, 2250 and 2500 ml gain a litre figure but 500 does not, and the 0.#
        // pattern rounds 2.25 half-even to 2.2.
        assertTrue(days.getItem(0).toString(), days.getItem(0).toString().endsWith(": 500 ml / 2500 ml (2.5 L)"));
        assertTrue(days.getItem(1).toString(), days.getItem(1).toString().endsWith(": 1500 ml (1.5 L) / 2250 ml (2.2 L)"));
        assertEquals(View.GONE, history.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        saveUser(0, 70, 1, false);
        Main main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, started).setup().get();
        // The text joins the version label with the package's versionName.
        assertEquals("Version 1.0", text(about, R.id.version));
    }
}
