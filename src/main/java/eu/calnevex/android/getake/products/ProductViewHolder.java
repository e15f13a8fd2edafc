/*
 * Looks up the brand, name, company and image views of one row once, when the holder is made, so a
 * later bind reuses them instead of searching the row again.
 */
package eu.calnevex.android.getake.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.calnevex.android.getake.R;

/**
 * The views of one product row.
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    private final TextView brand;
    private final TextView name;
    private final TextView company;
    private final ImageView image;

    public ProductViewHolder(View itemView) {
        super(itemView);
        // findViewById gives null for any of these ids that the row layout lacks.
        brand = itemView.findViewById(R.id.brand);
        name = itemView.findViewById(R.id.name);
        company = itemView.findViewById(R.id.company);
        image = itemView.findViewById(R.id.image);
    }

    public TextView getBrand() {
        return brand;
    }

    public TextView getName() {
        return name;
    }

    public TextView getCompany() {
        return company;
    }

    public ImageView getImage() {
        return image;
    }
}
