/*
 * Hosts the lookup flow. The search button puts a BtlDetailsFragment for the typed country and btl
 * into the container and pushes it on the back stack. A back-stack listener hides the form while
 * any entry is on the stack. The fragment reports back through its listener interface, and only
 * updateHomepage keeps anything: the homepage that gotoHomepage later opens.
 */
package eu.calnevex.android.getake;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import eu.calnevex.foodguard.web.vo.dto.ApprovalDTO;

/**
 * The start screen: a form for the identity mark (country and btl). A search shows the approval in
 * a BtlDetailsFragment in R.id.container; back or up returns to the form.
 */
public class BTLActivity extends AppCompatActivity implements BtlDetailsFragment.OnFragmentInteractionListener {

	/**
	 * Stays null until updateHomepage has been called.
	 */
	private String homepage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btl);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final View form = findViewById(R.id.form);
		// The form shows only while no fragment is on the back stack.
		fragmentManager.addOnBackStackChangedListener(() ->
				form.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));

		// The fields are read at click time, so an empty field is passed on as an empty string,
		// and each search adds one more back-stack entry.
		findViewById(R.id.search).setOnClickListener(view -> {
			String country = ((EditText) findViewById(R.id.country)).getText().toString();
			String btl = ((EditText) findViewById(R.id.btl)).getText().toString();
			fragmentManager.beginTransaction()
					.replace(R.id.container, BtlDetailsFragment.newInstance(country, btl))
					.addToBackStack(null)
					.commit();
		});
	}

	public void setProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden indicator takes no layout space.
		findViewById(R.id.progress).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by the homepage button of the details layout; opens the homepage that the fragment
	 * handed on through updateHomepage.
	 */
	public void gotoHomepage(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homepage)));
	}

	@Override
	public void updateHomepage(String homepage) {
		this.homepage = homepage;
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	public void onBtlLoaded(ApprovalDTO approval) {
	}
}
