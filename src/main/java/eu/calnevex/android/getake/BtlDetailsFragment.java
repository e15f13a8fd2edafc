/*
 * Shows the details of one approval, identified by a country and a registration code, which it
 * loads over HTTP and draws into this fragment's view. onCreateView starts a lookup task. When
 * that task gets an approval, it fills the company card, reports to the host activity, and queues
 * two more tasks: one loads the product list and the other loads the warning flag. Task references
 * are kept in fields so view and fragment teardown can cancel them. A failure swaps the content
 * cards for a message card. The host activity must implement the nested listener interface, or
 * onAttach throws.
 */
package eu.calnevex.android.getake;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import eu.calnevex.android.getake.products.ProductAdapter;
import eu.calnevex.android.web.vo.ResourceDTO;
import eu.calnevex.android.web.vo.ResourcesDTO;
import eu.calnevex.eu.calnevex.util.StringUtils;
import eu.calnevex.foodguard.web.vo.dto.ApprovalDTO;
import eu.calnevex.foodguard.web.vo.dto.MinimalProductDTO;
import eu.calnevex.foodguard.web.vo.dto.WarningDTO;
import eu.calnevex.moshi.BigDecimalAdapter;
import eu.calnevex.moshi.DateJsonAdapter;
import eu.calnevex.moshi.LocaleAdapter;
import eu.calnevex.moshi.NutriScoreCalculatorServiceAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Collection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BtlDetailsFragment extends Fragment {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_COUNTRY = "country";
	private static final String ARG_BTL = "btl";
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Views hidden by ShowErrorRunnable when an error message replaces the content; a missing one
	 * is logged, not treated as an error.
	 */
	private static final int[] FIELDS = new int[]{R.id.mainInfoCard, R.id.productCard, android.R.id.empty};

	/**
	 * The task references are kept so onDestroyView and onDestroy can cancel them.
	 */
	private AsyncTask<View, Void, ApprovalDTO> getakeTask = null;
	private AsyncTask<ApprovalDTO, Void, Collection<MinimalProductDTO>> detailsTask = null;
	/**
	 * Set with detailsTask after a successful lookup, but only onDestroyView cancels it.
	 */
	private AsyncTask<ApprovalDTO, Void, WarningDTO> warningsTask = null;
	/**
	 * Assigned in onCreateOptionsMenu; the lookup's onPostExecute shows the item only when an
	 * address was found.
	 */
	private MenuItem mapMenuItem = null;
	/**
	 * Either "zip code with city, street with number" or null when either part is empty; used as
	 * the map query.
	 */
	private String locationString = null;

	/**
	 * Created with no items in onCreateView; the products task fills it.
	 */
	private ProductAdapter productAdapter;

	private String country;
	private String btl;
	private RecyclerView productsList = null;

	/**
	 * Set in onAttach and cleared in onDetach; the lookup task copies it when it is created.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param country Parameter 1.
	 * @param btl     Parameter 2.
	 * @return A new instance of fragment BtlDetailsFragment.
	 */
	public static BtlDetailsFragment newInstance(String country, String btl) {
		// Passing values through arguments rather than fields lets them survive the fragment being
		// recreated by the system.
		BtlDetailsFragment fragment = new BtlDetailsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COUNTRY, country);
		args.putString(ARG_BTL, btl);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Placeholder so onPause can always dismiss something; ReadGetakeTask.onPreExecute replaces it
	 * with the dialog it actually shows.
	 */
	private ProgressDialog pd;

	public BtlDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("GETAKE", "onCreate");
		if (getArguments() != null) {
			country = getArguments().getString(ARG_COUNTRY);
			btl = getArguments().getString(ARG_BTL);
			// For example, country "AT" and btl "12345" give the title "AT 12345".
			getActivity().setTitle(country + " " + btl);
		}

		pd = new ProgressDialog(getActivity());
		// Without this, onCreateOptionsMenu is never called, so the share and map items would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_btl_details, container, false);
		productsList = rootView.findViewById(R.id.productsList);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);

		productsList.setLayoutManager(llm);

		// Starts with a null list; setItems in the products task supplies the data later.
		productAdapter = new ProductAdapter(null, getContext());

		productsList.setAdapter(productAdapter);

		// Runs on every view creation, including a return from the back stack, so the data is
		// fetched again each time. The task gets the root view it will fill.
		getakeTask = new ReadGetakeTask(mListener).execute(rootView);

		return rootView;
	}

	private ShareActionProvider mShareActionProvider;

	/**
	 * Builds the warning runnable; it runs at once on the main thread and is otherwise posted to
	 * the activity's UI thread.
	 */
	protected void showWarning(boolean warningFound, Long did) {
		Runnable runnable = new ShowWarningRunnable(warningFound, did, getView());
		boolean onMainThread = Looper.getMainLooper().getThread() ==  Thread.currentThread();
		if(onMainThread) {
			runnable.run();
		} else {
			getActivity().runOnUiThread(runnable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Pops this fragment right away; returning true stops the event from reaching
				// super.
				getFragmentManager().popBackStackImmediate();
				return true;
			case R.id.action_new_product:
				enterNewProduct();
				break;
            case R.id.action_show_on_map:
                // Builds a geo URI that searches for the address, for example "geo:0,0?q=12345
                // Town, Main St 1".
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + this.locationString);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to the Maps app package instead of offering a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
		}

		// Cases that break, rather than return, still pass the item on to super.
		return super.onOptionsItemSelected(item);
	}

	public void enterNewProduct() {
		// Replaces this fragment in the container and records the step on the back stack. Back
		// then returns here, which recreates the view and repeats the lookup.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		NewProductFragment newProductFragment = NewProductFragment.newInstance(country, btl);
		transaction.replace(R.id.container, newProductFragment, "newProductFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the progress dialog from staying on screen after the fragment stops being in the
		// foreground.
		this.pd.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();


	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_product_detail, menu);

		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		// Kept in a field so the lookup result can later toggle the item's visibility.
		mapMenuItem = menu.findItem(R.id.action_show_on_map);

		// Get the provider and hold onto it to set/change the share intent.
		mShareActionProvider =
				(ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

		// Attach an intent to this ShareActionProvider.  You can update this at any time,
		// like when the user selects a new piece of data they might like to share.

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// The share text is fixed and does not depend on the loaded approval.
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Identitätskennzeichen");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "Identitätskennzeichen feststellen mit http://www.produktinfo.example/");
		mShareActionProvider.setShareIntent(sharingIntent);


	}

	private void setShareIntent(Intent shareIntent) {
		// The provider exists only after onCreateOptionsMenu has run, so calls made earlier do
		// nothing.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}


	public void onButtonPressed(Uri uri) {
		// Interactions are dropped while no activity is attached.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Undoes what onAttach and onCreate did: clears the listener, hides the up button and
		// restores the app title.
		mListener = null;
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().setTitle(R.string.app_name);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// Requires the host to implement the listener; the exception is rethrown with a
			// message naming the host.
			mListener = (OnFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The products and warning tasks fill this view, so they end with it; when the fragment
		// comes back from the back stack, onCreateView starts the lookup again.
		if(detailsTask != null) {
			detailsTask.cancel(true);
			detailsTask = null;
		}
		if(warningsTask != null) {
			warningsTask.cancel(true);
			warningsTask = null;
		}
		// Hides the activity progress indicator that the products task may have left visible.
		FragmentActivity activity = getActivity();
		if(activity instanceof BTLActivity) {
			((BTLActivity) activity).setProgressVisible(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FragmentActivity activity = getActivity();
		if(activity instanceof BTLActivity) {
			((BTLActivity) activity).setProgressVisible(false);
		}
		// The lookup task is cancelled only when the fragment itself is destroyed.
		if(getakeTask != null) {
			getakeTask.cancel(true);
			getakeTask = null;
		}
		if(detailsTask != null) {
			detailsTask.cancel(true);
			detailsTask = null;
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 * <p/>
	 * See the Android Training lesson <a href=
	 * "http://developer.android.com/training/basics/fragments/communicating.html"
	 * >Communicating with Other Fragments</a> for more information.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);

		/**
		 * Called only when the approval's company has a non-empty homepage.
		 */
		void updateHomepage(String homepage);

		/**
		 * Also receives null when the lookup failed, before the error card is shown.
		 */
		void onBtlLoaded(ApprovalDTO approval);
	}

	/**
	 * Fetches the approval for country and btl in the background. It also listens for the progress
	 * dialog being cancelled so it can stop itself.
	 */
	private class ReadGetakeTask extends AsyncTask<View, Void, ApprovalDTO> implements DialogInterface.OnCancelListener {

		/**
		 * The final URL is this base plus country, a space, btl and a slash; OkHttp
		 * percent-encodes the space in the path.
		 */
		private final String BASE_URL_COMPANY = "https://www.produktinfo.example/api/approval/byRegistrationName/";
		private final OkHttpClient client = new OkHttpClient();
		private final Moshi moshi = new Moshi.Builder().add(new DateJsonAdapter()).build();
		private final Type responseType = Types.newParameterizedType(ResourceDTO.class, ApprovalDTO.class);
		/**
		 * Parses a ResourceDTO wrapper whose data field holds a single ApprovalDTO.
		 */
		private final JsonAdapter<ResourceDTO<ApprovalDTO>> approvalDtoAdapter = moshi.adapter(responseType);
		private final OnFragmentInteractionListener fragmentInteractionListener;
		/**
		 * Set in doInBackground from the executed argument; onPostExecute and onCancel use it to
		 * find the views to fill.
		 */
		private View view = null;
		private String errorText = null;

		@Override
		public void onCancel(DialogInterface dialog) {
			// Stops the task so onPostExecute is skipped, then shows the cancel message in place
			// of the content.
			cancel(true);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showError("Sie haben das Laden der Daten abgebrochen. Eine Internetverbindung ist notwendig, um die gesuchten Informationen anzuzeigen.", view);
				}
			});
		}

		public ReadGetakeTask(OnFragmentInteractionListener fragmentInteractionListener) {
			this.fragmentInteractionListener = fragmentInteractionListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows an indeterminate, cancelable dialog with this task as the cancel listener, so
			// dismissing it by Back cancels the lookup.
			pd = ProgressDialog.show(getActivity(), "Lade...", "Lade Daten zum Unternehmen", true, true, this);
		}

		public ApprovalDTO readGetake() {

			// For example, country "AT" and btl "12345" give ".../byRegistrationName/AT 12345/".
			String complete_url = BASE_URL_COMPANY + country + " " + btl + "/";
			Request request = new Request.Builder().header("User-Agent", "Getake 2.0.0 (33)").url(complete_url).build();
			try (Response response = client.newCall(request).execute()) {
				// A non-2xx status becomes an IOException, which the outer catch logs, and the
				// method returns null.
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				String responseBody = response.body().source().readString(Charset.defaultCharset());
				try {
					// A parse failure logs the raw body and falls through to the null return.
					ResourceDTO<ApprovalDTO> resources = approvalDtoAdapter.fromJson(responseBody);
					if (resources != null) {
						return resources.getData();
					}
				} catch (Exception e) {
					Log.e("LW", responseBody);
				}
			} catch (final SocketTimeoutException e) {
				Log.e("LW", "Socket timeout in getWarnings", e);
			} catch (IOException e) {
				Log.e("LW", "Error in getWarnings", e);
			}
			// Null covers every failure: an HTTP error, a timeout, an I/O or parse error, or an
			// empty parse result.
			return null;

		}

		@Override
		protected ApprovalDTO doInBackground(View... views) {
			// Stores the root view for onPostExecute; the blocking network call below runs off the
			// main thread.
			view = views[0];
			Log.d("GETAKE", "Trying to fetch data for " + country + " -- " + btl);
			return readGetake();
		}

		@Override
		protected void onPostExecute(ApprovalDTO result) {

			Log.d("GETAKE", "postExecute ");
			super.onPostExecute(result);

			// Cleared first so the map item stays hidden unless this result supplies a full
			// address.
			locationString = null;

			if (!isCancelled()) {
				// The listener hears about the result even when it is null.
				fragmentInteractionListener.onBtlLoaded(result);

                boolean productsFound = true;

				// No approval means the error card is shown and neither follow-up task is started.
				if (result == null) {
					if (errorText != null) {
                        showError(errorText, this.view);
                    } else {
                        showError(R.string.noProducts, this.view);
                    }
					productsFound = false;
				} else {

					TextView companyName = view.findViewById(R.id.name);
					// Fields go through Html.fromHtml, so markup in the server data is rendered
					// rather than shown literally.
					companyName.setText(Html.fromHtml(result.getName()));

					TextView companyCity = view.findViewById(R.id.city);
					companyCity.setText(Html.fromHtml(result.getZipCodeWithCity()));

					TextView companyStreet = view.findViewById(R.id.street);
					companyStreet.setText(Html.fromHtml(result.getStreetWithNumber()));

					// For example, "12345 Town" and "Main St 1" give "12345 Town, Main St 1"; an
					// empty street gives null instead.
					if (StringUtils.isEmpty(result.getZipCodeWithCity()) || StringUtils.isEmpty(result.getStreetWithNumber())) {
						locationString = null;
					} else {
                        locationString = result.getZipCodeWithCity() + ", " + result.getStreetWithNumber();
                    }

					Button homepageButton = view.findViewById(R.id.btn_gotoHomepage);
					// Hidden by default and shown only when the company has a homepage, which is
					// then passed to the listener.
					homepageButton.setVisibility(View.GONE);
                    if (result.getCompany() != null && !StringUtils.isEmpty(result.getCompany().getHomepage())) {
                        homepageButton.setVisibility(View.VISIBLE);
                        this.fragmentInteractionListener.updateHomepage(result.getCompany().getHomepage());
                    }
                }
				Log.d("GETAKE", "dismiss PD!");
				pd.dismiss();

				if (productsFound) {
					// execute() queues both tasks on AsyncTask's default serial executor, so the
					// warnings request starts after the products task finishes.
					detailsTask = new ReadGetakeProductsTask().execute(result);
                    warningsTask = new ReadGetakeWarningsTask().execute(result);
                }
                // The map action is offered only when a full address was built above.
                mapMenuItem.setVisible(locationString != null);

			}
		}
	}


	/**
	 * Asks the warning service about an approval and keeps only the first warning returned, or
	 * null if there is none.
	 */
	private class ReadGetakeWarningsTask extends AsyncTask<ApprovalDTO, Void, WarningDTO> {

        String BASE_URL_WARNINGS = "https://www.produktinfo.example/api/warning/approval/";
        private final OkHttpClient client = new OkHttpClient();
        /**
         * Registers more JSON adapters than the other two tasks use.
         */
        private final Moshi moshi = new Moshi.Builder()
                .add(new DateJsonAdapter())
                .add(new LocaleAdapter())
                .add(new BigDecimalAdapter())
                .add(new NutriScoreCalculatorServiceAdapter())
                .build();

        private final Type responseType = Types.newParameterizedType(ResourcesDTO.class, WarningDTO.class);
        private final JsonAdapter<ResourcesDTO<WarningDTO>> warningResponseAdapter = moshi.adapter(responseType);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public WarningDTO findWarnings(ApprovalDTO approval) {

            // For example, did 42 gives ".../warning/approval/42/"; a null approval requests the
            // bare base URL.
            String complete_url = approval != null ? BASE_URL_WARNINGS + approval.getDid() + "/" : BASE_URL_WARNINGS;

            Request request = new Request.Builder()
                    .header("User-Agent", "Getake 2.0.0 (33)")
                    .url(complete_url)
                    .build();

            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                String responseBody = response.body().source().readString(Charset.defaultCharset());
                try {
                    ResourcesDTO<WarningDTO> resources = warningResponseAdapter.fromJson(responseBody);
                    // An empty list gives null. A null list throws inside this try and is logged
                    // like a parse failure.
                    if (resources != null && resources.getData().size() > 0) {
                        return resources.getData().get(0);
                    }
                } catch (Exception e) {
                    Log.e("LW", responseBody);
                }
            } catch (final SocketTimeoutException e) {
                Log.e("LW", "Socket timeout in getWarnings", e);
            } catch (IOException e) {
                Log.e("LW", "Error in getWarnings", e);
            }

            return null;

        }

        @Override
        protected WarningDTO doInBackground(ApprovalDTO... approvals) {
            // With no approval passed in, no request is made and no warning is shown.
            if (approvals == null || approvals.length <= 0) {
                return null;
            }

			return findWarnings(approvals[0]);

        }

        @Override
        protected void onPostExecute(WarningDTO result) {

            Log.d("GETAKE", "postExecute ");
            super.onPostExecute(result);

			if (!isCancelled()) {
				// Passes did 0 when there is no warning; the group is hidden then, so the link is
				// never used.
				BtlDetailsFragment.this.showWarning(result != null, result != null ? result.getDid() : 0L);
			}
        }

    }

	/**
	 * Replaces the content with a message: hides every view in FIELDS, puts the text into noData
	 * and shows noDataCard.
	 */
	public class ShowErrorRunnable implements Runnable {
		private final View rootView;
		private final String errorText;

		public ShowErrorRunnable(String errorText, View rootView) {
			this.rootView = rootView;
			this.errorText = errorText;
		}

		@Override
		public void run() {
			for (int field : FIELDS) {
				View view = rootView.findViewById(field);
				if (view != null) {
					view.setVisibility(View.GONE);
				} else {
					Log.w("Getake", "Field " + getResources().getResourceEntryName(field) + " not found");
				}
			}
			TextView noDataText = rootView.findViewById(R.id.noData);
			// If the layout has no noData view, the content is hidden and no message appears.
			if (noDataText != null) {
				noDataText.setText(errorText);
				rootView.findViewById(R.id.noDataCard).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Shows or hides the warning group, and wires its link to open the warning page for did.
	 */
	public class ShowWarningRunnable implements Runnable {
		private final View rootView;
		private final boolean show;
		private final Long did;

		public ShowWarningRunnable(boolean show, Long did, View rootView) {
			this.rootView = rootView;
			this.show = show;
			this.did = did;
		}

		@Override
		public void run() {
			ViewGroup warningGroup = rootView.findViewById(R.id.warningGroup);
			warningGroup.setVisibility(show ? View.VISIBLE : View.GONE);
			TextView linkToWarning = warningGroup.findViewById(R.id.linkToWarning);
			// The click listener is attached even when the group is hidden.
			linkToWarning.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					// For example, did 42 opens ".../products/warnings/42".
					browserIntent.setData(Uri.parse("http://de.produktinfo.example/products/warnings/" + did));
					startActivity(browserIntent);
				}
			});
		}
	}

	public void showError(int resourceId, View view) {
		// Resolves the string resource, then uses the text overload.
		showError(getText(resourceId).toString(), view);
	}

	public void showError(String errorText, View view) {
		Runnable runnable = new ShowErrorRunnable(errorText, view);
		// Runs directly on the main thread; from any other thread it is posted through the
		// activity.
		boolean onMainThread = Looper.getMainLooper().getThread() ==  Thread.currentThread();
		if(onMainThread) {
			runnable.run();
		} else {
			getActivity().runOnUiThread(runnable);
		}
	}

	/**
	 * Loads the products registered under the approval's did and shows them in the list, or shows
	 * the empty view.
	 */
	private class ReadGetakeProductsTask extends AsyncTask<ApprovalDTO, Void, Collection<MinimalProductDTO>> {

		private final String BASE_URL_PRODUCTS_BY_APPROVAL_ID = "https://www.produktinfo.example/api/product/approval/";
		private final OkHttpClient client;
		private final Moshi moshi;
		private final Type responseType;
        private final JsonAdapter<ResourcesDTO<MinimalProductDTO>> productResponseAdapter;
		private String errorText;

		private Collection<MinimalProductDTO> newValues = null;

		{
			client = new OkHttpClient();
			moshi = new Moshi.Builder().add(new DateJsonAdapter()).build();
			responseType = Types.newParameterizedType(ResourcesDTO.class, MinimalProductDTO.class);
			productResponseAdapter = moshi.adapter(responseType);
		}

		private ReadGetakeProductsTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the activity progress indicator, which onPostExecute or onDestroyView hides
			// again.
			FragmentActivity activity = getActivity();
			if(activity instanceof BTLActivity) {
				((BTLActivity) activity).setProgressVisible(true);
			}

		}

		public Collection<MinimalProductDTO> readGetakeDetails(ApprovalDTO approvalDTO) {

			// Expects a non-null approval; the lookup starts this task only after a non-null
			// result. For example, did 42 gives ".../product/approval/42/".
			String complete_url = BASE_URL_PRODUCTS_BY_APPROVAL_ID + approvalDTO.getDid() + "/";

			Request request = new Request.Builder()
					.header("User-Agent", "Getake 2.0.0 (33)")
					.url(complete_url)
					.build();

			try (Response response = client.newCall(request).execute()) {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				String responseBody = response.body().source().readString(Charset.defaultCharset());
				try {
					ResourcesDTO<MinimalProductDTO> resources = productResponseAdapter.fromJson(responseBody);
					if (resources != null) {
						// A null data list returns null, which onPostExecute treats as no
						// products.
						return resources.getData();
					}
				} catch (Exception e) {
					Log.e("LW", responseBody);
				}
			} catch (final SocketTimeoutException e) {
				Log.e("LW", "Socket timeout in getWarnings", e);
			} catch (IOException e) {
				Log.e("LW", "Error in getWarnings", e);
			}
			return null;

		}

		@Override
		protected Collection<MinimalProductDTO> doInBackground(ApprovalDTO... approvalDTO) {

			// Skips the request if the task was cancelled before it started.
			if (!isCancelled()) {
				return readGetakeDetails(approvalDTO[0]);
			}
			return null;


		}

		@Override
		protected void onPostExecute(Collection<MinimalProductDTO> result) {

			super.onPostExecute(result);


			if (!isCancelled() && result != null) {
				// Hides the empty view and hands the results to the adapter. The refresh is posted
				// to the main looper, so it runs after the current message.
				getActivity().findViewById(R.id.empty).setVisibility(View.GONE);

				productAdapter.setItems(result);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						productAdapter.notifyDataSetChanged();
					}
				});

			}

			// A failed or empty result shows the empty view.
			if (result == null || result.size() == 0) {
				getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}
			// The progress indicator is hidden whatever the outcome.
			FragmentActivity activity = getActivity();
			if(activity instanceof BTLActivity) {
				((BTLActivity) activity).setProgressVisible(false);
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// By this point getView() returns the view from onCreateView, so the ad view can be looked
		// up.
		AdView mAdView = getView().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}


}
