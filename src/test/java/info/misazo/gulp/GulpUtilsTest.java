/*
 * Checks GulpUtils' calculations without any screen: the daily goal from sex, weight and bonus,
 * the exercise bonus curve, conversion of ounces to milliliters with snapping to known container
 * sizes, display strings for each unit system, and the conditions under which a reminder alarm is
 * scheduled.
 */
package info.misazo.gulp;

import info.misazo.gulp.receiver.AlarmReceiver;
import info.misazo.gulp.utils.GulpUtils;

import org.junit.Test;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GulpUtilsTest extends AppTest {

    @Test
    public void goalGrowsWithWeightBySexAndAddsTheBonusAbove20Kg() {
        // On a 1500 ml base, sex 1 adds 20 ml and sex 0 adds 15 ml per kg above 20 kg: 1500 + 50 ×
        // 20 = 2500 and 1500 + 50 × 15 = 2250.
        assertEquals(2500, GulpUtils.getGoal(1, 70, 0), 1e-9);
        assertEquals(2250, GulpUtils.getGoal(0, 70, 0), 1e-9);
        assertEquals(2750, GulpUtils.getGoal(0, 70, 500), 1e-9);
        // At 20 kg even the 500 ml bonus is not added, and the default goal is returned.
        assertEquals(GulpUtils.DEFAULT_GOAL, GulpUtils.getGoal(1, 20, 500), 1e-9);
    }

    @Test
    public void exerciseBonusStartsAt8OuncesAndIsCapped() {
        // Any exercise under a minute earns the full 236.588 ml (8 US oz), 30 minutes adds 473.176
        // more, and 90 minutes stops at the 1183 ml cap.
        assertEquals(0, GulpUtils.calculateExerciseMilliliterBonus(0), 1e-9);
        assertEquals(236.588, GulpUtils.calculateExerciseMilliliterBonus(59999), 1e-9);
        assertEquals(236.588 + 473.176, GulpUtils.calculateExerciseMilliliterBonus(30 * 60000), 1e-6);
        assertEquals(1183, GulpUtils.calculateExerciseMilliliterBonus(90 * 60000), 1e-9);
    }

    @Test
    public void ouncesBecomeWholeMillilitersAndSnapToKnownSizes() {
        // 16 US oz is 473.18 ml and 16 imperial oz is 454.61 ml, both rounded to whole
        // milliliters; metric passes through unrounded, and an unknown unit code gives 0.
        assertEquals(473, GulpUtils.toMilliliters(16, GulpUtils.UNITS_US), 1e-9);
        assertEquals(455, GulpUtils.toMilliliters(16, GulpUtils.UNITS_IMPERIAL), 1e-9);
        assertEquals(250.5, GulpUtils.toMilliliters(250.5, GulpUtils.UNITS_METRIC), 1e-9);
        assertEquals(0, GulpUtils.toMilliliters(16, 7), 1e-9);

        // 128 US oz becomes 3785. fixRounding lifts 999.4 to 1000 and lowers 330.9 to 330, and it
        // leaves 473 as it is.
        assertEquals(3785, GulpUtils.fixRounding(GulpUtils.toMilliliters(128, GulpUtils.UNITS_US)), 1e-9);
        assertEquals(1000, GulpUtils.fixRounding(999.4), 1e-9);
        assertEquals(330, GulpUtils.fixRounding(330.9), 1e-9);
        assertEquals(473, GulpUtils.fixRounding(473), 1e-9);
    }

    @Test
    public void displayNamesTheLargerMeasureForKnownBands() {
        // A fixed en-US pattern keeps the expected strings independent of the device locale.
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // The bracketed larger measure appears only near known amounts: 591 ml and 330 ml get
        // none, and an unknown unit code returns null.
        assertEquals("128 oz (1 gal)", GulpUtils.getDisplayStringFromMilliliters(app, 3785.4, GulpUtils.UNITS_US, format));
        assertEquals("16.9 oz (0.5 L)", GulpUtils.getDisplayStringFromMilliliters(app, 500, GulpUtils.UNITS_US, format));
        assertEquals("8 oz (1 cup)", GulpUtils.getDisplayStringFromMilliliters(app, 236.6, GulpUtils.UNITS_US, format));
        assertEquals("20 oz", GulpUtils.getDisplayStringFromMilliliters(app, 591, GulpUtils.UNITS_US, format));
        assertEquals("20 oz (1 pint)", GulpUtils.getDisplayStringFromMilliliters(app, 568.3, GulpUtils.UNITS_IMPERIAL, format));
        assertEquals("1000 ml (1 L)", GulpUtils.getDisplayStringFromMilliliters(app, 1000, GulpUtils.UNITS_METRIC, format));
        assertEquals("330 ml", GulpUtils.getDisplayStringFromMilliliters(app, 330, GulpUtils.UNITS_METRIC, format));
        assertNull(GulpUtils.getDisplayStringFromMilliliters(app, 330, 7, format));
    }

    @Test
    public void reminderAlarmNeedsAnIntervalAndADayThatEndsAfterItStarts() {
        // The first call ends the day before it starts and the second has a zero interval, so
        // neither one schedules an alarm.
        GulpUtils.createReminderAlarm(app, 22, 8, 60);
        GulpUtils.createReminderAlarm(app, 8, 22, 0);
        assertNull(alarmFor(AlarmReceiver.class));
    }
}
