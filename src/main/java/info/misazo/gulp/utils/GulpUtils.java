/*
 * Static helpers for a water-intake tracker. They convert and format volumes between milliliters
 * and US or imperial ounces, pick a container icon for a size, and derive a daily goal from sex,
 * weight and exercise time. They also schedule and cancel two repeating alarms, and read and write
 * a single user row and per-day goals through GulpDb. Each create and cancel pair for an alarm
 * matches on the same request code and receiver class. loadUser may call saveUser to store
 * defaults when no row is found.
 */
package info.misazo.gulp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import info.misazo.gulp.R;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.obj.GUser;
import info.misazo.gulp.receiver.AlarmReceiver;
import info.misazo.gulp.receiver.GoalUpdateReceiver;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class GulpUtils {
    /**
     * Request codes for PendingIntent.getBroadcast. A create method and its cancel method must use
     * the same code and receiver class, or the cancel will not match the scheduled alarm.
     */
    public static final int ALARM_REMINDER = 0;
    public static final int ALARM_GOAL_UPDATER = 1;

    /**
     * Goal in milliliters that getGoal returns when the weight is 20 kg or less.
     */
    public static final double DEFAULT_GOAL = 2000.0;

    /**
     * Container sizes in milliliters. They are the descending thresholds in getIconForSize and the
     * snap targets in fixRounding.
     */
    public static final double AMOUNT_BOTTLE = 500.0;
    public static final double AMOUNT_BIG_BOTTLE = 1500.0;
    public static final double AMOUNT_SMARTWATER = 700.0;
    public static final double AMOUNT_JUG = 3785.0; // 1 US Gallon
    public static final double AMOUNT_GLASS = 355.0;
    public static final double AMOUNT_GLASS_EUROPE = 330.0;
    public static final double AMOUNT_SPORT_BOTTLE = 1000.0;
    public static final double AMOUNT_GATORADE = 591.0;

    public static final double ACTIVITY_LEVEL_LOW = 473.176;
    public static final double ACTIVITY_LEVEL_HIGH = 709.0;

    public static final double FACTOR_KILOGRAMS_TO_POUNDS = 2.20462;
    public static final double FACTOR_POUNDS_TO_KILOGRAMS = 0.4535970244;
    public static final double FACTOR_IMPERIAL_OUNCE_TO_MILLILITER = 28.4131;
    public static final double FACTOR_MILLILITER_TO_IMPERIAL_OUNCE = 0.0351951;
    public static final double FACTOR_US_OUNCE_TO_MILLILITER = 29.5735;
    public static final double FACTOR_MILLILITER_TO_US_OUNCE = 0.033814;

    /**
     * Unit codes compared by toMilliliters and getDisplayStringFromMilliliters. loadUser reads
     * them from the "use_metric" column, so that column holds one of these codes, not a boolean.
     */
    public static final int UNITS_US = 0; // United States Units
    public static final int UNITS_METRIC = 1; // Metric Units
    public static final int UNITS_IMPERIAL = 2; // Imperial Units

    /**
     * Delegates with the plain icon variant, not the blue one.
     */
    public static int getIconForSize(double dblSize) {
        return (getIconForSize(dblSize, false));
    }
    /**
     * Snaps any value within 1 ml of a container size, bounds inclusive, to that exact constant.
     * For example, 1500.4 becomes 1500.0 and 3784.6 becomes 3785.0. The bands don't overlap, so
     * their order doesn't matter. A value outside every band is returned unchanged.
     */
    public static double fixRounding(double dblSize) {
        // Number fix for rounding issues...
        if (dblSize <= 3786 && dblSize >= 3784) {
            dblSize = AMOUNT_JUG;
        } else if (dblSize <= 1501 && dblSize >= 1499) {
            dblSize = AMOUNT_BIG_BOTTLE;
        } else if (dblSize <= 1001 && dblSize >= 999) {
            dblSize = AMOUNT_SPORT_BOTTLE;
        } else if (dblSize <= 701 && dblSize >= 699) {
            dblSize = AMOUNT_SMARTWATER;
        } else if (dblSize <= 592 && dblSize >= 590) {
            dblSize = AMOUNT_GATORADE;
        } else if (dblSize <= 501 && dblSize >= 499) {
            dblSize = AMOUNT_BOTTLE;
        } else if (dblSize <= 356 && dblSize >= 354) {
            dblSize = AMOUNT_GLASS;
        } else if (dblSize <= 331 && dblSize >= 329) {
            dblSize = AMOUNT_GLASS_EUROPE;
        }
        return (dblSize);
    }
    /**
     * Checks thresholds from largest to smallest, so the first match is the largest container that
     * does not exceed the size. For example, 600 is at least 591 but below 700, so it gets the
     * gatorade icon. Sizes below 330, and the European glass band, get the same glass icon as
     * AMOUNT_GLASS. The flag picks the blue variant.
     */
    public static int getIconForSize(double dblSize, boolean blnPortionBackground) {
        int intIcon;

        if (dblSize >= AMOUNT_JUG)
            intIcon = (blnPortionBackground ? R.mipmap.jug_blue : R.mipmap.jug);
        else if (dblSize >= AMOUNT_BIG_BOTTLE)
            intIcon = (blnPortionBackground ? R.mipmap.bigbottle_blue : R.mipmap.bigbottle);
        else if (dblSize >= AMOUNT_SPORT_BOTTLE)
            intIcon = (blnPortionBackground ? R.mipmap.sportbottle_blue : R.mipmap.sportbottle);
        else if (dblSize >= AMOUNT_SMARTWATER)
            intIcon = (blnPortionBackground ? R.mipmap.smartwater_blue : R.mipmap.smartwater);
        else if (dblSize >= AMOUNT_GATORADE)
            intIcon = (blnPortionBackground ? R.mipmap.gatorade_blue : R.mipmap.gatorade);
        else if (dblSize >= AMOUNT_BOTTLE)
            intIcon = (blnPortionBackground ? R.mipmap.bottle_blue : R.mipmap.bottle);
        else if (dblSize >= AMOUNT_GLASS)
            intIcon = (blnPortionBackground ? R.mipmap.glass_blue : R.mipmap.glass);
        else if (dblSize >= AMOUNT_GLASS_EUROPE)
            intIcon = (blnPortionBackground ? R.mipmap.glass_blue : R.mipmap.glass);
        else
            intIcon = (blnPortionBackground ? R.mipmap.glass_blue : R.mipmap.glass);

        return(intIcon);
    }

    /**
     * Above 20 kg the goal is 1500 ml plus 15 ml per kg over 20, or 20 ml per kg when intSex is 1,
     * plus the exercise bonus. For example, 70 kg with sex 1 gives 1500 + 50 * 20 = 2500 before
     * the bonus. At 20 kg or less the bonus is ignored and DEFAULT_GOAL is returned.
     */
    public static double getGoal(int intSex, double dblWeightInKg, double dblExerciseMillilitresBonus) {
        double dblLocalGoal = DEFAULT_GOAL;

        if (dblWeightInKg > 20) {
            double dblKGOver20 = 15;

            if(intSex == 1) dblKGOver20 = 20;

            dblLocalGoal = 1500 + ((dblWeightInKg - 20) * dblKGOver20);

            dblLocalGoal += dblExerciseMillilitresBonus;
        }

        return(dblLocalGoal);
    }
    /**
     * Whole minutes are truncated, so any positive time under one minute still earns the base
     * 236.588 ml. Thirty minutes gives 236.588 + 30 * 15.772533333 ≈ 709.76 ml. Sixty minutes
     * gives ≈ 1182.94 ml, still under the cap, while 61 minutes would exceed it and is clamped to
     * 1183. A zero or negative time returns 0.
     */
    public static double calculateExerciseMilliliterBonus(long lngExerciseTimeInMilliseconds) {
        double dblActivityBonus = 0.0;

        if (lngExerciseTimeInMilliseconds > 0) {
            long lngExerciseMinutes = lngExerciseTimeInMilliseconds / 60 / 1000;
            dblActivityBonus = 236.588 + (lngExerciseMinutes * 15.772533333);
            // Upper limit for the exercise bonus
            if (dblActivityBonus > 1183.0) dblActivityBonus = 1183.0;
        }

        return(dblActivityBonus);
    }
    /**
     * Returns null when the context or formatter is null. The amount is converted into the
     * requested unit first, and then a band of that unit chooses whether to append a second,
     * larger unit in parentheses.
     */
    public static String getDisplayStringFromMilliliters(Context ctxContext, double dblMilliliters, int intDesiredUnit, NumberFormat nfNumberFormatter) {

        if (ctxContext != null && nfNumberFormatter != null) {
            String strConverted = null;

            double dblSize = dblMilliliters;

            if (intDesiredUnit == UNITS_US) {
                dblSize *= GulpUtils.FACTOR_MILLILITER_TO_US_OUNCE;
            } else if (intDesiredUnit == UNITS_IMPERIAL) {
                dblSize *= GulpUtils.FACTOR_MILLILITER_TO_IMPERIAL_OUNCE;
            }

            // US bands. Anything of at least 127 oz shows gallons (oz / 128), because the first
            // two branches produce the same text. About 50, 33 and 16 oz show liters (oz / 33.8),
            // and 7 to 9 oz shows cups (oz / 8). For example, 500 ml ≈ 16.91 oz falls in the 16 to
            // 17 band and shows about 0.5 liters.
            if (intDesiredUnit == UNITS_US) {
                if (dblSize > 129)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 128.0) + " " + ctxContext.getResources().getString(R.string.gallons_abbrev) + ")";
                else if (dblSize >= 127)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 128.0) + " " + ctxContext.getResources().getString(R.string.gallons_abbrev) + ")";
                else if (dblSize >= 49 && dblSize < 51)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 33.8) + " " + ctxContext.getResources().getString(R.string.liters_abbrev) + ")";
                else if (dblSize >= 33 && dblSize < 34)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 33.8) + " " + ctxContext.getResources().getString(R.string.liters_abbrev) + ")";
                else if (dblSize >= 16 && dblSize < 17)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 33.8) + " " + ctxContext.getResources().getString(R.string.liters_abbrev) + ")";
                else if (dblSize >= 7 && dblSize < 9)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 8.0) + " " + ctxContext.getResources().getString(R.string.cup) + ")";
                else
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev);
            } else if (intDesiredUnit == UNITS_IMPERIAL) {

                // Imperial bands. At least 159 oz shows gallons (oz / 160), 19 to 21 oz shows
                // pints (oz / 20), and strictly between 9 and 11 oz shows cups (oz / 10.0558). For
                // example, 568 ml ≈ 19.99 oz shows about 1 pint.
                if (dblSize > 161)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 160.0) + " " + ctxContext.getResources().getString(R.string.gallons_abbrev) + ")";
                else if (dblSize >= 159)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 160.0) + " " + ctxContext.getResources().getString(R.string.gallons_abbrev) + ")";
                else if (dblSize >= 19 && dblSize < 21)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 20.0) + " " + ctxContext.getResources().getString(R.string.pint) + ")";
                else if (dblSize > 9 && dblSize < 11)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 10.0558) + " " + ctxContext.getResources().getString(R.string.cup) + ")";
                else
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.ounces_abbrev);
            } else if (intDesiredUnit == UNITS_METRIC) {
                // Metric keeps milliliters and adds liters from 1000 ml upward. For example, 1500
                // ml also shows 1.5 liters.
                if (dblSize >= 1000)
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.milliliters_abbrev) + " ("
                            + nfNumberFormatter.format(dblSize / 1000) + " " + ctxContext.getResources().getString(R.string.liters_abbrev) + ")";
                else
                    strConverted = nfNumberFormatter.format(dblSize) + " " + ctxContext.getResources().getString(R.string.milliliters_abbrev);

            }

            // Still null if intDesiredUnit matched none of the three unit codes.
            return(strConverted);

        } else {
            return(null);
        }

    }
    /**
     * Ounce inputs are rounded to the nearest whole milliliter by adding 0.5 and casting to int.
     * For example, 16.9 US oz is 499.79 ml, plus 0.5 gives 500.29, cast to 500. The int cast
     * truncates toward zero and saturates at the int range. Metric input is returned as given,
     * without rounding.
     */
    public static double toMilliliters(double dblSize, int intUnits) {

        if(intUnits == UNITS_IMPERIAL) {
            dblSize = (int)((dblSize * GulpUtils.FACTOR_IMPERIAL_OUNCE_TO_MILLILITER) + 0.5);
        } else if(intUnits == UNITS_US) {
            dblSize = (int)((dblSize * GulpUtils.FACTOR_US_OUNCE_TO_MILLILITER) + 0.5);
        } else if(intUnits != UNITS_METRIC) {
            // UNITS_METRIC does not need conversion, unknown units give 0
            dblSize = 0.0;
        }

        return(dblSize);
    }

    /**
     * Schedules the goal-update alarm only if none is pending, so calling it repeatedly does not
     * restart the schedule.
     */
    public static void createGoalUpdateAlarm(Context ctxContext) {

        if (ctxContext != null) {

            Intent intentAlarmReceiver = new Intent(ctxContext, GoalUpdateReceiver.class);
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
            // exists. A null here means the alarm has not been scheduled, or was cancelled through
            // cancelGoalUpdateAlarm.
            PendingIntent pendingAlarmActive = PendingIntent.getBroadcast(ctxContext, ALARM_GOAL_UPDATER, intentAlarmReceiver, PendingIntent.FLAG_NO_CREATE);

            // Test to see if the alarm has been created
            if (pendingAlarmActive == null) {

                AlarmManager objAlarmManager = (AlarmManager) ctxContext.getSystemService(Context.ALARM_SERVICE);

                PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctxContext, ALARM_GOAL_UPDATER, new Intent(ctxContext, GoalUpdateReceiver.class), 0);
                // The first trigger is 01:00:00 today, with milliseconds left from the current
                // time. If that moment has already passed, AlarmManager delivers the first alarm
                // promptly and then repeats.
                GregorianCalendar gcalAlarmTime = new GregorianCalendar(ctxContext.getResources().getConfiguration().locale);
                long lngNow = System.currentTimeMillis();

                gcalAlarmTime.setTimeInMillis(lngNow);
                gcalAlarmTime.set(Calendar.HOUR_OF_DAY, 1);
                gcalAlarmTime.set(Calendar.MINUTE, 0);
                gcalAlarmTime.set(Calendar.SECOND, 0);

                // The repeat interval is the minute_in_milliseconds resource times 15, computed in
                // int arithmetic.
                objAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        gcalAlarmTime.getTimeInMillis(),
                        ctxContext.getResources().getInteger(R.integer.minute_in_milliseconds) * 15,
                        pendingAlarm);

            }

        }

    }
    /**
     * Cancels both the PendingIntent and the AlarmManager entry. Because the PendingIntent is
     * cancelled, a later createGoalUpdateAlarm sees null from FLAG_NO_CREATE and schedules again.
     */
    public static void cancelGoalUpdateAlarm(Context ctxContext) {

        if(ctxContext != null) {
            AlarmManager objAlarmManager = (AlarmManager)ctxContext.getSystemService(Context.ALARM_SERVICE);

            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and returns a fresh
            // one. AlarmManager.cancel still removes the alarm, because it matches on the intent,
            // not on the PendingIntent instance.
            PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctxContext, ALARM_GOAL_UPDATER, new Intent(ctxContext, GoalUpdateReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            pendingAlarm.cancel();

            objAlarmManager.cancel(pendingAlarm);
        }

    }
    /**
     * Does nothing unless the interval is positive, the start hour is non-negative and the end
     * hour is later than the start. The hours are compared with HOUR_OF_DAY, so they are 0 to 23.
     */
    public static void createReminderAlarm(Context ctxContext, int intDayStart, int intDayEnd, int intReminderIntervalInMinutes) {

        if (ctxContext != null && intReminderIntervalInMinutes > 0 && intDayStart >= 0 && intDayEnd > intDayStart) {
            AlarmManager objAlarmManager = (AlarmManager) ctxContext.getSystemService(Context.ALARM_SERVICE);

            // Create an alarm which will launch the AlarmReceiver
            PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctxContext, ALARM_REMINDER, new Intent(ctxContext, AlarmReceiver.class), 0);
            GregorianCalendar gcalAlarmTime = new GregorianCalendar(ctxContext.getResources().getConfiguration().locale);
            long lngNow = System.currentTimeMillis();

            gcalAlarmTime.setTimeInMillis(lngNow);

            // Once the current hour has reached the end of the day, the first reminder moves to
            // the next day's start hour. For example, at 22:15 with start 8 and end 22 it fires
            // tomorrow at 08:00. At 14:00 the start is today at 08:00, already past, so the first
            // alarm comes promptly. Seconds are not reset.
            if (gcalAlarmTime.get(Calendar.HOUR_OF_DAY) >= intDayEnd)
                gcalAlarmTime.add(GregorianCalendar.DAY_OF_YEAR, 1);

            gcalAlarmTime.set(Calendar.HOUR_OF_DAY, intDayStart);
            gcalAlarmTime.set(Calendar.MINUTE, 0);

            objAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    gcalAlarmTime.getTimeInMillis(),
                    ctxContext.getResources().getInteger(R.integer.minute_in_milliseconds) * intReminderIntervalInMinutes,
                    pendingAlarm);
        }

    }

    /**
     * Mirrors cancelGoalUpdateAlarm, using the reminder request code and AlarmReceiver.
     */
    public static void cancelReminderAlarm(Context ctxContext) {
        if(ctxContext != null) {
            AlarmManager objAlarmManager = (AlarmManager)ctxContext.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingAlarm = PendingIntent.getBroadcast(ctxContext, ALARM_REMINDER, new Intent(ctxContext, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            pendingAlarm.cancel();

            objAlarmManager.cancel(pendingAlarm);
        }
    }

    /**
     * Never returns null for a usable context, because it asks for a default user when no row is
     * found.
     */
    public static GUser loadUser(Context ctxAppContext) {
        return loadUser(ctxAppContext, true);
    }

    public static GUser loadUser(Context ctxAppContext, boolean blnAlwaysReturnUserObject) {

        GUser objUser = null;
        boolean blnReadFailed = false;

        if (ctxAppContext != null) {
            try {

                // Columns are later looked up by name, so their order in this array does not
                // matter.
                String[] sqlColumns = new String[8];
                sqlColumns[0] = "weight_in_kg";
                sqlColumns[1] = "sex";
                sqlColumns[2] = "use_metric";
                sqlColumns[3] = "day_start";
                sqlColumns[4] = "day_end";
                sqlColumns[5] = "reminder_interval";
                sqlColumns[6] = "enable_google_fit";
                sqlColumns[7] = "exercise_milliliter_bonus";

                // Only the first row is read, with limit "1". Query errors are swallowed, but the
                // stored row is then not overwritten with defaults.
                Cursor cursor = GulpDb.getReadableDatabase(ctxAppContext).query("users", sqlColumns,null, null, null, null, "1");
                if (cursor != null) {
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        objUser = new GUser();
                        objUser.setFirstRun(false);
                        // The stored unit code is passed straight through, without checking it
                        // against the UNITS_ constants.
                        objUser.setUnits(cursor.getInt(cursor.getColumnIndex("use_metric")));
                        objUser.setWeightInKg(cursor.getDouble(cursor.getColumnIndex("weight_in_kg")));
                        objUser.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                        objUser.setDayStart(cursor.getInt(cursor.getColumnIndex("day_start")));
                        objUser.setDayEnd(cursor.getInt(cursor.getColumnIndex("day_end")));
                        objUser.setReminderInterval(cursor.getInt(cursor.getColumnIndex("reminder_interval")));
                        // The flag is stored as an integer; any value above 0 means enabled.
                        objUser.setEnableGoogleFit((cursor.getInt(cursor.getColumnIndex("enable_google_fit")) > 0));
                        objUser.setExerciseMilliliterBonus(cursor.getDouble(cursor.getColumnIndex("exercise_milliliter_bonus")));
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {
                blnReadFailed = true;
            }
        }

        // With the flag set, callers never get null. A first-run user with default values is built
        // and, unless the read failed, written back so the next load finds a row.
        if (objUser == null && blnAlwaysReturnUserObject) {
            objUser = new GUser();
            objUser.setFirstRun(true);

            if (!blnReadFailed) {
                // With a null context no read is tried, so blnReadFailed stays false and this call
                // is still reached; saveUser's catch absorbs any exception it throws.
                saveUser(ctxAppContext, objUser);
            }
        }

        return(objUser);
    }
    /**
     * Updates every row in users, since no WHERE clause is given, and inserts only when no row
     * exists. As long as writes go through here, the table holds one user. Any exception,
     * including a null user, is swallowed, and nothing is reported.
     */
    public static void saveUser(Context ctxAppContext, GUser objUser) {

        try {
            ContentValues values = new ContentValues();
            values.put("sex", objUser.getSex());
            values.put("use_metric", objUser.getUnits());
            values.put("weight_in_kg", objUser.getWeightInKg());
            values.put("day_start", objUser.getDayStart());
            values.put("day_end", objUser.getDayEnd());
            values.put("reminder_interval", objUser.getReminderInterval());
            values.put("enable_google_fit", objUser.getEnableGoogleFit());
            values.put("exercise_milliliter_bonus", objUser.getExerciseMilliliterBonus());

            // update returns the number of rows changed. Zero means the table was empty, so the
            // fallback insert creates the single row.
            int rowsUpdated = GulpDb.getWritableDatabase(ctxAppContext).update("users", values, null, null);

            // if row wasn't updated then row wasn't there
            if (rowsUpdated < 1) {
                // new row
                GulpDb.getWritableDatabase(ctxAppContext).insert("users", null, values);
            }
        } catch (Exception ignored) {}

    }
    /**
     * Ignores a null context, a non-positive day or a non-positive amount. The statement is built
     * from two numeric values, so no quoting is involved. INSERT OR REPLACE overwrites an existing
     * row only when the new one conflicts with a unique key of goals; errors are swallowed.
     */
    public static void saveGoal(Context ctxAppContext, long lngDay, double dblMilliliters) {
        if(ctxAppContext != null && lngDay > 0 && dblMilliliters > 0) {
            try {
                GulpDb.getWritableDatabase(ctxAppContext).execSQL("INSERT OR REPLACE INTO goals (day, milliliters) VALUES ("
                        + String.valueOf(lngDay) + ", " + String.valueOf(dblMilliliters) + ");");
            } catch (Exception ignored) {}
        }
    }
    /**
     * Without a locale the calendar uses the default locale and time zone.
     */
    public static long getFormattedToday(Locale localCurrentLocale) {

        GregorianCalendar objToday;

        if (localCurrentLocale != null) {
            objToday = new GregorianCalendar(localCurrentLocale);
        } else {
            objToday = new GregorianCalendar();
        }

        return(getFormattedToday(objToday));

    }
    /**
     * Formats the calendar's instant as yyyyMMdd with Locale.US, so the digits are ASCII and parse
     * as a long. For example, day 5 of month 3 in year Y becomes Y * 10000 + 305. A null calendar
     * or a failed parse returns 0.
     */
    public static long getFormattedToday(GregorianCalendar gcalToday) {

        long lngFormattedDate = 0;

        if (gcalToday != null) {

            try {
                SimpleDateFormat formatYMD = new SimpleDateFormat("yyyyMMdd", Locale.US);

                lngFormattedDate = Long.parseLong(formatYMD.format(gcalToday.getTime()));
            } catch(Exception ignored) {

            }

        }

        return(lngFormattedDate);

    }

}
