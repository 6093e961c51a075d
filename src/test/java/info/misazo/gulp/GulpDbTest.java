/*
 * Checks the database that GulpDb opens. A fresh install and an upgrade from a hand-built
 * version-16 file must both reach version 34 with identical columns and built-in drink sizes. On
 * upgrade, the old rows must also survive, with the added columns at their defaults.
 */
package info.misazo.gulp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class GulpDbTest extends AppTest {
    /**
     * Tables appear in the order schema() visits them, and a column with no default, such as _id,
     * ends right after its NOT NULL flag.
     */
    private static final String SCHEMA = "users: _id INTEGER 0, weight_in_kg REAL 0, sex INTEGER 1 0, use_metric INTEGER 1 1,"
            + " day_start INTEGER 1 7, day_end INTEGER 1 22, reminder_interval INTEGER 1 0, enable_google_fit INTEGER 1 0,"
            + " exercise_milliliter_bonus REAL 1 0, consumption: _id INTEGER 0, timestamp INTEGER 1, day INTEGER 1,"
            + " milliliters REAL 1 0, sizes: _id INTEGER 0, milliliters REAL 1 0, user_created INTEGER 1 0,"
            + " always_show INTEGER 1 0, goals: day INTEGER 1, milliliters REAL 1 0,";
    /**
     * Built-in sizes only, as whole milliliters in ascending order and joined by commas.
     */
    private static final String SIZES = "330,355,500,591,701,1000,1500,3785";

    /** Each table's columns: name, type, NOT NULL and default. */
    private String schema() {
        StringBuilder schema = new StringBuilder();
        for (String table : new String[] { "users", "consumption", "sizes", "goals" }) {
            schema.append(table).append(':');
            Cursor cursor = db().rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                schema.append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append(' ').append(cursor.getInt(3));
                schema.append(cursor.isNull(4) ? "" : " " + cursor.getString(4)).append(',');
            }
            cursor.close();
            // The space separates one table from the next, and trim() removes the one after the
            // last table.
            schema.append(' ');
        }
        return schema.toString().trim();
    }

    private String sizes() {
        // The cast prints each size without a decimal part, to match SIZES; group_concat joins
        // with commas by default.
        return query("SELECT group_concat(ml) FROM (SELECT CAST(milliliters AS INTEGER) AS ml FROM sizes WHERE user_created = 0 ORDER BY milliliters)");
    }

    @Test
    public void freshInstallGetsTheCurrentSchemaWithTheBuiltInSizes() {
        assertEquals(34, db().getVersion());
        assertEquals(SCHEMA, schema());
        assertEquals(SIZES, sizes());
    }

    @Test
    public void upgradeFromVersion16BuildsTheSameSchemaAndKeepsTheRows() {
        // The old file is built under the name GulpDb opens before any db() call, so the first
        // db() call finds version 16 and upgrades it.
        File path = app.getDatabasePath("gulpdb");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE users (_id integer primary key AUTOINCREMENT, weight_in_kg REAL, sex INTEGER NOT NULL DEFAULT 0, use_metric INTEGER NOT NULL DEFAULT 1);");
        // day is TEXT at this version; the final assertion expects the upgrade to turn '20150314'
        // into an integer.
        old.execSQL("CREATE TABLE consumption (_id integer primary key AUTOINCREMENT, timestamp INTEGER NOT NULL, day TEXT NOT NULL, milliliters REAL NOT NULL DEFAULT 0);");
        old.execSQL("INSERT INTO users (weight_in_kg, sex, use_metric) VALUES (70, 1, 0);");
        old.execSQL("INSERT INTO consumption (timestamp, day, milliliters) VALUES (1, '20150314', 500);");
        old.setVersion(16);
        old.close();

        assertEquals(34, db().getVersion());
        assertEquals(SCHEMA, schema());
        assertEquals(SIZES, sizes());
        // Old values survive, and the columns added since version 16 read their defaults 7, 22, 0,
        // 0 and 0.0.
        assertEquals("70.0 1 0 7 22 0 0 0.0", query("SELECT weight_in_kg || ' ' || sex || ' ' || use_metric || ' ' || day_start || ' ' || day_end"
                + " || ' ' || reminder_interval || ' ' || enable_google_fit || ' ' || exercise_milliliter_bonus FROM users"));
        assertEquals("20150314 integer 500.0", query("SELECT day || ' ' || typeof(day) || ' ' || milliliters FROM consumption"));
    }
}
