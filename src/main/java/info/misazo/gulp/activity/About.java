/*
 * Builds the About screen by reading this app's versionName from the package manager and showing
 * it after the localized version label. If the package lookup fails, the exception is swallowed
 * and the version view keeps its layout text.
 */
package info.misazo.gulp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import info.misazo.gulp.R;

/**
 * Shows the app's name and the version that the manifest gives.
 */
public class About extends GulpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);

		try {
			String strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(getResources().getString(R.string.version) + " " + strVersion);
		}
		catch (PackageManager.NameNotFoundException ex) {
		}
	}
}
