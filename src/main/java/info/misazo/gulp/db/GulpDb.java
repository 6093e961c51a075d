/*
 * Opens the app's SQLite database through one shared helper, builds the current schema on a fresh
 * install and migrates older databases step by step. Callers use the static getWritableDatabase or
 * getReadableDatabase, which create the single GulpDb on first use. SQLiteOpenHelper then calls
 * onCreate when no database exists, or onUpgrade when the stored version is below DB_VERSION.
 * Since onCreate writes the final tables directly and onUpgrade replays the numbered steps, both
 * must end in the same schema.
 */
package info.misazo.gulp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GulpDb extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call and reused afterwards, so every caller shares one
     * helper and its open database.
     */
    private static GulpDb mInstance = null;
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases; add a matching
     * intOldVersion < N block there and the same change in onCreate.
     */
    private static final int DB_VERSION = 34;
    private static final String DB_NAME = "gulpdb";

	public static GulpDb getInstance(Context ctxApplicationContext) {

        if(mInstance == null) {
            // Keeps the application context rather than the caller's, so the long-lived instance
            // does not hold on to an Activity.
            mInstance = new GulpDb(ctxApplicationContext.getApplicationContext());
        }

        return mInstance;
  }

    /**
     * Resolves the shared helper, then opens the database, running onCreate or onUpgrade first
     * when needed.
     */
    public static SQLiteDatabase getWritableDatabase(Context ctxApplicationContext) {
        GulpDb instance = getInstance(ctxApplicationContext);
        return instance.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase(Context ctxApplicationContext) {
        GulpDb instance = getInstance(ctxApplicationContext);
        return instance.getReadableDatabase();
    }

	private GulpDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table has its own try, so a failure is logged and the remaining tables are still
		// attempted.
		try {
			db.execSQL("CREATE TABLE users (_id integer primary key AUTOINCREMENT, weight_in_kg REAL, sex INTEGER NOT NULL DEFAULT 0, use_metric INTEGER NOT NULL DEFAULT 1, day_start INTEGER NOT NULL DEFAULT 7, day_end INTEGER NOT NULL DEFAULT 22, reminder_interval INTEGER NOT NULL DEFAULT 0, enable_google_fit INTEGER NOT NULL DEFAULT 0, exercise_milliliter_bonus REAL NOT NULL DEFAULT 0);");		
		} catch(Exception e) {
			Log.e("GulpDb::onCreate", "Error creating user table: " + e);
		}

		try {
			db.execSQL("CREATE TABLE consumption (_id integer primary key AUTOINCREMENT, timestamp INTEGER NOT NULL, day INTEGER NOT NULL, milliliters REAL NOT NULL DEFAULT 0);");
		} catch(Exception e) {
			Log.e("GulpDb::onCreate", "Error creating user table: " + e);
		}

		try {
			// These eight preset volumes equal what the upgrade steps leave after a full run from
			// below version 17, with user_created and always_show at 0.
			db.execSQL("CREATE TABLE sizes (_id integer primary key AUTOINCREMENT, milliliters REAL NOT NULL DEFAULT 0, user_created INTEGER NOT NULL DEFAULT 0, always_show INTEGER NOT NULL DEFAULT 0);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (330);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (355);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (500);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (591);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (701);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (1000);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (1500);");
			db.execSQL("INSERT INTO sizes (milliliters) VALUES (3785);");
		} catch(Exception e) {
			Log.e("GulpDb::onCreate", "Error creating sizes table: " + e);
		}

		try {
			// day is the primary key, so there is at most one goal row per day value.
			db.execSQL("CREATE TABLE goals (day integer NOT NULL PRIMARY KEY, milliliters REAL NOT NULL DEFAULT 0);");
		} catch(Exception e) {
			Log.e("GulpDb::onCreate", "Error creating goals table: " + e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int intOldVersion, int intNewVersion) {
		// With a null database or no version increase, no step runs.
		if(db != null && intOldVersion < intNewVersion) {
			
			// Steps test intOldVersion < N with no else, so all newer steps run in order; from 30
			// to 34, steps 31, 32, 33 and 34 run. Each step logs its own failure and the rest
			// continue.
			if(intOldVersion < 17) {
				// This table lacks always_show, which step 31 adds; if the CREATE fails, the
				// inserts in the same try are skipped.
				try {
					db.execSQL("CREATE TABLE sizes (_id integer primary key AUTOINCREMENT, milliliters REAL NOT NULL DEFAULT 0, user_created INTEGER NOT NULL DEFAULT 0);");
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (354.882);");
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (500);");
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (1000);");
				} catch(Exception e) {
					Log.e("onUpgrade:17", "Error creating sizes table: " + e);
				}
			}
			
			if(intOldVersion < 18) {
				try {
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (3785.41);");				
				} catch(Exception e) {
					Log.e("onUpgrade:18", "Error adding jug: " + e);
				}
			}

			if(intOldVersion < 19) {
				try {
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (591.471);");				
				} catch(Exception e) {
					Log.e("onUpgrade:19", "Error adding gatorade: " + e);
				}
			}
			
			
			if(intOldVersion < 21) {
				try {
					// Matching uses exact REAL equality; a row holding 591.471 from step 19
					// becomes 592 here, then 591 in step 22.
					db.execSQL("UPDATE sizes SET milliliters = 355 WHERE milliliters = 354.882;");
					db.execSQL("UPDATE sizes SET milliliters = 592 WHERE milliliters = 591.471;");
					db.execSQL("UPDATE sizes SET milliliters = 3785 WHERE milliliters = 3785.41;");
				} catch(Exception e) {
					Log.e("onUpgrade:21", "Error updating glass, gatorade, and jug sizes: " + e);
				}
			}

			if(intOldVersion < 22) {
				try {
					db.execSQL("UPDATE sizes SET milliliters = 591 WHERE milliliters = 592;");					
				} catch(Exception e) {
					Log.e("onUpgrade:22", "Error updating gatorade size: " + e);
				}
			}

			if(intOldVersion < 23) {
				try {
					// Step 24 then changes 700 to 701, so an upgrade through both steps ends with
					// 701.
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (700);");				
				} catch(Exception e) {
					Log.e("onUpgrade:23", "Error adding smartwater: " + e);
				}
			}

			if(intOldVersion < 24) {
				try {
					db.execSQL("UPDATE sizes SET milliliters = 701 WHERE milliliters = 700;");
				} catch(Exception e) {
					Log.e("onUpgrade:24", "Error updating smartwater: " + e);
				}
			}
			
			if(intOldVersion < 25) {
				try {
					db.execSQL("ALTER TABLE users ADD day_start INTEGER NOT NULL DEFAULT 7;");
					db.execSQL("ALTER TABLE users ADD day_end INTEGER NOT NULL DEFAULT 22;");
				} catch(Exception e) {
					Log.e("onUpgrade:25", "Error adding day_start and day_end to users: " + e);
				}
			}
			
			if(intOldVersion < 27) {
				try {
					db.execSQL("ALTER TABLE users ADD reminder_interval INTEGER NOT NULL DEFAULT 0;");
				} catch(Exception e) {
					Log.e("onUpgrade:27", "Error adding enable_reminders to users: " + e);
				}
			}
			
			if(intOldVersion < 28) {
				try {
					db.execSQL("ALTER TABLE users ADD enable_google_fit INTEGER NOT NULL DEFAULT 0;");
				} catch(Exception e) {
					Log.e("onUpgrade:28", "Error adding enable_google_fit to users: " + e);
				}
			}
			
			if(intOldVersion < 29) {
				try {
					db.execSQL("ALTER TABLE users ADD exercise_milliliter_bonus REAL NOT NULL DEFAULT 0;");
				} catch(Exception e) {
					Log.e("onUpgrade:29", "Error adding exercise_milliliter_bonus to users: " + e);
				}
			}

			if(intOldVersion < 30) {
				try {
					// Removes every row of exactly 300, user-created ones included, before adding
					// 330.
					db.execSQL("DELETE FROM sizes WHERE milliliters = 300");
					db.execSQL("INSERT INTO sizes (milliliters) VALUES (330);");
				} catch(Exception e) {
					Log.e("onUpgrade:30", "Error adding non-US glass: " + e);
				}
			}

            if(intOldVersion < 31) {
                try {
                    // Its own try lets the following UPDATE still mark user-created sizes with 1
                    // if the column already exists.
                    db.execSQL("ALTER TABLE sizes ADD always_show INTEGER NOT NULL DEFAULT 0;");
                } catch(Exception e) {
                    Log.e("onUpgrade:31", "Error adding always_show to sizes: " + e);
                }

                try {
                    db.execSQL("UPDATE sizes SET always_show = 1 WHERE user_created = 1;");
                } catch(Exception e) {
                    Log.e("onUpgrade:31", "Error adding always_show to sizes: " + e);
                }
            }

            if(intOldVersion < 32) {
                try {
                    // Deleting first leaves exactly one 1500 row, whatever rows held that value
                    // before.
                    db.execSQL("DELETE FROM sizes WHERE milliliters = 1500");
                    db.execSQL("INSERT INTO sizes (milliliters) VALUES (1500);");
                } catch(Exception e) {
                    Log.e("onUpgrade:32", "Error adding 1500 ml bottle: " + e);
                }
            }

			if(intOldVersion < 33) {
				try {
					db.execSQL("CREATE TABLE goals (day integer NOT NULL PRIMARY KEY, milliliters REAL NOT NULL DEFAULT 0);");
				} catch(Exception e) {
					Log.e("onUpgrade::33", "Error adding goals table: "+e);
				}
			}

			if(intOldVersion < 34) {
				// Rebuilds consumption with an INTEGER day column: copy into a table with TEXT
				// day, drop, recreate, copy back with CAST, then drop the copy.
				try {
					db.execSQL("CREATE TABLE tempconsumption (_id integer primary key AUTOINCREMENT, timestamp INTEGER NOT NULL, day TEXT NOT NULL, milliliters REAL NOT NULL DEFAULT 0);");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error creating tempconsumption table: "+e);
				}

				try {
					// SELECT * depends on consumption having the same four columns in the same
					// order as tempconsumption.
					db.execSQL("INSERT INTO tempconsumption SELECT * FROM consumption;");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error copying to tempconsumption table: "+e);
				}

				try {
					db.execSQL("DROP TABLE consumption;");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error dropping consumption table: "+e);
				}

				try {
					db.execSQL("CREATE TABLE consumption (_id integer primary key AUTOINCREMENT, timestamp INTEGER NOT NULL, day INTEGER NOT NULL, milliliters REAL NOT NULL DEFAULT 0);");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error recreating consumption table: "+e);
				}

				// _id is not copied back, so each row gets a new id from AUTOINCREMENT.
				try {
					// Copy the rows back, casting the text day values to integers
					db.execSQL("INSERT INTO consumption (timestamp, day, milliliters) SELECT timestamp, CAST(day as INTEGER), milliliters FROM tempconsumption;");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error copying back to consumption table: "+e);
				}

				try {
					db.execSQL("DROP TABLE tempconsumption;");
				} catch(Exception e) {
					Log.e("onUpgrade::34", "Error dropping tempconsumption table: "+e);
				}

			}


		}
	}
}
