/*
 * Fills RecyclerView rows from product_row for each MinimalProductDTO, showing brand, name, the
 * first producer and a picture loaded by Picasso. Tapping a row opens the product's web page,
 * selected by its did. The item list can be refilled in place or replaced through setItems.
 */
package eu.calnevex.android.getake.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import eu.calnevex.android.getake.R;
import eu.calnevex.foodguard.web.vo.dto.MinimalProductDTO;
import eu.calnevex.foodguard.web.vo.dto.company.BaseCompanyDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private List<MinimalProductDTO> items;
    final Context context;

    public ProductAdapter(final List<MinimalProductDTO> items, final Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_row, parent, false);

        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The row for this position is taken from the current list, so that list must not shrink
        // between getItemCount and binding.
        final MinimalProductDTO productDto = items.get(position);
        holder.getBrand().setText(productDto.getBrand());
        holder.getName().setText(productDto.getName());
        final Collection<BaseCompanyDTO> producer = productDto.getProducer();
        // Only the first producer's name is shown; without one the field is cleared, so a
        // recycled row does not keep another product's producer.
        if (producer != null && producer.size() > 0) {
            holder.getCompany().setText(producer.iterator().next().getName());
        } else {
            holder.getCompany().setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A did of "0" marks a product without a detail page, and tapping it shows a long
                // toast instead of opening the browser.
                if (productDto != null && !"0".equals(productDto.getDid())) {
                String url = "https://www.product-api.example/products/products/" + productDto.getDid();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
                } else {
                    Toast.makeText(context, "Zu diesem Produkt liegen uns noch keine weiteren Daten vor.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The picture URL is built from the picture's own did. Without a picture, a platform
        // placeholder drawable is set so the recycled view does not keep an old image.
        if (productDto.getProductPicture() != null && holder != null && holder.getImage() != null) {
            Picasso.get()
                    .load("https://static.product-api.example/api/media/picture/" + productDto.getProductPicture().getDid())
                    .into(holder.getImage());
        } else {
            holder.getImage().setImageResource(android.R.drawable.gallery_thumb);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Java picks an overload by the argument's static type, so this version runs only for non-List
     * collections. It copies the elements into the list the adapter already holds. Neither
     * overload notifies the RecyclerView of the change.
     */
    public void setItems(final Collection<MinimalProductDTO> items) {
        if (this.items == null) {
            this.items = new ArrayList<>(items);
        }
        else {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up in
     * the adapter.
     */
    public void setItems(final List<MinimalProductDTO> items) {
        this.items = items;
    }

}
