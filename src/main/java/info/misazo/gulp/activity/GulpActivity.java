package info.misazo.gulp.activity;

import android.app.Activity;

import info.misazo.gulp.obj.GUser;
import info.misazo.gulp.receiver.GoalUpdateReceiver;
import info.misazo.gulp.utils.GulpLifecycleHandler;
import info.misazo.gulp.utils.GulpUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Base of every screen. Holds the one user that all activities share, the number formats, and the
 * Google Fit connection, which reuses GoalUpdateReceiver's client and queries and hands their
 * results to the activity.
 */
public class GulpActivity extends Activity {
	private static GUser mSharedUser;

	protected NumberFormat mNumberFormatter;
	/**
	 * The same object as mNumberFormatter whenever the locale's format is a DecimalFormat.
	 */
	protected DecimalFormat mDecimalFormat;

	private final GoalUpdateReceiver mGoogleFit = new GoalUpdateReceiver() {
		{
			mContext = GulpActivity.this;
		}
		@Override
		protected void handleGoogleFitWeightResult(double dblWeightInKg) {
			GulpActivity.this.handleGoogleFitWeightResult(dblWeightInKg);
		}
		@Override
		protected void handleGoogleFitExerciseResult(double dblExerciseMilliliterBonus) {
			GulpActivity.this.handleGoogleFitExerciseResult(dblExerciseMilliliterBonus);
		}
	};

	protected void initializeVariables() {
		mNumberFormatter = NumberFormat.getInstance(getResources().getConfiguration().locale);
		if (mNumberFormatter instanceof DecimalFormat) {
			mDecimalFormat = (DecimalFormat) mNumberFormatter;
		}
	}

	/**
	 * Loaded once, on first use, and shared by every activity. A first run creates the users row.
	 */
	protected GUser getSharedUser() {
		if (mSharedUser == null) {
			mSharedUser = GulpUtils.loadUser(getApplicationContext());
		}
		return mSharedUser;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GulpLifecycleHandler.activityResumed();
	}

	@Override
	protected void onPause() {
		GulpLifecycleHandler.activityPaused();
		super.onPause();
	}

	protected void connectGoogleFit() {
		mGoogleFit.connectGoogleFit();
	}

	protected void disconnectGoogleFit() {
		mGoogleFit.disconnectGoogleFit();
	}

	protected void handleGoogleFitWeightResult(double dblWeightInKg) {
	}

	protected void handleGoogleFitExerciseResult(double dblExerciseMilliliterBonus) {
	}
}
