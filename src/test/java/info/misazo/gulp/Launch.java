/*
 * Starts Main as a launch would and prints the visible text of each screen. If Main starts another
 * activity, that screen is built from the same intent and printed as well. Printing walks the view
 * tree depth first, and it skips hidden branches and empty text.
 */
package info.misazo.gulp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.misazo.gulp.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host, Robolectric, as the launcher does, and prints each screen: README's start command. */
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        print(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            // The intent names its target only by class name, so the class is loaded and checked
            // to be an Activity before it is built.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(screen, next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
