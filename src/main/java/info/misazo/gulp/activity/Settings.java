/*
 * Runs the settings screen, where the user edits units, sex, weight, activity level, waking day,
 * reminders and Google Fit. Edits go into a cloned working user, mUser, taken from the shared user
 * when the activity starts. Each click handler changes one field and calls the matching populate
 * method to redraw that control, and onResume redraws them all. Reminder changes and day changes
 * also cancel and reschedule the alarm right away, while the full record is written to the users
 * table only when leaving through back or the save button. A first-run extra switches the title,
 * the explanations and the button text.
 */
package info.misazo.gulp.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import info.misazo.gulp.R;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.obj.GUser;
import info.misazo.gulp.receiver.AlarmReceiver;
import info.misazo.gulp.utils.GulpUtils;
import info.misazo.gulp.utils.TextValidator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Settings extends GulpActivity implements View.OnClickListener {

    /**
     * Set only from the "first_run" intent extra; controls which title, explanation texts and
     * save-button label setUpUI shows.
     */
    private boolean mFirstRun;
    private TextView mUnitsTxt;
    private TextView mUnitsExplanation;
    private TextView mGender;
    private TextView mGoogleFit;
    private TextView mReminders;
    private TextView mActivityLevelHeader;
    private TextView mActivityLevel;
    private TextView mWeightHeader;
    private EditText mWeight;
    private TextView mDay;
    /**
     * Holds the open day-range dialog so onStop and a second showDayDialog call can dismiss it;
     * null when none is showing.
     */
    private AlertDialog mDayDialog;

    /**
     * Bundle key under which mUser is parcelled across recreation.
     */
    private final String SETTING_USER = "settingUser";
    /**
     * Working copy of the shared user; every control reads from and writes to this object, and the
     * shared user gets its values only through copy in onBackPressed and save.
     */
    private GUser mUser;

    /**
     * The order matters: initializeVariables must create mUser before getDataFromIntent can change
     * its units, and mFirstRun must be read before setUpUI picks texts from it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        initializeVariables();
        getDataFromIntent();
        setUpUI();
    }

    @Override protected void initializeVariables() {
        super.initializeVariables();
        // A clone, so edits made here stay off the shared user until the screen is left.
        mUser = getSharedUser().clone();
        mDayDialog = null;
        mFirstRun = false;
        // mNumberFormatter is not declared in this class; it is built from the current locale only
        // when it is still null.
        if (mNumberFormatter == null) {
            mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
        }
    }

    @Override protected void onStop() {
        //Additional dialogs.
        super.disconnectGoogleFit();
        // Dismisses any open day dialog so it doesn't outlive the activity's window.
        destroyDayDialog();
        super.onStop();
    }

    private void getDataFromIntent() {
        Bundle data = getIntent().getExtras();

        // Only a present "first_run" extra changes anything, and an exact US locale also defaults
        // the units to US; in any other locale the cloned units stay as they were.
        if (null != data && data.containsKey("first_run")) {
            mFirstRun = data.getBoolean("first_run", false);
            if (null != mUser && getResources().getConfiguration().locale.equals(Locale.US)) {
                //default to US
                mUser.setUnits(GulpUtils.UNITS_US);
            }
        }
    }

    private void setUpUI() {
        if (mFirstRun) {
            setTitle(getResources().getString(R.string.app_name));
        } else {
            setTitle(getResources().getString(R.string.settings));
        }

        LinearLayout llWelcomeMessage = (LinearLayout) findViewById(R.id.welcome);
        if (null != llWelcomeMessage) {
            if (mFirstRun) {
                llWelcomeMessage.setVisibility(View.VISIBLE);
            } else {
                llWelcomeMessage.setVisibility(View.GONE);
            }
        }

        mUnitsTxt = (TextView) findViewById(R.id.units);
        if (null != mUnitsTxt) {
            mUnitsTxt.setOnClickListener(this);
        }
        mUnitsExplanation = (TextView) findViewById(R.id.units_explanation);
        mGender = (TextView) findViewById(R.id.sex);
        if (null != mGender) {
            mGender.setOnClickListener(this);
        }
        mActivityLevelHeader = (TextView) findViewById(R.id.activity_level_header);
        mActivityLevel = (TextView) findViewById(R.id.activity_level);
        mActivityLevel.setOnClickListener(this);
        mWeightHeader = (TextView) findViewById(R.id.weight_header);
        mWeight = (EditText) findViewById(R.id.weight);

        if (null != mWeight) {
            // Runs on every edit of the weight field, trims a repeated decimal separator, parses
            // the rest with the locale formatter and stores the result in kilograms.
            mWeight.addTextChangedListener(new TextValidator(mWeight) {
                @Override
                public void validate(TextView textView, String strText) {
                    try {
                        if (null != strText) {
                            // A '.' is checked first, so ',' is looked at only when the text has
                            // no '.'; in a comma-decimal locale "72,5" is kept as typed.
                            if (strText.contains(".")) {
                                // The last character is a separator, and an earlier one exists
                                // because indexOf finds a lower position; so "12.5." becomes
                                // "12.5" with the cursor put back at the end, while a single
                                // trailing "12." is left alone.
                                if (strText.length() > 0 &&
                                        strText.charAt(strText.length() - 1) == '.' &&
                                        strText.indexOf('.') != strText.length() - 1) {
                                    textView.setText(strText.subSequence(0, strText.length() - 1));
                                    ((EditText) textView).setSelection(strText.length() - 1);
                                }
                            } else if (strText.contains(",")) {
                                if (strText.length() > 0 &&
                                        strText.charAt(strText.length() - 1) == ',' &&
                                        strText.indexOf(',') != strText.length() - 1) {
                                    textView.setText(strText.subSequence(0, strText.length() - 1));
                                    ((EditText) textView).setSelection(strText.length() - 1);
                                }
                            }
                        }

                        if (textView.getText().toString().trim().length() > 0) {
                            if (null == mNumberFormatter) {
                                mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
                            }
                            // NumberFormat.parse reads the longest number it can from the start of
                            // the text; a text with no leading number throws, the catch below
                            // swallows it, and mUser keeps its previous weight.
                            Number number = mNumberFormatter.parse(textView.getText().toString().trim());

                            mUser.setWeightInKg(number.doubleValue());
                            // The entry is shown in pounds for both US and Imperial units, so any
                            // non-metric value is multiplied by the pounds-to-kilograms factor
                            // before it is stored.
                            if (mUser.getUnits() != GulpUtils.UNITS_METRIC) {
                                //Entered in pounds; convert to kilograms.
                                mUser.setWeightInKg(mUser.getWeightInKg() * GulpUtils.FACTOR_POUNDS_TO_KILOGRAMS);
                            }
                        } else {
                            // A blank field counts as weight 0, which populateWeight later shows
                            // as an empty field.
                            mUser.setWeightInKg(0);
                        }
                    } catch (Exception ignored) {
                    }

                }

            });
        }
        TextView txtDayExplanation = (TextView) findViewById(R.id.day_explanation);
        if (null != txtDayExplanation) {
            if (mFirstRun) {
                txtDayExplanation.setVisibility(View.VISIBLE);
            } else {
                txtDayExplanation.setVisibility(View.GONE);
            }
        }
        mDay = (TextView) findViewById(R.id.day);
        if (null != mDay) {
            mDay.setOnClickListener(this);
        }
        TextView txtRemindersExplanation = (TextView) findViewById(R.id.reminders_explanation);
        if (null != txtRemindersExplanation) {
            if (mFirstRun) {
                txtRemindersExplanation.setVisibility(View.VISIBLE);
            } else {
                txtRemindersExplanation.setVisibility(View.GONE);
            }
        }
        mReminders = (TextView) findViewById(R.id.reminders);
        if (null != mReminders) {
            mReminders.setOnClickListener(this);
        }
        mGoogleFit = (TextView) findViewById(R.id.googlefit);
        if (mGoogleFit != null) {
            mGoogleFit.setOnClickListener(this);
        }
        TextView txtDone = (TextView) findViewById(R.id.save);
        if (null != txtDone) {
            if (mFirstRun) {
                txtDone.setText(getResources().getString(R.string.ready));
            } else {
                txtDone.setText(getResources().getString(R.string.done));
            }
            txtDone.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before populateData so that an alarm missing from the system shows as reminders
        // off.
        validateRemindersEnabled();
        populateData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        closeVirtualKeyboard();
    }

    @Override
    public void onBackPressed() {
        // onBackPressed is the single exit path: copy the edits to the shared user, write them to
        // the database, then close.
        getSharedUser().copy(mUser);
        save();

        finish();

    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.save) {
            closeVirtualKeyboard();
            // The save button leaves through the same path as the back key.
            onBackPressed();
        } else if (v.getId() == R.id.units) {
            closeVirtualKeyboard();
            // Cycles metric, US, imperial, back to metric; any unexpected value resets to metric.
            if (mUser.getUnits() == GulpUtils.UNITS_METRIC) {
                mUser.setUnits(GulpUtils.UNITS_US);
            } else if (mUser.getUnits() == GulpUtils.UNITS_US) {
                mUser.setUnits(GulpUtils.UNITS_IMPERIAL);
            } else {
                mUser.setUnits(GulpUtils.UNITS_METRIC);
            }
            populateUnits();
            // Weight is stored in kilograms whatever the units, so only the displayed number and
            // its hint change here.
            populateWeight();
        } else if (v.getId() == R.id.sex) {
            closeVirtualKeyboard();
            // 0 is female and any other value counts as male, so a click turns any nonzero value
            // into 0 and 0 into 1.
            if (mUser.getSex() == 0) {
                mUser.setSex(1);
            } else {
                mUser.setSex(0);
            }
            populateGender();
        } else if (v.getId() == R.id.day) {
            showDayDialog();
        } else if (v.getId() == R.id.reminders) {
            //Cycle: every 2 hours -> every hour -> off -> every 2 hours.
            if (mUser.getReminderInterval() == 120) {
                // Values other than 120, 60 and 0 are left unchanged, yet the alarm below is still
                // cancelled and rescheduled with them.
                mUser.setReminderInterval(60);
            } else if (mUser.getReminderInterval() == 60) {
                mUser.setReminderInterval(0);
            } else if (mUser.getReminderInterval() == 0) {
                mUser.setReminderInterval(120);
            }
            // The old alarm is always cancelled first, so the old and new schedules never both
            // exist; both paths also write reminder_interval to the database right away and redraw
            // the label.
            disableReminders();
            if (mUser.getReminderInterval() > 0) {
                enableReminders();
            }
        } else if (v.getId() == R.id.googlefit) {
            mUser.setEnableGoogleFit(!mUser.getEnableGoogleFit());
            // Redraws the activity level and weight controls as well, because they are greyed out
            // and disabled while Google Fit is on.
            populateGoogleFit();
            populateActivityLevel();
            populateWeight();
            if (mUser.getEnableGoogleFit()) {
                super.connectGoogleFit();
            } else {
                super.disconnectGoogleFit();
                // Turning Fit off drops any exercise bonus it supplied, and activity level is
                // redrawn again so its label shows none.
                mUser.setExerciseMilliliterBonus(0);
                populateActivityLevel();
            }
        } else if (v.getId() == R.id.activity_level) {
            // The bonus goes from 0 to LOW; LOW is above 0 but not above LOW, so the next click
            // sets HIGH; a value above LOW goes back to 0, so HIGH returns to 0 provided it
            // exceeds LOW.
            if (mUser.getExerciseMilliliterBonus() > GulpUtils.ACTIVITY_LEVEL_LOW) {
                mUser.setExerciseMilliliterBonus(0);
            } else if (mUser.getExerciseMilliliterBonus() > 0) {
                mUser.setExerciseMilliliterBonus(GulpUtils.ACTIVITY_LEVEL_HIGH);
            } else {
                mUser.setExerciseMilliliterBonus(GulpUtils.ACTIVITY_LEVEL_LOW);
            }
            populateActivityLevel();
        }
    }

    @Override
    protected void handleGoogleFitWeightResult(double dblWeightInKg) {
        // Non-positive readings and readings equal to the current weight are ignored, so the
        // weight field is rewritten only when Fit reports a new value.
        if (dblWeightInKg > 0 && mUser.getWeightInKg() != dblWeightInKg) {
            mUser.setWeightInKg(dblWeightInKg);
            populateWeight();
        }
    }

    @Override
    protected void handleGoogleFitExerciseResult(double dblExerciseMillilitersBonus) {
        // The Fit exercise bonus replaces whatever level the user had picked.
        mUser.setExerciseMilliliterBonus(dblExerciseMillilitersBonus);
        populateActivityLevel();
    }

    /**
     * Each populate method reads only mUser and skips views the layout doesn't have, so they can
     * run in any order and at any time.
     */
    private void populateData() {
        populateUnits();
        populateGender();
        populateActivityLevel();
        populateWeight();
        populateGoogleFit();
        populateDay();
        populateReminders();
    }

    private void populateGoogleFit() {
        if (null != mGoogleFit) {
            if (mUser.getEnableGoogleFit()) {
                mGoogleFit.setText(getResources().getString(R.string.enabled));
            } else {
                mGoogleFit.setText(getResources().getString(R.string.disabled));
            }
        }
    }

    private void populateReminders() {
        if (null != mReminders) {
            if (mUser.getReminderInterval() > 0) {
                // Integer division: 120 gives 2 and "every 2 hours", while 60 gives 1 and the
                // every-hour text, as does any value from 60 to 119.
                int intHours = mUser.getReminderInterval() / 60;
                if (intHours > 1) {
                    mReminders.setText(getResources().getString(R.string.every) + " " + String.valueOf(intHours) + " " + getResources().getString(R.string.hours));
                } else {
                    mReminders.setText(getResources().getString(R.string.every_hour));
                }
            } else {
                mReminders.setText(getResources().getString(R.string.off));
            }
        }
    }

    private void populateDay() {
        if (mDay != null) {
            String strDay;
            // In 12-hour locales the end hour loses 12 only when above 12, so 12 stays "12:00pm";
            // start 7 and end 22 give "7:00am to 10:00pm".
            if (use12HourClock()) {
                strDay = String.valueOf(mUser.getDayStart()) + ":00am to " + String.valueOf(mUser.getDayEnd() > 12 ? mUser.getDayEnd() - 12 : mUser.getDayEnd()) + ":00pm";
            } else {
                strDay = String.valueOf(mUser.getDayStart()) + ":00 to " + String.valueOf(mUser.getDayEnd()) + ":00";
            }
            // "7:00am to 10:00pm" has 17 characters and gets 14sp, while "7:00 to 22:00" has 13
            // and gets 16sp.
            if (strDay.length() > 14) {
                mDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                mDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            mDay.setText(strDay);
        }
    }

    private void populateUnits() {
        if (mUnitsTxt != null) {
            if (mUser.getUnits() == GulpUtils.UNITS_METRIC) {
                mUnitsTxt.setText(getResources().getString(R.string.metric));
            } else if (mUser.getUnits() == GulpUtils.UNITS_US) {
                mUnitsTxt.setText(getResources().getString(R.string.US));
            } else if (mUser.getUnits() == GulpUtils.UNITS_IMPERIAL) {
                mUnitsTxt.setText(getResources().getString(R.string.imperial));
            }
        }
        if (mUnitsExplanation != null) {
            if (mUser.getUnits() == GulpUtils.UNITS_METRIC) {
                // US and Imperial share the ounces-and-pounds explanation and the pounds hint;
                // only metric shows milliliters and kilograms.
                mUnitsExplanation.setText("(" + getResources().getString(R.string.milliliters) + " " + getResources().getString(R.string.and) + " " + getResources().getString(R.string.kilograms) + ")");
            } else {
                mUnitsExplanation.setText("(" + getResources().getString(R.string.ounces) + " " + getResources().getString(R.string.and) + " " + getResources().getString(R.string.pounds) + ")");
            }
        }
        if (mWeight != null) {
            if (mUser.getUnits() == GulpUtils.UNITS_METRIC) {
                mWeight.setHint(getResources().getString(R.string.kilograms_abbrev));
            } else {
                mWeight.setHint(getResources().getString(R.string.pounds_abbrev));
            }
        }
    }

    private void populateGender() {
        if (null != mGender) {
            if (mUser.getSex() == 0) {
                mGender.setText(getResources().getString(R.string.female));
            } else {
                mGender.setText(getResources().getString(R.string.male));
            }
        }
    }

    private void populateActivityLevel() {
        // Redraws nothing unless both the header and the value view exist.
        if (null != mActivityLevel && null != mActivityLevelHeader) {
            if (mUser.getEnableGoogleFit()) {
                // With Fit on, the level comes from Fit, so the control is greyed and disabled.
                mActivityLevelHeader.setTextColor(getResources().getColor(R.color.white_translucent));
                mActivityLevel.setBackgroundResource(R.drawable.whitebutton_small_disabled);
                mActivityLevel.setTextColor(getResources().getColor(R.color.white_translucent));
                mActivityLevel.setEnabled(false);
            } else {
                mActivityLevelHeader.setTextColor(getResources().getColor(R.color.white));
                mActivityLevel.setBackgroundResource(R.drawable.whitebutton_small);
                mActivityLevel.setTextColor(getResources().getColor(R.color.white));
                // Swaps the plain white set just above for the button's color state list; if
                // loading the XML fails the plain white stays.
                try {
                    XmlResourceParser xrp = getResources().getXml(R.drawable.whitebutton_text);
                    ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
                    mActivityLevel.setTextColor(csl);
                } catch (Exception ignored) {}
                mActivityLevel.setEnabled(true);
            }
            // Same thresholds as the click handler: above LOW reads high, above 0 reads low, and 0
            // or less reads none.
            if (mUser.getExerciseMilliliterBonus() > GulpUtils.ACTIVITY_LEVEL_LOW) {
                mActivityLevel.setText(getResources().getString(R.string.activity_level_high));
            } else if (mUser.getExerciseMilliliterBonus() > 0) {
                mActivityLevel.setText(getResources().getString(R.string.activity_level_low));
            } else {
                mActivityLevel.setText(getResources().getString(R.string.none));
            }
        }
    }

    private void populateWeight() {
        if ((null != mWeight) && (null != mWeightHeader)) {
            if (mUser.getEnableGoogleFit()) {
                mWeightHeader.setTextColor(getResources().getColor(R.color.white_translucent));
                mWeight.setBackgroundResource(R.drawable.whiteverytranslucentbox);
                mWeight.setTextColor(getResources().getColor(R.color.black_translucent));
                mWeight.setHintTextColor(getResources().getColor(R.color.black_translucent));
                mWeight.setEnabled(false);
            } else {
                mWeightHeader.setTextColor(getResources().getColor(R.color.white));
                mWeight.setBackgroundResource(R.drawable.whitebox);
                mWeight.setTextColor(getResources().getColor(R.color.blue_dark));
                mWeight.setHintTextColor(getResources().getColor(R.color.gray));
                mWeight.setEnabled(true);
            }
            if (mUser.getWeightInKg() > 0) {
                try {
                    // A fresh locale instance is built on each call, so the pattern applied below
                    // never touches mNumberFormatter, which the text validator parses with.
                    NumberFormat numberFormat = NumberFormat.getInstance(getResources().getConfiguration().locale);
                    if (numberFormat instanceof DecimalFormat) {
                        DecimalFormat df = (DecimalFormat) numberFormat;
                        //Include all sorts of decimal separators, per user locale
                        df.setDecimalSeparatorAlwaysShown(true);
                        df.setGroupingUsed(true);
                        // "0.#" allows at most one fractional digit, so 72.46 shows as 72.5 and 70
                        // shows as 70, with the locale's separator symbols.
                        df.applyPattern("0.#");
                        if (mUser.getUnits() == GulpUtils.UNITS_METRIC) {
                            mWeight.setText(df.format(mUser.getWeightInKg()));
                        } else {
                            // For US and Imperial the stored kilograms are turned into pounds only
                            // for display; the validator turns them back when the user edits.
                            mWeight.setText(df.format(mUser.getWeightInKg() * GulpUtils.FACTOR_KILOGRAMS_TO_POUNDS));
                        }
                    }
                } catch (Exception e) {
                    // If formatting throws the field is cleared, and if the locale gives no
                    // DecimalFormat the text is left as it was.
                    mWeight.setText(null);
                }
            } else {
                mWeight.setText(null);
            }
            // Puts the cursor after the last character so typing continues at the end of the shown
            // weight.
            mWeight.setSelection(mWeight.getText().toString().length());
        }
    }

    private void save() {
        try {
            // Copies again so that save is complete even when reached without onBackPressed.
            getSharedUser().copy(mUser);

            ContentValues values = new ContentValues();
            values.put("sex", mUser.getSex());
            // The "use_metric" column receives the units code itself, not a boolean.
            values.put("use_metric", mUser.getUnits());
            values.put("weight_in_kg", mUser.getWeightInKg());
            values.put("day_start", mUser.getDayStart());
            values.put("day_end", mUser.getDayEnd());
            values.put("reminder_interval", mUser.getReminderInterval());
            values.put("enable_google_fit", mUser.getEnableGoogleFit());
            values.put("exercise_milliliter_bonus", mUser.getExerciseMilliliterBonus());

            // The null where-clause updates every row of users; if none was updated the table is
            // empty and a first row is inserted. Any database error is swallowed and the edits
            // stay only in memory.
            if (GulpDb.getWritableDatabase(getApplicationContext()).update("users", values, null, null) < 1) {
                GulpDb.getWritableDatabase(getApplicationContext()).insert("users", null, values);
            }
        } catch (Exception ignored) {
        }
    }

    private void closeVirtualKeyboard() {
        if (null != mWeight) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the weight field's window token because that field is the only text input on
            // the screen.
            imm.hideSoftInputFromWindow(mWeight.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (null != mUser) {
            // Parcels the working copy so unsaved edits survive recreation.
            outState.putParcelable(SETTING_USER, mUser);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(SETTING_USER)) {
            // Restore runs after onCreate has cloned the shared user and before onResume, so the
            // restored edits replace the clone before populateData shows them.
            mUser = savedInstanceState.getParcelable(SETTING_USER);
        }
    }


    private void destroyDayDialog() {
        if (null != mDayDialog) {
            mDayDialog.dismiss();
            mDayDialog = null;
        }
    }

    private void showDayDialog() {
        // Dismisses any earlier dialog so only one is open and mDayDialog points at the one on
        // screen.
        destroyDayDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.day));

        LinearLayout llPickerWrapper = new LinearLayout(this);
        llPickerWrapper.setOrientation(LinearLayout.HORIZONTAL);

        final NumberPicker npMorning = new NumberPicker(this);
        // The morning picker covers hours 1 to 11, and its 11 labels line up with those values in
        // order.
        npMorning.setMaxValue(11);
        npMorning.setMinValue(1);
        npMorning.setWrapSelectorWheel(false);
        if (use12HourClock()) {
            String[] data = new String[]{"1:00am", "2:00am", "3:00am", "4:00am", "5:00am", "6:00am", "7:00am", "8:00am", "9:00am", "10:00am", "11:00am"};
            npMorning.setDisplayedValues(data);
        } else {
            //Show hours in 24hr format.
            String[] data = new String[]{"1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00"};
            npMorning.setDisplayedValues(data);
        }
        // The picker starts at the current day start; its value is also the stored hour.
        npMorning.setValue(mUser.getDayStart());

        final NumberPicker npEvening = new NumberPicker(this);
        // The evening picker covers hours 12 to 23, and its 12 labels match those values, so the
        // stored end hour is always in 24-hour form.
        npEvening.setMaxValue(23);
        npEvening.setMinValue(12);
        npEvening.setWrapSelectorWheel(false);
        if (use12HourClock()) {
            String[] data2 = new String[]{"12:00pm", "1:00pm", "2:00pm", "3:00pm", "4:00pm", "5:00pm", "6:00pm", "7:00pm", "8:00pm", "9:00pm", "10:00pm", "11:00pm"};
            npEvening.setDisplayedValues(data2);
        } else {
            //Show hours in 24hr format.
            String[] data2 = new String[]{"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
            npEvening.setDisplayedValues(data2);
        }
        npEvening.setValue(mUser.getDayEnd());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
        params.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams lpMorningParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weights split the row evenly between the two pickers.
        lpMorningParams.weight = 1;
        LinearLayout.LayoutParams lpEveningParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpEveningParams.weight = 1;

        llPickerWrapper.setLayoutParams(params);
        llPickerWrapper.addView(npMorning, lpMorningParams);
        llPickerWrapper.addView(npEvening, lpEveningParams);

        builder.setView(llPickerWrapper);

        // Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new hours reach mUser and the label right away but reach the database only
                // through save when leaving.
                mUser.setDayStart(npMorning.getValue());
                mUser.setDayEnd(npEvening.getValue());
                populateDay();

                //Even if these settings are changed, if the user does not have reminders enabled
                //then there must not be an active alarm set.
                //But if they do have reminders enabled, we need to restart the alarm with the new setting.
                GulpUtils.cancelReminderAlarm(Settings.this);
                // The alarm has already been cancelled above and is recreated only when reminders
                // are on, so the start and end hours just picked take effect at once.
                if (mUser.getReminderInterval() > 0) {
                    //Set new alarm with new timings.
                    GulpUtils.createReminderAlarm(Settings.this, mUser.getDayStart(), mUser.getDayEnd(), mUser.getReminderInterval());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing.
            }
        });

        mDayDialog = builder.create();
        mDayDialog.show();

    }

    private boolean use12HourClock() {
        // Exact locale equality: en_US, en_GB and en_CA get 12-hour labels, while other variants
        // such as a US locale in another language get 24-hour ones.
        return (getResources().getConfiguration().locale.equals(Locale.US) ||
                getResources().getConfiguration().locale.equals(Locale.UK) ||
                getResources().getConfiguration().locale.equals(Locale.CANADA));
    }

    private void validateRemindersEnabled() {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pending;
        //Flag_no_create will return null if the pending intent does not exist.
        pending = PendingIntent.getBroadcast(this, GulpUtils.ALARM_REMINDER, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (pending == null) {
            //The alarm doesn't exist! Don't have reminders enabled here either.
            mUser.setReminderInterval(0);
        }
    }

    private void enableReminders() {
        // Schedules the alarm with the current day range and interval, then stores the interval
        // and redraws the label.
        GulpUtils.createReminderAlarm(this, mUser.getDayStart(), mUser.getDayEnd(), mUser.getReminderInterval());
        writeReminderSetting();
        populateReminders();
    }

    private void disableReminders() {
        // Cancels the alarm, stores the current interval, and redraws the label.
        GulpUtils.cancelReminderAlarm(this);
        writeReminderSetting();
        populateReminders();
    }

    private void writeReminderSetting() {
        //TODO: Would be nice to do ONE write instead of multiple writes.
        try {
            ContentValues values = new ContentValues();
            values.put("reminder_interval", mUser.getReminderInterval());

            // Writes only reminder_interval, to every row; when the users table is empty nothing
            // is inserted here, so the value is stored only once save runs.
            GulpDb.getWritableDatabase(getApplicationContext()).update("users", values, null, null);
        } catch (Exception ignored) {
        }
    }
    
}
