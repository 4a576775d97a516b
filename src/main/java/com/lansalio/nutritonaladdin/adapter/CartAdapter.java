/*
 * Binds the cart's Order rows, showing each line's image, name, unit, quantity and line price.
 * Plus and minus change that line's quantity in the order table. Every bind and every click
 * recomputes the cart total from the quantities read back from the database times the prices held
 * in the list, then writes it to the activity's total view. When minus takes a quantity below one,
 * the line leaves both the database and the list, and the empty or filled layout is shown to
 * match. After each minus, the "count" preference and the toolbar badge are set to the number of
 * lines.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Order;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    SharedPreferences user;
    /**
     * Activity-level views looked up on each bind and switched by minus when the cart becomes
     * empty or stays filled.
     */
    RelativeLayout emptyLayout;
    RelativeLayout fillLayout;
    private Context context;
    /**
     * The caller's list is held by reference, so removals made here also change it for the caller.
     */
    private ArrayList<Order> orders;

    public CartAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cart_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Order o = orders.get(position);

        // The context must be a MainActivity whose layout has these ids. This cast sits outside
        // the try, so any other context throws here.
        emptyLayout = ((MainActivity)context).findViewById(R.id.emptyLayout);
        fillLayout = ((MainActivity)context).findViewById(R.id.fillLayout);

        String fontPath = "CaviarDreams.ttf";
        // The font is loaded from assets again on every bind.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        holder.title.setTypeface(typeface);

        try {
            user = context.getSharedPreferences("user", Context.MODE_PRIVATE);

            // Null or empty images get the placeholder. cancelRequest stops a load started for a
            // recycled holder from later overwriting it.
            if (o.getImage() != null && !o.getImage().matches("")){
                // Only spaces are encoded; other characters pass through unchanged.
                String url = o.getImage().replace(" ", "%20");
                Picasso.get().load(url).resize(100, 100).error(R.drawable.no_image).into(holder.imageView);
            } else {
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.no_image);
            }
            holder.title.setText(String.valueOf(o.getName()));
            holder.unit.setText("( " + o.getUnit() + " )");
            holder.quantity.setText(o.getQuantity());
            // The line price is the unit price times the quantity: "12.5" and "3" show 37.5. A
            // non-numeric value throws, is caught below, and leaves the row partly bound.
            holder.price.setText(String.valueOf(Float.parseFloat(o.getPrice()) * Integer.parseInt(o.getQuantity())));

            final TextView total = ((MainActivity)context).findViewById(R.id.total);
            float totalPrice = 0;
            // The total is recomputed from the quantities stored in the database, which plus and
            // minus keep the list copies in step with.
            for (int i = 0; i < orders.size(); i++) {
                AppDatabase db = AppDatabase.getAppDatabase(context);
                // One database query runs per cart line. For example, lines of 2 × 10.0 and 1 ×
                // 5.5 give 25.5.
                totalPrice += Integer.parseInt(db.orderDAO().selectQuantity(orders.get(i).getProductId())) * Float.parseFloat(orders.get(i).getPrice());
            }
            total.setText(String.valueOf(totalPrice));

            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDatabase db = AppDatabase.getAppDatabase(context);
                    // The database quantity is the source of truth; the Order object in the list
                    // follows it, so that a rebound row shows the same quantity.
                    int value = Integer.parseInt(db.orderDAO().selectQuantity(o.getProductId())) + 1;
                    o.setQuantity(String.valueOf(value));
                    holder.quantity.setText(String.valueOf(value));
                    db.orderDAO().updateQuantity(o.getProductId(), String.valueOf(value));
                    // The line price uses the new quantity; an increment from 2 to 3 at 4.0 shows
                    // 12.0.
                    float linePrice = value * Float.parseFloat(o.getPrice());
                    holder.price.setText(String.valueOf(linePrice));
                    float totalPrice = 0;
                    for (int i = 0; i < orders.size(); i++) {
                        totalPrice += Integer.parseInt(db.orderDAO().selectQuantity(orders.get(i).getProductId())) * Float.parseFloat(orders.get(i).getPrice());
                    }
                    total.setText(String.valueOf(totalPrice));
                }
            });

            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDatabase db = AppDatabase.getAppDatabase(context);
                    // A null quantity means the product has no row. Then only the count refresh
                    // below runs.
                    String quantity = db.orderDAO().selectQuantity(o.getProductId());
                    if (quantity != null) {
                        int value = Integer.parseInt(quantity) - 1;
                        float linePrice;
                        float totalPrice = 0;
                        // A quantity of 1 becomes 0 here, so the row is deleted instead of being
                        // stored as zero.
                        if (value < 1) {
                            db.orderDAO().deleteDataByProductId(o.getProductId());
                            // The position is read once: after notifyItemRemoved it is NO_POSITION.
                            int removed = holder.getAdapterPosition();
                            orders.remove(removed);
                            notifyItemRemoved(removed);
                            // Rows after the removed one are rebound, and each rebind recomputes
                            // the total again.
                            notifyItemRangeChanged(removed, orders.size());
                            for (int i = 0; i < orders.size(); i++) {
                                totalPrice += Integer.parseInt(db.orderDAO().selectQuantity(orders.get(i).getProductId())) * Float.parseFloat(orders.get(i).getPrice());
                            }
                            total.setText(String.valueOf(totalPrice));
                        } else {
                            o.setQuantity(String.valueOf(value));
                            holder.quantity.setText(String.valueOf(value));
                            db.orderDAO().updateQuantity(o.getProductId(), String.valueOf(value));
                            linePrice = value * Float.parseFloat(o.getPrice());
                            holder.price.setText(String.valueOf(linePrice));
                            for (int i = 0; i < orders.size(); i++) {
                                totalPrice += Integer.parseInt(db.orderDAO().selectQuantity(orders.get(i).getProductId())) * Float.parseFloat(orders.get(i).getPrice());
                            }
                            total.setText(String.valueOf(totalPrice));
                        }
                        // The empty layout replaces the filled one only when the last line is
                        // gone.
                        if (orders.size() <= 0) {
                            fillLayout.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            fillLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The count is the number of distinct lines, not units: two lines of three
                    // units each store "2". It runs even when the quantity was null.
                    user.edit().putString("count", String.valueOf(orders.size())).apply();

                    TextView cartCounter = ((MainActivity)context).findViewById(R.id.cartCounter);
                    // As in the activity, a count of zero leaves the badge blank.
                    if (user.getString("count", "0").equals("0")) {
                        cartCounter.setText("");
                    } else {
                        cartCounter.setText(user.getString("count", ""));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure stops binding partway, and the row keeps whatever was already set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView quantity;
        TextView price;
        TextView unit;
        ImageView imageView;
        ImageView minus;
        ImageView plus;

        private ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            quantity = view.findViewById(R.id.quantity);
            price = view.findViewById(R.id.price);
            imageView = view.findViewById(R.id.image);
            minus = view.findViewById(R.id.cart_minus_img);
            plus = view.findViewById(R.id.cart_plus_img);
            unit = view.findViewById(R.id.unit);
        }
    }
}
