/*
 * Shows a heading built from the country and btl arguments, an EAN field and a result list. Each
 * press of the search button hands the typed EAN to a ProductRepository, which was built with a
 * single-thread executor and a main-looper handler. The repository reports back through result,
 * which rebuilds the adapter's items and switches the no-result label on or off.
 */
package eu.calnevex.android.getake;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.calnevex.android.getake.bg.ProductRepository;
import eu.calnevex.android.getake.products.ProductAdapter;
import eu.calnevex.foodguard.web.vo.dto.MinimalProductDTO;
import eu.calnevex.foodguard.web.vo.dto.ProductDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Looks up the products of an EAN for the approval given by country and btl, and lists them.
 */
public class NewProductFragment extends Fragment implements ProductRepository.ProductResultCallback {

	/**
	 * newInstance writes these keys and onCreateView reads them, so both must use the same
	 * constants.
	 */
	private static final String ARG_COUNTRY = "country";
	private static final String ARG_BTL = "btl";

	/**
	 * Created with no items in onCreateView, and result later replaces its items.
	 */
	private ProductAdapter productAdapter;

	public static NewProductFragment newInstance(String country, String btl) {
		NewProductFragment fragment = new NewProductFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COUNTRY, country);
		args.putString(ARG_BTL, btl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_product, container, false);
		((TextView) rootView.findViewById(R.id.heading)).setText(getString(R.string.newProductFor,
				getArguments().getString(ARG_COUNTRY), getArguments().getString(ARG_BTL)));

		RecyclerView productsList = rootView.findViewById(R.id.products);
		productsList.setLayoutManager(new LinearLayoutManager(getContext()));
		productAdapter = new ProductAdapter(null, getContext());
		productsList.setAdapter(productAdapter);

		// Each time the view is created, a new repository is made with its own single-thread
		// executor.
		ProductRepository repository = new ProductRepository(Executors.newSingleThreadExecutor(),
				new Handler(Looper.getMainLooper()), this);
		EditText ean = rootView.findViewById(R.id.ean);
		rootView.findViewById(R.id.searchEan).setOnClickListener(view -> repository.findByEan(ean.getText().toString()));
		return rootView;
	}

	@Override
	public void result(List<ProductDTO> products) {
		// The user may have left the screen before the lookup ended.
		if (getView() == null) {
			return;
		}
		// Only a null list shows the no-result label; an empty list leaves the label hidden and
		// shows an empty list.
		getView().findViewById(R.id.noResult).setVisibility(products == null ? View.VISIBLE : View.GONE);
		// In Java a List<ProductDTO> is not a List<MinimalProductDTO>, so the products are copied
		// into a list of the base type.
		List<MinimalProductDTO> items = new ArrayList<>();
		if (products != null) {
			items.addAll(products);
		}
		productAdapter.setItems(items);
		productAdapter.notifyDataSetChanged();
	}
}
