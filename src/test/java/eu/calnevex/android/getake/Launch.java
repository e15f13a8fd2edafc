/*
 * A Robolectric test that doubles as a launcher. start builds BTLActivity and prints the screen;
 * only when both the country and btl properties are set does it type them, settle and print again.
 * BTLActivityTest shares type, idle and settle, and settle must follow type before the screen is
 * read, because lookups queue on the serial AsyncTask executor and deliver through the main
 * looper.
 */
package eu.calnevex.android.getake;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is its host: `mvn -q test -Dtest=Launch` starts
 * BTLActivity as Android would and prints what the screen shows. Given -Dcountry=… -Dbtl=… it
 * types them into the form, presses search, waits for the lookups and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws InterruptedException {
		// Android starts the providers that the manifest declares; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(PicassoProvider.class);
		BTLActivity activity = Robolectric.buildActivity(BTLActivity.class).setup().get();
		print(activity);
		String country = System.getProperty("country");
		String btl = System.getProperty("btl");
		// If only one property is given, nothing is typed.
		if (country != null && btl != null) {
			type(activity, country, btl);
			settle();
			print(activity);
		}
	}

	/** Types the mark into the form and presses search. */
	static void type(BTLActivity activity, String country, String btl) {
		((EditText) activity.findViewById(R.id.country)).setText(country);
		((EditText) activity.findViewById(R.id.btl)).setText(btl);
		activity.findViewById(R.id.search).performClick();
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 100 ms of Robolectric's clock, which
		// delivers results posted from background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the queued lookups, which run one after another, end and deliver their results. */
	static void settle() throws InterruptedException {
		// Each round idles, so delivered results can queue further lookups, then waits for a
		// marker task that runs only after everything queued before it. A chain of lookups needs
		// one round per link. A wait that hits 20 seconds just ends its round.
		for (int i = 0; i < 4; i++) {
			idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
		}
		// A last idle delivers what the final round's lookups posted.
		idle();
	}

	private static void print(BTLActivity activity) {
		System.out.println("=== " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), null);
		Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("menu: " + menu.getItem(i).getTitle());
			}
		}
	}

	/** Prints each visible text, field and button; a list prints one line a row. */
	private static void print(View view, StringBuilder line) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under it prints.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		// EditText and Button are TextView subclasses, so they are tested before the plain
		// TextView case; an empty text view prints nothing.
		if (view instanceof EditText) {
			text = "field " + ((EditText) view).getHint() + ": " + ((EditText) view).getText();
		} else if (view instanceof Button) {
			text = "[" + ((Button) view).getText() + "]";
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			text = ((TextView) view).getText().toString();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each row of a RecyclerView gathers its texts into its own line, joined by " | "
				// and printed after a dash; other groups pass the caller's line through.
				if (view instanceof RecyclerView) {
					StringBuilder row = new StringBuilder();
					print(((ViewGroup) view).getChildAt(i), row);
					System.out.println("- " + row);
				} else {
					print(((ViewGroup) view).getChildAt(i), line);
				}
			}
		}
		// Inside a row the text is appended to the row's line; outside any row it prints on its
		// own line.
		if (text != null && line != null) {
			line.append(line.length() > 0 ? " | " : "").append(text);
		} else if (text != null) {
			System.out.println(text);
		}
	}
}
