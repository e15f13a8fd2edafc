/*
 * Drives BTLActivity under Robolectric through its real views and menu, and checks what the screen
 * shows and which intents it starts. Most tests type a mark with Launch.type and wait with
 * Launch.settle, which idles the main looper and drains the serial AsyncTask executor, so the
 * lookups have delivered before the asserts. Helpers find views by id on the activity, so they see
 * whatever fragment the container holds when they are called.
 */
package eu.calnevex.android.getake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static eu.calnevex.android.getake.Launch.idle;
import static eu.calnevex.android.getake.Launch.settle;
import static eu.calnevex.android.getake.Launch.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, each case started from BTLActivity as a user would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BTLActivityTest {

	private BTLActivity activity;

	@Before
	public void start() {
		// Android starts the providers that the manifest declares; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(PicassoProvider.class);
		// setup runs create, start and resume, so the form is on screen when each test begins.
		activity = Robolectric.buildActivity(BTLActivity.class).setup().get();
	}

	@Test
	public void startShowsTheForm() {
		assertEquals("Getake", activity.getTitle().toString());
		assertTrue(shown(R.id.country) && shown(R.id.btl) && shown(R.id.search));
	}

	@Test
	public void lookupShowsTheCompanyWithHomepageAndMap() throws Exception {
		search("DE", "12345");
		assertTrue(container() instanceof BtlDetailsFragment);
		assertEquals("DE 12345", activity.getTitle().toString());
		assertTrue(upArrow());
		assertEquals("Muster Molkerei GmbH", text(R.id.name));
		assertEquals("80331 München", text(R.id.city));
		assertEquals("Marienplatz 1", text(R.id.street));
		assertTrue(shown(R.id.btn_gotoHomepage) && menuItemShown(R.id.action_show_on_map));

		// Reaches BTLActivity.gotoHomepage, which opens the homepage that the fragment passed to
		// updateHomepage.
		activity.findViewById(R.id.btn_gotoHomepage).performClick();
		assertEquals("https://www.muster-molkerei.example/", started().getDataString());

		shadowOf(activity).clickMenuItem(R.id.action_show_on_map);
		Intent map = started();
		// The query is the zip code with city, then a comma and a space, then the street with
		// number, after a fixed 0,0 position.
		assertEquals("geo:0,0?q=80331 München, Marienplatz 1", map.getDataString());
		// The intent is bound to one package, so only that app can take it.
		assertEquals("com.google.android.apps.maps", map.getPackage());
	}

	@Test
	public void approvalWithoutStreetHomepageProductsOrWarningShowsNoneOfThem() throws Exception {
		search("AT", "678");
		assertEquals("Bergkäse KG", text(R.id.name));
		assertFalse(shown(R.id.btn_gotoHomepage) || menuItemShown(R.id.action_show_on_map));
		// getChildCount counts laid-out rows, so zero means no row is on screen.
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.productsList)).getChildCount());
		assertTrue(shown(R.id.empty));
		assertFalse(shown(R.id.warningGroup));
	}

	@Test
	public void unknownMarkOrEmptyFieldShowsNoData() throws Exception {
		// An unknown mark and an empty btl end the same way: the no-data card with the noProducts
		// text, and neither the info card nor the product card.
		for (String btl : new String[]{"99999", ""}) {
			search("DE", btl);
			assertTrue(shown(R.id.noDataCard));
			assertEquals(activity.getString(R.string.noProducts), text(R.id.noData));
			assertFalse(shown(R.id.mainInfoCard) || shown(R.id.productCard));
			// Back pops the details fragment, so the next pass starts from the form.
			activity.onBackPressed();
			idle();
		}
	}

	@Test
	public void cancellingTheProgressDialogShowsTheCancelText() throws Exception {
		// type without settle leaves the lookup pending, so the progress dialog is still up when
		// it is cancelled.
		type(activity, "DE", "12345");
		idle();
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertTrue(shown(R.id.noDataCard) && !shown(R.id.mainInfoCard));
		assertTrue(text(R.id.noData).startsWith("Sie haben das Laden der Daten abgebrochen."));
	}

	@Test
	public void productsAreListedWithPictureOrPlaceholder() throws Exception {
		search("DE", "12345");
		RecyclerView list = activity.findViewById(R.id.productsList);
		// Three products: two with a picture, then one without.
		assertEquals(3, list.getChildCount());
		assertFalse(shown(R.id.empty));
		assertEquals("Muster", rowText(list, 0, R.id.brand));
		assertEquals("Vollmilch 3,5 %", rowText(list, 0, R.id.name));
		assertEquals("Muster Molkerei GmbH", rowText(list, 1, R.id.company));
		// Pictures load asynchronously through Picasso, so the test polls until both drawables are
		// set before it reads pixels.
		waitFor(() -> image(list, 0).getDrawable() != null && image(list, 1).getDrawable() != null);
		assertEquals(Color.rgb(46, 125, 50), pixel(list, 0));
		assertEquals(Color.rgb(21, 101, 192), pixel(list, 1));
		// getCreatedFromResId shows that the third row got the gallery_thumb placeholder.
		assertEquals(android.R.drawable.gallery_thumb,
				shadowOf(image(list, 2).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAProductOpensItsPageOrToastsForDidZero() throws Exception {
		search("DE", "12345");
		RecyclerView list = activity.findViewById(R.id.productsList);
		// The page path ends in the product's did.
		list.getChildAt(0).performClick();
		assertEquals("https://www.product-api.example/products/products/10", started().getDataString());
		// Row 2 has did zero: no activity starts, and a toast appears instead.
		list.getChildAt(2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Zu diesem Produkt liegen uns noch keine weiteren Daten vor.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void warningLinksToItsPage() throws Exception {
		search("DE", "12345");
		assertTrue(shown(R.id.warningGroup));
		activity.findViewById(R.id.linkToWarning).performClick();
		assertEquals("http://de.produktinfo.example/products/warnings/42", started().getDataString());
	}

	@Test
	public void shareSendsTheFixedText() throws Exception {
		// Registers one fake target for text/plain sends, so the share item's sub menu has exactly
		// one entry to pick.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "mail.example";
		target.activityInfo.name = "mail.example.Send";
		target.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target);
		search("DE", "12345");
		Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
		menu.performIdentifierAction(R.id.menu_item_share, 0);
		idle();
		SubMenu targets = menu.findItem(R.id.menu_item_share).getSubMenu();
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent shared = started();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("text/plain", shared.getType());
		assertEquals("Identitätskennzeichen", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Identitätskennzeichen feststellen mit http://www.produktinfo.example/",
				shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newProductListsTheProductsOfAnEanOrSaysThereAreNone() throws Exception {
		search("DE", "12345");
		shadowOf(activity).clickMenuItem(R.id.action_new_product);
		idle();
		assertTrue(container() instanceof NewProductFragment);
		assertEquals("Neues Produkt für DE 12345", text(R.id.heading));
		// This EAN finds nothing, so result gets null and shows noResult.
		findEan("4000000000000");
		waitFor(() -> shown(R.id.noResult));
		// Product lookups run on the fragment's own executor, not the serial AsyncTask one, so
		// settle does not cover them and waitFor polls instead.
		findEan("4001234567890");
		RecyclerView list = activity.findViewById(R.id.products);
		waitFor(() -> list.getChildCount() == 2);
		assertFalse(shown(R.id.noResult));
		assertEquals("Vollmilch 3,5 %", rowText(list, 0, R.id.name));
		assertEquals("Frische Vollmilch", rowText(list, 1, R.id.name));
		// A product with no producer, bound to a row that showed one, shows none.
		findEan("4001234567111");
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Buttermilch", rowText(list, 0, R.id.name));
		assertEquals("", rowText(list, 0, R.id.company));
	}

	@Test
	public void leavingWhileProductsAndWarningLoadAndComingBackLoadsThemAgain() throws Exception {
		for (boolean newProduct : new boolean[]{true, false}) {
			// The approval queues behind the first hold, the products and warning behind the second,
			// until the user has left.
			Semaphore hold = new Semaphore(0);
			// This first task blocks the serial executor, so the approval lookup typed next queues
			// behind it.
			AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
			type(activity, "DE", "12345");
			idle();
			CountDownLatch approvalLoaded = new CountDownLatch(1);
			// Runs right after the approval lookup, signals it, then blocks, so the product and
			// warning loads queued later wait behind it.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				approvalLoaded.countDown();
				hold.acquireUninterruptibly();
			});
			hold.release();
			approvalLoaded.await(20, TimeUnit.SECONDS);
			// Delivers the approval to the main thread, which queues the product and warning loads
			// behind the second hold.
			idle();
			if (newProduct) {
				shadowOf(activity).clickMenuItem(R.id.action_new_product);
			} else {
				activity.onBackPressed();
			}
			idle();
			// The product and warning loads can run only now, after their screen is gone.
			hold.release();
			settle();
			assertFalse(shown(R.id.progress));
			if (newProduct) {
				// Back returns to the details fragment, whose rebuilt view loads the products and
				// warning again.
				activity.onBackPressed();
				settle();
				assertEquals(3, ((RecyclerView) activity.findViewById(R.id.productsList)).getChildCount());
				assertTrue(shown(R.id.warningGroup));
				activity.onBackPressed();
				idle();
			}
		}
	}

	@Test
	public void upOrBackReturnsToTheForm() throws Exception {
		for (boolean up : new boolean[]{true, false}) {
			search("DE", "12345");
			if (up) {
				// android.R.id.home is the up arrow's menu item.
				shadowOf(activity).clickMenuItem(android.R.id.home);
			} else {
				activity.onBackPressed();
			}
			idle();
			// Either way the fragment is popped: the container is empty, the title and up arrow
			// are reset, and the back-stack listener shows the form again.
			assertNull(container());
			assertEquals("Getake", activity.getTitle().toString());
			assertFalse(upArrow() || shown(R.id.progress));
			assertTrue(shown(R.id.form));
		}
	}

	private void findEan(String ean) {
		((EditText) activity.findViewById(R.id.ean)).setText(ean);
		activity.findViewById(R.id.searchEan).performClick();
	}

	private void search(String country, String btl) throws Exception {
		type(activity, country, btl);
		settle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time; the
		// final assert fails if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private Fragment container() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private Intent started() {
		// Each call takes the next started intent off Robolectric's queue, so calls consume
		// intents in order and give null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private boolean shown(int id) {
		// isShown is true only if the view and all its ancestors are visible, so a view in a
		// hidden card counts as not shown.
		return activity.findViewById(id).isShown();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static ImageView image(RecyclerView list, int row) {
		return list.getChildAt(row).findViewById(R.id.image);
	}

	private static int pixel(RecyclerView list, int row) {
		// Reads the top-left pixel, which tells the two served pictures apart by colour.
		return ((BitmapDrawable) image(list, row).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private boolean upArrow() {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	private boolean menuItemShown(int id) {
		// findItem gives null for an id that is not in the menu.
		return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id).isVisible();
	}
}
