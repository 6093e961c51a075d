/*
 * Holds one user's settings (units, day start and end, weight in kilograms, sex, reminder
 * interval, the EnableGoogleFit flag, exercise bonus in milliliters) plus a first-run flag, and
 * passes them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle fields in the same order; copy and clone cover all nine fields, while the parcel
 * carries eight.
 */
package info.misazo.gulp.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class GUser implements Parcelable {
	
	private int mUnits;
	private int mDayStart;
	private int mDayEnd;
	private double mWeightInKg;
	private int mSex;
	private int mReminderInterval;
	private boolean mEnableGoogleFit;
	private double mExerciseMilliliterBonus;
	private boolean mFirstRun;
	
	/**
	 * Day start 7 and day end 22 equal the users table defaults; the other numbers and flags start
	 * at zero or false, units at 1.
	 */
	public GUser() {
		mUnits = 1;
		mDayStart = 7;
		mDayEnd = 22;
		mWeightInKg = 0.0;
		mSex = 0;
		mReminderInterval = 0;
		mEnableGoogleFit = false;
		mExerciseMilliliterBonus = 0.0;
		mFirstRun = false;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; the Google Fit flag is true for any int
	 * above 0. mFirstRun is not read, so it stays false.
	 */
	public GUser(Parcel in) {
		mUnits = in.readInt();
		mDayStart = in.readInt();
		mDayEnd = in.readInt();
		mWeightInKg = in.readDouble();
		mSex = in.readInt();
		mReminderInterval = in.readInt();
		mEnableGoogleFit = (in.readInt() > 0);
		mExerciseMilliliterBonus = in.readDouble();
	}
	
	public int describeContents() {
		return 0;		
	}
	
	/**
	 * Booleans go out as 1 or 0; a new field must be written here and read at the same position in
	 * the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mUnits);
		dest.writeInt(mDayStart);
		dest.writeInt(mDayEnd);
		dest.writeDouble(mWeightInKg);
		dest.writeInt(mSex);
		dest.writeInt(mReminderInterval);
		dest.writeInt((mEnableGoogleFit ? 1 : 0));
		dest.writeDouble(mExerciseMilliliterBonus);
	}

	/**
	 * Android rebuilds GUser objects from a Parcel through this static CREATOR.
	 */
	public static final Parcelable.Creator<GUser> CREATOR = new Parcelable.Creator<GUser>() {
        public GUser createFromParcel(Parcel in) {
            return new GUser(in);
        }

        public GUser[] newArray(int size) {
            return new GUser[size];
        }
    };
	
	/**
	 * Overwrites this object's fields in place, first-run included, so existing references see the
	 * new values; objUser must not be null.
	 */
	public void copy(GUser objUser) {
		mUnits = objUser.getUnits();
		mDayStart = objUser.getDayStart();
		mDayEnd = objUser.getDayEnd();
		mWeightInKg = objUser.getWeightInKg();
		mSex = objUser.getSex();
		mReminderInterval = objUser.getReminderInterval();
		mEnableGoogleFit = objUser.getEnableGoogleFit();
		mExerciseMilliliterBonus = objUser.getExerciseMilliliterBonus();
		mFirstRun = objUser.getFirstRun();
	}

	/**
	 * Fills a new GUser through the setters; every field is a primitive, so the copy shares no
	 * state with this one.
	 */
	public GUser clone() {
		GUser objResult = new GUser();
		objResult.setUnits(mUnits);
		objResult.setDayStart(mDayStart);
		objResult.setDayEnd(mDayEnd);
		objResult.setWeightInKg(mWeightInKg);
		objResult.setSex(mSex);
		objResult.setReminderInterval(mReminderInterval);
		objResult.setEnableGoogleFit(mEnableGoogleFit);
		objResult.setExerciseMilliliterBonus(mExerciseMilliliterBonus);
		objResult.setFirstRun(mFirstRun);
		return objResult;
	}

	public int getUnits() {
		return mUnits;
	}

	public void setUnits(int intUnits) {
		mUnits = intUnits;
	}
	
	public int getDayStart() {
		return mDayStart;
	}
	
	public void setDayStart(int intDayStart) {
		mDayStart = intDayStart;
	}
	
	public int getDayEnd() {
		return mDayEnd;
	}
	
	public void setDayEnd(int intDayEnd) {
		mDayEnd = intDayEnd;
	}

	public double getWeightInKg() {
		return mWeightInKg;
	}

	public void setWeightInKg(double dblWeightInKg) {
		mWeightInKg = dblWeightInKg;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int intSex) {
		mSex = intSex;
	}

	public int getReminderInterval() {
		return mReminderInterval;
	}

	public void setReminderInterval(int intReminderInterval) {
		mReminderInterval = intReminderInterval;
	}
	
	public boolean getEnableGoogleFit() {
		return mEnableGoogleFit;
	}
	
	public void setEnableGoogleFit(boolean blnEnableGoogleFit) {
		mEnableGoogleFit = blnEnableGoogleFit;
	}

	public double getExerciseMilliliterBonus() {
		return mExerciseMilliliterBonus;
	}
	
	public void setExerciseMilliliterBonus(double dblExerciseMilliliterBonus) {
		mExerciseMilliliterBonus = dblExerciseMilliliterBonus;
	}
	
	public boolean getFirstRun() {
		return mFirstRun;
	}
	
	public void setFirstRun(boolean blnFirstRun) {
		mFirstRun = blnFirstRun;
	}
	
}
