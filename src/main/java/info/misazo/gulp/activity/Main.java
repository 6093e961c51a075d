/*
 * Shows today's water intake and lets the user add or remove drinks. It loads the day's
 * consumption rows from the local database on a background task and sums them into a consumed
 * total. From that total and the goal it renders the consumed, goal and remaining values, plus two
 * progress bars, in the user's chosen units. Adding water goes through a size picker backed by the
 * sizes table; the picker's trailing zero-millilitre entry opens a free-entry dialog. The goal is
 * recomputed from the shared user's sex, weight and exercise bonus on resume and when fitness
 * results arrive, then saved for today. The consumed total is only recomputed inside
 * ConsumptionAdapter.notifyDataSetChanged, so the other display steps depend on that running
 * first.
 */
package info.misazo.gulp.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.misazo.gulp.R;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.obj.Size;
import info.misazo.gulp.utils.GulpUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Acts as the click listener for the add button and the custom view, and as the item click
 * listener for the consumption list.
 */
public class Main extends GulpActivity implements OnClickListener, AdapterView.OnItemClickListener {
	private TextView mWaterConsumed;
	private TextView mUnit;
	private TextView mGoal;
	private TextView mRemaining;
	private TextView mEmptyConsumptionData;

	private ProgressBar mConsumptionProgressBar;
	private ProgressBar mTimeProgressBar;

	private LayoutInflater mInflater;

	private AlertDialog mCustomDialog;
	private AlertDialog mAddDialog;
	private AlertDialog mDeleteDialog;

	private SizeAdapter mSizeAdapter;

	/**
	 * The same list object is handed to ConsumptionAdapter as its items. Code therefore mutates it
	 * in place (clear, addAll, add, remove) rather than replacing it, so the adapter keeps seeing
	 * the current data.
	 */
	private ArrayList<Consumption> mConsumptionData;
	/**
	 * Filled by readSizes, which always ends the list with a zero-millilitre entry, and wrapped by
	 * mSizeAdapter. readSizes clears and refills this same object, so the adapter reference stays
	 * valid after a reread.
	 */
	private ArrayList<Size> mSizes;
	private ConsumptionAdapter mConsumptionAdapter;
	private ProgressBarAnimation mProgressAnimation;

	/**
	 * Written only by ConsumptionAdapter.notifyDataSetChanged. The goal starts at DEFAULT_GOAL
	 * until onResume or a fitness result recomputes it.
	 */
	private double mWaterConsumedInMilliliters;
	private double mWaterGoalInMilliliters;

	/**
	 * An id of 0 means the row is not stored yet. addWater fills the id from the insert result,
	 * and showDeleteDialog ignores rows whose id is not positive.
	 */
	private class Consumption {
		private long mId;
		private double mMilliliters;

		public Consumption(double dblMilliliters) {
			mId = 0;
			mMilliliters = dblMilliliters;
		}
		public Consumption(long lngId, double dblMilliliters) {
			mId = lngId;
			mMilliliters = dblMilliliters;
		}
		public long getId() {
			return mId;
		}
		public void setId(long lngId) {
			mId = lngId;
		}
		public double getMilliliters() {
			return mMilliliters;
		}
	}

	/**
	 * mDay defaults to 0, which makes the task return null, so the caller must set a positive day
	 * key. The context is taken from the application when the object is built.
	 */
	private class QueryConsumptionTaskParams {
		private long mDay;
		private Context mContext;

		public QueryConsumptionTaskParams() {
			mDay = 0;
			mContext = getApplicationContext();
		}
	}

	private class QueryConsumptionTask extends AsyncTask<QueryConsumptionTaskParams, Void, ArrayList<Consumption>> {
		@Override
		protected ArrayList<Consumption> doInBackground(QueryConsumptionTaskParams... params) {
			if (params.length > 0) {
				try {
					QueryConsumptionTaskParams data = params[0];
					if (data == null || data.mDay <= 0 || data.mContext == null) {
						return null;
					}
					else {
						ArrayList<Consumption> consumption = new ArrayList<Consumption>();
						Cursor cursor = GulpDb.getReadableDatabase(data.mContext).query("consumption", new String[] { "_id", "milliliters" }, "day = " + String.valueOf(data.mDay), null, null, null, "timestamp DESC");
						if (cursor != null) {
							Consumption item;
							// Walks the cursor by absolute position up to its count. Each row
							// becomes a Consumption carrying its database id, so it can be deleted
							// later.
							for (int intCounter = 0; intCounter < cursor.getCount(); intCounter++) {
								cursor.moveToPosition(intCounter);
								item = new Consumption(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getDouble(cursor.getColumnIndex("milliliters")));
								consumption.add(item);
							}
							cursor.close();
						}
						return consumption;
					}
				}
				catch (Exception ex) {
					return null;
				}
			}
			else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(ArrayList<Consumption> result) {
			if (result != null) {
				if (mConsumptionData == null) {
					mConsumptionData = new ArrayList<Consumption>();
				}
				mConsumptionData.clear();
				mConsumptionData.addAll(result);
				populateData();
			}
		}
	}

