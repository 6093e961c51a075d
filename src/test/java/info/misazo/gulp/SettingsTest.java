/*
 * Drives the Settings screen under Robolectric with clicks and text edits, then checks three
 * things: the labels it shows, the users row it saves, and the reminder alarm it arms or cancels.
 * Each test writes a user row through saveUser before opening Settings. Edits stay on screen until
 * the save button writes them and closes the activity. Main is checked to pick up the new goal
 * when it resumes. The day dialog's two hour pickers are reached by child index, and a French
 * locale switches the hour labels to 24-hour form.
 */
package info.misazo.gulp;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import info.misazo.gulp.activity.Main;
import info.misazo.gulp.activity.Settings;
import info.misazo.gulp.receiver.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Runs Settings through its full start-up, so its views are filled from the saved row before a
     * test reads them.
     */
    private Settings openSettings() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * The pickers are direct children of the dialog's view: index 0 is the start hour, index 1 the
     * end hour.
     */
    private static NumberPicker picker(AlertDialog dialog, int index) {
        return (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
    }

    @Test
    public void doneSavesTheEditsAndMainsGoalFollows() {
        saveUser(0, 60, 1, false);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        idle();
        assertEquals("2100 ml", plain(text(main.get(), R.id.goal)));
        shadowOf(main.get()).clickMenuItem(R.id.action_calculator);
        // Settings is built from the intent Main actually started, so it opens the way the menu
        // item opens it.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Main is paused and stopped while Settings is in front, so the restart below tests that
        // Main reloads the goal by itself.
        main.pause().stop();

        // One click each turns sex to Male and activity from None to Low, the same steps
        // unitsSexAndActivityLevelCycle checks.
        click(settings, R.id.sex);
        click(settings, R.id.activity_level);
        ((EditText) settings.findViewById(R.id.weight)).setText("80");
        click(settings, R.id.save);

        assertTrue(settings.isFinishing());
        // Low activity is stored as the 473.176 bonus, and the weight column prints as 80.0 in the
        // concatenation.
        assertEquals("1 80.0 473.176", query("SELECT sex || ' ' || weight_in_kg || ' ' || exercise_milliliter_bonus FROM users"));
        main.restart().resume();
        idle();
        // 1500 + (80 - 20) * 20 + 473.176
        assertTrue(text(main.get(), R.id.goal), plain(text(main.get(), R.id.goal)).startsWith("3173."));
    }

    @Test
    public void unitsSexAndActivityLevelCycle() {
        saveUser(0, 70, 1, false);
        Settings settings = openSettings();
        EditText weight = settings.findViewById(R.id.weight);
        assertEquals("70", weight.getText().toString());

        click(settings, R.id.units);
        // Switching to US converts the shown weight: 70 kg times about 2.2046 is 154.32, shown as
        // 154.3.
        assertEquals("US (ounces and pounds) 154.3", text(settings, R.id.units) + " " + text(settings, R.id.units_explanation) + " " + weight.getText());
        click(settings, R.id.units);
        assertEquals("Imperial", text(settings, R.id.units));
        click(settings, R.id.units);
        // A full cycle, Metric to US to Imperial and back, returns the field to 70.
        assertEquals("Metric (milliliters and kilograms) 70", text(settings, R.id.units) + " " + text(settings, R.id.units_explanation) + " " + weight.getText());

        click(settings, R.id.sex);
        assertEquals("Male", text(settings, R.id.sex));
        click(settings, R.id.sex);
        assertEquals("Female", text(settings, R.id.sex));

        assertEquals("None", text(settings, R.id.activity_level));
        // Activity level cycles None, Low, High and back to None.
        click(settings, R.id.activity_level);
        assertEquals("Low", text(settings, R.id.activity_level));
        click(settings, R.id.activity_level);
        assertEquals("High", text(settings, R.id.activity_level));
        click(settings, R.id.activity_level);
        assertEquals("None", text(settings, R.id.activity_level));
    }

    @Test
    public void weightInPoundsIsStoredInKilograms() {
        // This row puts the weight field in pounds: 176.4 lb times 0.45359 is 80.014 kg, which the
        // query rounds to 80.01.
        saveUser(0, 70, 0, false);
        Settings settings = openSettings();
        EditText weight = settings.findViewById(R.id.weight);
        weight.setText("176.4");
        // A second decimal separator is dropped.
        weight.append(".");
        assertEquals("176.4", weight.getText().toString());
        click(settings, R.id.save);
        assertEquals("80.01", query("SELECT round(weight_in_kg, 2) FROM users"));

        settings = openSettings();
        ((EditText) settings.findViewById(R.id.weight)).setText("");
        click(settings, R.id.save);
        assertEquals("0", query("SELECT weight_in_kg FROM users"));
    }

    @Test
    public void unsavedEditsSurviveRecreation() {
        saveUser(0, 70, 1, false);
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        click(settings.get(), R.id.sex);
        click(settings.get(), R.id.activity_level);

        // After recreation the unsaved Male and Low are still on screen, while the row keeps sex 0
        // and bonus 0.0 because nothing was saved.
        settings.recreate();

        assertEquals("Male", text(settings.get(), R.id.sex));
        assertEquals("Low", text(settings.get(), R.id.activity_level));
        assertEquals("0 0.0", query("SELECT sex || ' ' || exercise_milliliter_bonus FROM users"));
    }

    @Test
    public void remindersCycleAndSetOrCancelTheAlarm() {
        atHour(12);
        saveUser(0, 70, 1, false);
        db().execSQL("UPDATE users SET reminder_interval = 120");
        Settings settings = openSettings();
        // No alarm is set, so reminders are shown off whatever the row says.
        assertEquals("Off", text(settings, R.id.reminders));

        // From Off, one click turns reminders on every 2 hours, writes 120 and arms a repeating
        // alarm of 120 × 60000 = 7,200,000 ms. Its first trigger falls at the day start, 7, not at
        // the current hour, 12.
        click(settings, R.id.reminders);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmReceiver.class);
        assertEquals("Every 2 hours 120", text(settings, R.id.reminders) + " " + query("SELECT reminder_interval FROM users"));
        assertEquals(120 * 60000, alarm.interval);
        assertEquals(7, hourOf(alarm.triggerAtTime));

        // The next click steps to every hour; the one after turns reminders off, writes 0 and
        // cancels the alarm.
        click(settings, R.id.reminders);
        assertEquals("Every hour 60", text(settings, R.id.reminders) + " " + query("SELECT reminder_interval FROM users"));
        assertEquals(60 * 60000, alarmFor(AlarmReceiver.class).interval);

        click(settings, R.id.reminders);
        assertEquals("Off 0", text(settings, R.id.reminders) + " " + query("SELECT reminder_interval FROM users"));
        assertNull(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void dayDialogSetsTheHoursAndReArmsTheReminder() {
        atHour(12);
        saveUser(0, 70, 1, false);
        Settings settings = openSettings();
        // A fresh row gives a day from 7 to 22.
        assertEquals("7:00am to 10:00pm", text(settings, R.id.day));
        // Reminders are switched on first, so changing the day has an alarm to re-arm.
        click(settings, R.id.reminders);

        click(settings, R.id.day);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Displayed labels are indexed from 0 while picker values start at 1, so value 7 reads
        // label 6, 7:00am.
        assertEquals("7:00am", picker(dialog, 0).getDisplayedValues()[picker(dialog, 0).getValue() - 1]);
        picker(dialog, 0).setValue(8);
        picker(dialog, 1).setValue(21);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the positive button posts before the label and the alarm are read.
        idle();

        assertEquals("8:00am to 9:00pm", text(settings, R.id.day));
        assertEquals(8, hourOf(alarmFor(AlarmReceiver.class).triggerAtTime));
        // Save then writes the dialog's hours to the row as 8 and 21.
        click(settings, R.id.save);
        assertEquals("8 21", query("SELECT day_start || ' ' || day_end FROM users"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void dayUses24HourLabelsOutsideTheUsUkAndCanada() {
        saveUser(0, 70, 1, false);
        Settings settings = openSettings();
        // Under a French locale the summary uses 24-hour labels, and so does the end picker, whose
        // index 11 reads 23:00.
        assertEquals("7:00 to 22:00", text(settings, R.id.day));
        click(settings, R.id.day);
        assertEquals("23:00", picker(ShadowAlertDialog.getLatestAlertDialog(), 1).getDisplayedValues()[11]);
    }
}
