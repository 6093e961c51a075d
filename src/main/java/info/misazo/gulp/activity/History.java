package info.misazo.gulp.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.misazo.gulp.R;
import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.utils.GulpUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists every day that has drinks or a goal, newest first, as the amount drunk against that day's
 * goal in the user's units.
 */
public class History extends GulpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history);

		initializeVariables();
		if (mDecimalFormat != null) {
			mDecimalFormat.applyPattern("0.#");
		}

		ListView lstList = (ListView) findViewById(R.id.list);
		lstList.setEmptyView(findViewById(R.id.empty));
		lstList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, readDays()));
	}

	private ArrayList<String> readDays() {
		ArrayList<String> days = new ArrayList<String>();
		SimpleDateFormat formatYMD = new SimpleDateFormat("yyyyMMdd", Locale.US);
		DateFormat formatDisplay = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);

		// Each day's drinks and goal are summed side by side, so a day with only one of them is
		// listed too, with 0 for the other.
		Cursor cursor = GulpDb.getReadableDatabase(getApplicationContext()).rawQuery("SELECT day, SUM(consumed) AS consumed, SUM(goal) AS goal FROM ("
				+ "SELECT day, milliliters AS consumed, 0 AS goal FROM consumption UNION ALL SELECT day, 0, milliliters FROM goals"
				+ ") GROUP BY day ORDER BY day DESC", null);
		while (cursor.moveToNext()) {
			String strDay = String.valueOf(cursor.getLong(0));
			try {
				strDay = formatDisplay.format(formatYMD.parse(strDay));
			}
			catch (Exception ex) {
			}
			days.add(strDay + ": " + GulpUtils.getDisplayStringFromMilliliters(this, cursor.getDouble(1), getSharedUser().getUnits(), mNumberFormatter)
					+ " / " + GulpUtils.getDisplayStringFromMilliliters(this, cursor.getDouble(2), getSharedUser().getUnits(), mNumberFormatter));
		}
		cursor.close();
		return days;
	}
}
