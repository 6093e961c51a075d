/*
 * Plain holder for a size's id, volume in milliliters and user-created flag; a new instance starts
 * with id 0, zero volume and not user-created.
 */
package info.misazo.gulp.obj;

public class Size {

	private long mId;
	private double mMilliliters;
	private boolean mUserCreated;

	public Size() {
        mId = 0;
        mMilliliters = 0;
		mUserCreated = false;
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

	public void setMilliliters(double dblMilliliters) {
		mMilliliters = dblMilliliters;
	}

	public boolean isUserCreated() {
		return mUserCreated;
	}

	public void setUserCreated(boolean blnUserCreated) {
		mUserCreated = blnUserCreated;
	}

}