	private class ConsumptionHolder {
		ImageView mImage;
		TextView mMilliliters;
	}

	/**
	 * Displays consumption rows. Its notifyDataSetChanged override also keeps the activity's
	 * consumed total in step with the list.
	 */
	private class ConsumptionAdapter extends ArrayAdapter<Consumption> {
		ArrayList<Consumption> items;

		public ConsumptionAdapter(Context context, int resId, ArrayList<Consumption> thelist) {
			super(context, resId, thelist);
			items = thelist;
		}

		@Override
		public void notifyDataSetChanged() {
			mWaterConsumedInMilliliters = 0;
			if (items != null) {
				for (int intCounter = 0; intCounter < items.size(); intCounter++) {
					mWaterConsumedInMilliliters += items.get(intCounter).getMilliliters();
				}
				if (mEmptyConsumptionData != null) {
					if (items.size() <= 0) {
						mEmptyConsumptionData.setVisibility(View.VISIBLE);
					}
					else {
						mEmptyConsumptionData.setVisibility(View.GONE);
					}
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			String strDisplay;

			ConsumptionHolder holder = null;
			if (mInflater == null) {
				mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			if (row == null) {
				holder = new ConsumptionHolder();

				row = mInflater.inflate(R.layout.layout_consumption_row, null);
				holder.mImage = (ImageView) row.findViewById(R.id.type);
				holder.mMilliliters = (TextView) row.findViewById(R.id.value);

				row.setTag(holder);
			}
			else {
				holder = (ConsumptionHolder) row.getTag();
			}

			if (holder.mImage != null) {
				holder.mImage.setImageResource(GulpUtils.getIconForSize(items.get(position).getMilliliters()));
			}

			if (holder.mMilliliters != null) {
				// The formatter is created lazily from the configured locale and shared with the
				// activity's other display methods.
				if (mNumberFormatter == null) {
					mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
				}
				if (mNumberFormatter instanceof DecimalFormat) {
					mDecimalFormat.setDecimalSeparatorAlwaysShown(false);
					mDecimalFormat.setGroupingUsed(true);
					mDecimalFormat.applyPattern("0.#");
				}
				// GulpUtils turns the stored millilitres into text in the user's unit system using
				// the shared formatter.
				strDisplay = GulpUtils.getDisplayStringFromMilliliters(getApplicationContext(), items.get(position).getMilliliters(), getSharedUser().getUnits(), mNumberFormatter);
				holder.mMilliliters.setText(strDisplay);
			}

			return row;
		}
	}

	private class SizeHolder {
		ImageView mImage;
		TextView mMilliliters;
		LinearLayout mDelete;
	}

	/**
	 * Lists drink sizes for the add dialog and also handles the delete control on each row. The
	 * row position is carried in that control's tag.
	 */
	private class SizeAdapter extends ArrayAdapter<Size> implements OnClickListener {
		public SizeAdapter(Context context, int resId, ArrayList<Size> thelist) {
			super(context, resId, thelist);
		}
		@Override
		public void onClick(View v) {
			int intPosition = 0;
			Size item = null;
			if (v != null) {
				if (v.getId() == R.id.size_delete) {
					if (v.getTag() != null) {
						try {
							intPosition = (Integer) v.getTag();
							item = getSizes().get(intPosition);
							GulpDb.getWritableDatabase(getApplicationContext()).delete("sizes", "_id = " + String.valueOf(item.getId()) + " and user_created = 1", null);
							getSizes().remove(intPosition);
							mSizeAdapter.notifyDataSetChanged();
						}
						catch (Exception ex) {
						}
					}
				}
			}
		}
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			SizeHolder holder = null;
			if (mInflater == null) {
				mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			if (row == null) {
				row = mInflater.inflate(R.layout.layout_size_row, null);

				holder = new SizeHolder();
				holder.mImage = (ImageView) row.findViewById(R.id.size_image);
				holder.mMilliliters = (TextView) row.findViewById(R.id.size_text);
				holder.mDelete = (LinearLayout) row.findViewById(R.id.size_delete);

				row.setTag(holder);
			}
			else {
				holder = (SizeHolder) row.getTag();
			}

			String strDisplay;

			if (holder.mMilliliters != null) {
				// A zero amount marks the custom-entry item that readSizes appends. It is shown
				// with the custom label and no icon.
				if (getSizes().get(position).getMilliliters() == 0) {
					strDisplay = getResources().getString(R.string.custom);
				}
				else {
					if (mNumberFormatter == null) {
						mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
					}
					if (mNumberFormatter instanceof DecimalFormat) {
						mDecimalFormat.setDecimalSeparatorAlwaysShown(false);
						mDecimalFormat.setGroupingUsed(true);
						mDecimalFormat.applyPattern("0.#");
					}
					strDisplay = GulpUtils.getDisplayStringFromMilliliters(getApplicationContext(), getSizes().get(position).getMilliliters(), getSharedUser().getUnits(), mNumberFormatter);
				}
				holder.mMilliliters.setText(strDisplay);
			}
			if (holder.mImage != null) {
				if (getSizes().get(position).getMilliliters() == 0) {
					holder.mImage.setVisibility(View.GONE);
				}
				else {
					holder.mImage.setImageResource(GulpUtils.getIconForSize(getSizes().get(position).getMilliliters(), true));
					holder.mImage.setVisibility(View.VISIBLE);
				}
			}
			if (holder.mDelete != null) {
				// Only user-created sizes get a delete control. For other rows the tag and
				// listener are cleared, because a recycled row may still carry the previous
				// position's values.
				if (getSizes().get(position).isUserCreated() == true) {
					holder.mDelete.setVisibility(View.VISIBLE);
					holder.mDelete.setTag(position);
					holder.mDelete.setOnClickListener(this);
				}
				else {
					holder.mDelete.setVisibility(View.GONE);
					holder.mDelete.setTag(null);
					holder.mDelete.setOnClickListener(null);
				}
			}
			return row;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		initializeVariables();
		setUpUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GulpUtils.createGoalUpdateAlarm(getApplicationContext());
		if (getSharedUser().getEnableGoogleFit() == true) {
			super.connectGoogleFit();
		}
	}

	@Override
	protected void onStop() {
		super.disconnectGoogleFit();
		destroyDialogs();
		super.onStop();
	}

	@Override
	protected void initializeVariables() {
		super.initializeVariables();

		mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCustomDialog = null;
		mAddDialog = null;

		mWaterConsumedInMilliliters = 0;
		mWaterGoalInMilliliters = GulpUtils.DEFAULT_GOAL;

		mConsumptionData = new ArrayList<Consumption>();

		readSizes();
		mSizeAdapter = new SizeAdapter(this, R.layout.layout_consumption_row, getSizes());
	}

	/**
	 * Binds the views and routes the add button and list item taps to this activity.
	 */
	private void setUpUI() {
		mConsumptionProgressBar = (ProgressBar) findViewById(R.id.consumption_progress_bar);
		mTimeProgressBar = (ProgressBar) findViewById(R.id.time_progress_bar);

		mWaterConsumed = (TextView) findViewById(R.id.water_consumed);
		mUnit = (TextView) findViewById(R.id.unit);
		mGoal = (TextView) findViewById(R.id.goal);
		mRemaining = (TextView) findViewById(R.id.remaining);

		TextView txtAdd = (TextView) findViewById(R.id.add);
		if (txtAdd != null) {
			txtAdd.setOnClickListener(this);
		}

		mEmptyConsumptionData = (TextView) findViewById(R.id.empty);

		// The adapter is given mConsumptionData itself, so later changes to that list reach the
		// screen through notifyDataSetChanged.
		mConsumptionAdapter = new ConsumptionAdapter(this, R.layout.layout_consumption_row, mConsumptionData);
		ListView lstList = (ListView) findViewById(R.id.list);
		lstList.setAdapter(mConsumptionAdapter);
		lstList.setOnItemClickListener(this);
	}

	private void populateData() {
		populateData(true);
	}
	/**
	 * Refreshes the list first, because that step recomputes the consumed total that the progress,
	 * value and remaining steps then read.
	 */
	private void populateData(boolean blnShowAnimations) {
		populateConsumptionData();
		populateConsumptionProgress(blnShowAnimations);
		populateConsumptionValue();
		populateTimeProgress();
		populateGoal();
		populateRemaining();
	}
	private void populateConsumptionData() {
		if (mConsumptionAdapter != null) {
			mConsumptionAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Formats the goal in the user's units with a smaller unit suffix through Html.fromHtml. An
	 * unrecognized unit value leaves the text unchanged.
	 */
	private void populateGoal() {
		if (mGoal != null) {
			if (mNumberFormatter == null) {
				mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
			}
			// units: 1 = milliliters, 0 = US fluid ounces, 2 = imperial fluid ounces
			if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
				mGoal.setText(Html.fromHtml(mNumberFormatter.format(mWaterGoalInMilliliters) + " <small>" + getResources().getString(R.string.milliliters_abbrev) + "</small>"));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_US) {
				mGoal.setText(Html.fromHtml(mNumberFormatter.format(mWaterGoalInMilliliters * GulpUtils.FACTOR_MILLILITER_TO_US_OUNCE) + " <small>" + getResources().getString(R.string.ounces_abbrev) + "</small>"));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_IMPERIAL) {
				mGoal.setText(Html.fromHtml(mNumberFormatter.format(mWaterGoalInMilliliters * GulpUtils.FACTOR_MILLILITER_TO_IMPERIAL_OUNCE) + " <small>" + getResources().getString(R.string.ounces_abbrev) + "</small>"));
			}
		}
	}
	private void populateRemaining() {
		if (mRemaining != null) {
			if (mNumberFormatter == null) {
				mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
			}

			// The remainder is clamped at zero; for example, a goal of 2000 with 2300 consumed
			// shows 0 rather than -300.
			double dblDiff = mWaterGoalInMilliliters - mWaterConsumedInMilliliters;
			if (dblDiff < 0) {
				dblDiff = 0;
			}

			if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
				mRemaining.setText(Html.fromHtml(mNumberFormatter.format(dblDiff) + " <small>" + getResources().getString(R.string.milliliters_abbrev) + "</small>"));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_US) {
				mRemaining.setText(Html.fromHtml(mNumberFormatter.format(dblDiff * GulpUtils.FACTOR_MILLILITER_TO_US_OUNCE) + " <small>" + getResources().getString(R.string.ounces_abbrev) + "</small>"));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_IMPERIAL) {
				mRemaining.setText(Html.fromHtml(mNumberFormatter.format(dblDiff * GulpUtils.FACTOR_MILLILITER_TO_IMPERIAL_OUNCE) + " <small>" + getResources().getString(R.string.ounces_abbrev) + "</small>"));
			}
		}
	}
	/**
	 * Shows how much of the user's day window has passed. Before the start hour it shows 0, and
	 * from the end hour on it shows 100.
	 */
	private void populateTimeProgress() {
		GregorianCalendar now = new GregorianCalendar(getResources().getConfiguration().locale);
		int intPercentage;

		if (now.get(Calendar.HOUR_OF_DAY) < getSharedUser().getDayStart()) {
			intPercentage = 0;
		}
		else if (now.get(Calendar.HOUR_OF_DAY) >= getSharedUser().getDayEnd()) {
			intPercentage = 100;
		}
		else {
			// This is today at the start hour. The else branch only runs when the start hour is at
			// or before the current hour and the end hour is after it, so the window length in the
			// divisor below is positive.
			GregorianCalendar morning = new GregorianCalendar(getResources().getConfiguration().locale);
			morning.set(Calendar.MILLISECOND, 1);
			morning.set(Calendar.SECOND, 0);
			morning.set(Calendar.MINUTE, 0);
			morning.set(Calendar.HOUR_OF_DAY, getSharedUser().getDayStart());
			// elapsed share of the day window, 3.6E06 milliseconds per hour
			intPercentage = (int) (((double) (now.getTimeInMillis() - morning.getTimeInMillis()) / (3.6E06 * (getSharedUser().getDayEnd() - getSharedUser().getDayStart()))) * 100);
			if (intPercentage > 100) {
				intPercentage = 100;
			}
		}

		mTimeProgressBar.setProgress(intPercentage);
	}
	private void populateConsumptionProgress(boolean blnShowAnimation) {
		// The percentage is truncated and capped at 100; for example, 750 consumed against a 2000
		// goal gives 37.5, which shows as 37.
		int intPercentage = (int) (mWaterConsumedInMilliliters / mWaterGoalInMilliliters * 100);
		if (intPercentage > 100) {
			intPercentage = 100;
		}

		if (mConsumptionProgressBar != null) {
			// Animates only when the bar is below 100 and rising. A single animation object is
			// reused, with its range reset for each run.
			if (blnShowAnimation) {
				if (mConsumptionProgressBar.getProgress() < 100) {
					if (mConsumptionProgressBar.getProgress() < intPercentage) {
						if (mProgressAnimation == null) {
							mProgressAnimation = new ProgressBarAnimation(mConsumptionProgressBar, mConsumptionProgressBar.getProgress(), intPercentage);
							mProgressAnimation.setDuration(200);
						}
						else {
							mProgressAnimation.setFrom(mConsumptionProgressBar.getProgress());
							mProgressAnimation.setTo(intPercentage);
						}

						mConsumptionProgressBar.startAnimation(mProgressAnimation);
					}
				}
			}
			// Sets the final value whether or not the animation runs. A running animation then
			// redraws the bar from its start value to this value over 200 ms.
			mConsumptionProgressBar.setProgress(intPercentage);
		}
	}
	/**
	 * Writes the number and the unit label separately. Both ounce systems share the same ounces
	 * label.
	 */
	private void populateConsumptionValue() {
		if (mWaterConsumed != null) {
			if (mNumberFormatter == null) {
				mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
			}
			if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
				mWaterConsumed.setText(mNumberFormatter.format(mWaterConsumedInMilliliters));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_US) {
				mWaterConsumed.setText(mNumberFormatter.format(mWaterConsumedInMilliliters * GulpUtils.FACTOR_MILLILITER_TO_US_OUNCE));
			}
			else if (getSharedUser().getUnits() == GulpUtils.UNITS_IMPERIAL) {
				mWaterConsumed.setText(mNumberFormatter.format(mWaterConsumedInMilliliters * GulpUtils.FACTOR_MILLILITER_TO_IMPERIAL_OUNCE));
			}
		}
		if (mUnit != null) {
			if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
				mUnit.setText(getResources().getString(R.string.milliliters_abbrev));
			}
			else {
				mUnit.setText(getResources().getString(R.string.ounces_abbrev));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getSharedUser().getFirstRun()) {
			getSharedUser().setFirstRun(false);
			launchCalculator(true);
		}
		else {
			mWaterGoalInMilliliters = GulpUtils.getGoal(getSharedUser().getSex(), getSharedUser().getWeightInKg(), getSharedUser().getExerciseMilliliterBonus());
			saveGoal();
			getConsumptionData();
			populateData(false);
		}
	}

	private void getConsumptionData() {
		// The day key comes from GulpUtils. A key that is not positive skips the load.
		long lngTargetDate = GulpUtils.getFormattedToday(getResources().getConfiguration().locale);
		if (lngTargetDate > 0) {
			QueryConsumptionTaskParams params = new QueryConsumptionTaskParams();
			params.mDay = lngTargetDate;
			// Runs on the thread pool executor, so the query does not wait behind other tasks on
			// the default serial executor.
			new QueryConsumptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	private void launchCalculator() {
		launchCalculator(false);
	}
	/**
	 * Opens Settings, adding the first_run extra only when asked to.
	 */
	private void launchCalculator(boolean firstrun) {
		Intent intentLaunchSettings = new Intent(this, Settings.class);
		if (firstrun) {
			intentLaunchSettings.putExtra("first_run", true);
		}
		startActivity(intentLaunchSettings);
	}

	private void launchHistory() {
		Intent intentLaunchHistory = new Intent(this, History.class);
		startActivity(intentLaunchHistory);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_calculator) {
			launchCalculator();
		}
		else if (id == R.id.action_history) {
			launchHistory();
		}
		else if (id == R.id.action_about) {
			launchAbout();
		}

		return super.onOptionsItemSelected(item);
	}

	private void launchAbout() {
		Intent launchAbout = new Intent(this, About.class);
		startActivity(launchAbout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add) {
			showSizeDialog();
		}
		else if (v.getId() == R.id.custom) {
			showCustomDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent.getId() == R.id.list) {
			if (mConsumptionData != null) {
				if (position < mConsumptionData.size()) {
					showDeleteDialog(position);
				}
			}
		}
	}

	/**
	 * Ignores amounts that are not positive and day keys that are not positive. It stores a row
	 * with the current timestamp, day key and millilitres. Only when the insert gives a positive
	 * id is the entry put at the front of the list, matching the query's newest-first order, and
	 * the display refreshed with animation. Database errors are swallowed.
	 */
	private void addWater(double dblAmountInMilliliters) {
		GregorianCalendar now = new GregorianCalendar(getResources().getConfiguration().locale);
		long lngTargetDate = GulpUtils.getFormattedToday(now);
		if (lngTargetDate > 0) {
			if (dblAmountInMilliliters > 0) {
				Consumption consumption = new Consumption(dblAmountInMilliliters);
				ContentValues values = new ContentValues();
				values.put("timestamp", now.getTimeInMillis());
				values.put("day", lngTargetDate);
				values.put("milliliters", dblAmountInMilliliters);

				try {
					consumption.setId(GulpDb.getWritableDatabase(getApplicationContext()).insert("consumption", null, values));

					if (consumption.getId() > 0) {
						mConsumptionData.add(0, consumption);
						populateData();
					}
				}
				catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Dismisses and forgets all three dialogs.
	 */
	private void destroyDialogs() {
		destroyAddDialog();
		destroyCustomDialog();
		destroyDeleteDialog();
	}
	private void destroyAddDialog() {
		if (mAddDialog != null) {
			mAddDialog.dismiss();
			mAddDialog = null;
		}
	}
	private void destroyCustomDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
	}
	private void destroyDeleteDialog() {
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}

	/**
	 * Captures both the position and the row id when the dialog opens. On OK it deletes the row by
	 * id. If the list still holds that id at the same position, it removes the entry locally.
	 * Otherwise the list changed while the dialog was open, so it reloads the day from the
	 * database.
	 */
	private void showDeleteDialog(final int intPosition) {
		if (intPosition >= 0 && intPosition < mConsumptionData.size()) {
			if (mConsumptionData.get(intPosition) != null) {
				if (mConsumptionData.get(intPosition).getId() > 0) {
					destroyDeleteDialog();

					final long lngConsumptionLocalId = mConsumptionData.get(intPosition).getId();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.delete_water_dialog_title));
					builder.setMessage(getResources().getString(R.string.delete_water_dialog_message));
					builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								GulpDb.getWritableDatabase(getApplicationContext()).delete("consumption", "_id = " + String.valueOf(lngConsumptionLocalId), null);
								if (mConsumptionData != null) {
									if (intPosition < mConsumptionData.size()) {
										if (mConsumptionData.get(intPosition) != null) {
											if (mConsumptionData.get(intPosition).getId() == lngConsumptionLocalId) {
												mConsumptionData.remove(intPosition);
												populateData(false);
											}
											else {
												getConsumptionData();
											}
										}
										else {
											getConsumptionData();
										}
									}
									else {
										getConsumptionData();
									}
								}
								else {
									getConsumptionData();
								}
							}
							catch (Exception ex) {
							}
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					mDeleteDialog = builder.create();

					mDeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

					mDeleteDialog.show();
				}
			}
		}
	}
	/**
	 * The title and accepted input follow the unit system. Metric allows digits only. The ounce
	 * systems also allow '.' or ',' with at most one digit after the separator.
	 */
	private void showCustomDialog() {
		destroyCustomDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
			builder.setTitle(getResources().getString(R.string.enter) + " " + getResources().getString(R.string.milliliters));
		}
		else {
			builder.setTitle(getResources().getString(R.string.enter) + " " + getResources().getString(R.string.ounces));
		}

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		LL.setPadding(10, 10, 10, 10);
		final EditText et = new EditText(this);
		et.setMaxLines(1);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F);
		et.setTextColor(getResources().getColor(R.color.black));
		et.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

		if (getSharedUser().getUnits() == GulpUtils.UNITS_METRIC) {
			et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			et.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(0)});
		}
		else {
			et.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
			et.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(1)});
		}
		LL.addView(et);
		builder.setView(LL);

		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The amount is converted from the user's units to millilitres, passed through
				// fixRounding, then added as a drink and saved as a size. Rereading the sizes then
				// makes that amount appear in the picker. Empty or unparsable text does nothing.
				try {
					// a comma may be typed as decimal separator
					String strMilliliters = et.getText().toString().trim().replace(',', '.');
					if (strMilliliters.length() > 0) {
						double dblMilliliters = GulpUtils.toMilliliters(Double.parseDouble(strMilliliters), getSharedUser().getUnits());
						if (dblMilliliters > 0) {
							dblMilliliters = GulpUtils.fixRounding(dblMilliliters);
							addWater(dblMilliliters);
							addSize(dblMilliliters);
							readSizes();
						}
					}
				}
				catch (Exception ex) {
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		mCustomDialog = builder.create();

		mCustomDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mCustomDialog.show();
	}

	/**
	 * Looks for size rows with exactly this millilitre value. If there is none, it inserts a
	 * user-created size flagged always_show; otherwise it sets always_show on the existing rows so
	 * they are listed. Errors are swallowed.
	 */
	private void addSize(double dblMilliliters) {
		try {
			Cursor cursor = GulpDb.getReadableDatabase(getApplicationContext()).query("sizes", new String[] { "_id" }, "milliliters = " + String.valueOf(dblMilliliters), null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() < 1) {
					ContentValues values = new ContentValues();
					values.put("user_created", 1);
					values.put("milliliters", dblMilliliters);
					values.put("always_show", 1);
					GulpDb.getWritableDatabase(getApplicationContext()).insert("sizes", null, values);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("always_show", 1);
					GulpDb.getWritableDatabase(getApplicationContext()).update("sizes", values, "milliliters = " + String.valueOf(dblMilliliters), null);
				}
				cursor.close();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Rereads lazily when the list is missing or empty. Since readSizes always appends the custom
	 * entry, one read leaves at least one element.
	 */
	private ArrayList<Size> getSizes() {
		if (mSizes == null || mSizes.size() < 1) {
			readSizes();
		}
		return mSizes;
	}

	/**
	 * Clears and refills the same list object, sorted by ascending millilitres. Fixed amounts are
	 * excluded according to whether the locale is US, but any row that is user-created or
	 * always_show is still kept. If the query fails partway, the rows read so far stay in the
	 * list. The custom entry is appended after the try block, so it is added even on failure.
	 */
	private void readSizes() {
		if (mSizes == null) {
			mSizes = new ArrayList<Size>();
		}
		mSizes.clear();

		try {
			String strWhere = null;

			if (getResources().getConfiguration().locale.equals(Locale.US)) {
				strWhere = "milliliters <> 330 AND milliliters <> 1500";
			}
			else {
				strWhere = "milliliters <> 355 AND milliliters <> 701 AND milliliters <> 3785";
			}

			strWhere += " OR (user_created = 1 OR always_show = 1)";

			Cursor cursor = GulpDb.getReadableDatabase(getApplicationContext()).query("sizes", new String[] { "_id", "milliliters", "user_created" }, strWhere, null, null, null, "milliliters ASC");
			if (cursor != null) {
				Size item;
				for (int intCounter = 0; intCounter < cursor.getCount(); intCounter++) {
					cursor.moveToPosition(intCounter);
					item = new Size();
					item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					item.setMilliliters(cursor.getDouble(cursor.getColumnIndex("milliliters")));
					item.setUserCreated(cursor.getInt(cursor.getColumnIndex("user_created")) > 0 ? true : false);
					mSizes.add(item);
				}
				cursor.close();
			}
		}
		catch (Exception ex) {
		}
		// trailing entry with zero milliliters stands for the custom amount
		mSizes.add(new Size());

	}

	/**
	 * Shows the sizes through mSizeAdapter. Picking the zero-millilitre entry opens the custom
	 * dialog, and any other entry adds its amount. An out-of-range index only dismisses the
	 * dialog.
	 */
	private void showSizeDialog() {
		destroyAddDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getResources().getString(R.string.add));
		builder.setAdapter(mSizeAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (getSizes().size() > item) {
					if (getSizes().get(item).getMilliliters() == 0) {
						showCustomDialog();
					}
					else {
						addWater(getSizes().get(item).getMilliliters());
					}
				}
				dialog.dismiss();
			}
		});
		mAddDialog = builder.create();
		mAddDialog.show();
	}

	@Override
	protected void handleGoogleFitWeightResult(double dblWeightInKg) {
		if (dblWeightInKg > 0) {
			if (getSharedUser().getWeightInKg() != dblWeightInKg) {
				getSharedUser().setWeightInKg(dblWeightInKg);
				mWaterGoalInMilliliters = GulpUtils.getGoal(getSharedUser().getSex(), getSharedUser().getWeightInKg(), getSharedUser().getExerciseMilliliterBonus());
				saveGoal();
				populateData(false);
				writeUserWeightSetting(dblWeightInKg);
			}
		}
	}

	@Override
	protected void handleGoogleFitExerciseResult(double dblExerciseMillilitersBonus) {
		getSharedUser().setExerciseMilliliterBonus(dblExerciseMillilitersBonus);
		mWaterGoalInMilliliters = GulpUtils.getGoal(getSharedUser().getSex(), getSharedUser().getWeightInKg(), getSharedUser().getExerciseMilliliterBonus());
		saveGoal();
		populateData(false);
		writeUserExerciseMilliliterBonusSetting(dblExerciseMillilitersBonus);
	}

	private void writeUserWeightSetting(double dblWeightInKg) {
		if (dblWeightInKg > 0) {
			try {
				ContentValues values = new ContentValues();
				values.put("weight_in_kg", dblWeightInKg);
				// With no where clause, this update applies to every row of the users table.
				GulpDb.getWritableDatabase(getApplicationContext()).update("users", values, null, null);
			}
			catch (Exception ex) {
			}
		}
	}

	private void writeUserExerciseMilliliterBonusSetting(double dblExerciseMilliliterBonus) {
		try {
			ContentValues values = new ContentValues();
			values.put("exercise_milliliter_bonus", dblExerciseMilliliterBonus);
			GulpDb.getWritableDatabase(getApplicationContext()).update("users", values, null, null);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Stores the current goal under today's day key, and skips the save when the key is not
	 * positive.
	 */
	private void saveGoal() {
		long lngTargetDate = GulpUtils.getFormattedToday(getResources().getConfiguration().locale);
		if (lngTargetDate > 0) {
			GulpUtils.saveGoal(getApplicationContext(), lngTargetDate, mWaterGoalInMilliliters);
		}
	}

	/**
	 * Moves the bar linearly between two values; for example, from 20 to 60 at interpolated time
	 * 0.5 it sets 40. The from and to setters let one instance be reused for each run.
	 */
	public class ProgressBarAnimation extends Animation {
		private ProgressBar mProgressBar;
		private float mFrom;
		private float mTo;

		public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
			super();
			mProgressBar = progressBar;
			mFrom = from;
			mTo = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			float value = mFrom + (mTo - mFrom) * interpolatedTime;
			mProgressBar.setProgress((int) value);
		}

		public void setFrom(float from) {
			mFrom = from;
		}

		public void setTo(float to) {
			mTo = to;
		}
	}

	/**
	 * Limits how many characters may follow the first '.' or ',' already present in the field.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {
		private final int decimalDigits;

		public DecimalDigitsInputFilter(int decimalDigits) {
			this.decimalDigits = decimalDigits;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// dest is the text before the edit. Returning null accepts the typed input as is, and
			// returning an empty string rejects it.
			int len = dest.length();

			int dotPos = -1;
			char c;
			for (int i = 0; i < len; i++) {
				c = dest.charAt(i);
				if (c == '.' || c == ',')
				{
					dotPos = i;
					break;
				}
			}
			if (dotPos >= 0) {
				// protects against many dots
				if (source.equals(".") || source.equals(",")) {
					return "";
				}
				// if the text is entered BEFORE the dot
				if (dend <= dotPos) {
					return null;
				}
				// len - dotPos counts the separator plus the digits after it. With one decimal
				// allowed, "12." gives 1, so a digit is accepted; "12.5" gives 2, so a further
				// digit after the separator is rejected.
				if (len - dotPos > decimalDigits) {
					return "";
				}
			}

			return null;
		}
	}
}
