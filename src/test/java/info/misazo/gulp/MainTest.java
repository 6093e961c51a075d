package info.misazo.gulp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import info.misazo.gulp.activity.Main;
import info.misazo.gulp.activity.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void firstRunOpensSettingsWithTheWelcome() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.welcome).getVisibility());
        assertEquals("Ready", ((TextView) settings.findViewById(R.id.save)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.day_explanation).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.reminders_explanation).getVisibility());
        assertEquals("US", ((TextView) settings.findViewById(R.id.units)).getText().toString());
        assertEquals(1, db().rawQuery("SELECT * FROM users", null).getCount());
    }
}
