package eu.calnevex.android.getake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the app, each started from BTLActivity as a user would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BTLActivityTest {

	private BTLActivity activity;

	@Before
	public void start() {
		// Android starts the providers that the manifest declares; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(PicassoProvider.class);
		activity = Robolectric.buildActivity(BTLActivity.class).setup().get();
	}

	@Test
	public void startShowsTheForm() {
		assertEquals("Getake", activity.getTitle().toString());
		assertTrue(shown(R.id.country) && shown(R.id.btl) && shown(R.id.search));
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}
}
