/*
 * Feeds promo banners to a ViewPager that appears to loop without end, by reporting a huge count
 * and folding each position back onto the promo list with a modulo. Each page inflates a banner
 * layout, loads its image or a placeholder drawable, and passes taps to the PromoClickListener
 * with that page's promo. The page view is the key object used to match and remove pages.
 */
package app.cart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.common.util.ImageLoader;
import app.customer.client.core.promo.list.PromoClickListener;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class PromoAdapter extends PagerAdapter {
    private List<PromoItem> promos;
    private final PromoClickListener listener;

    /**
     * The list is used as given. An empty or null list gives zero pages.
     */
    PromoAdapter(List<PromoItem> promos, PromoClickListener listener) {
        this.promos = promos;
        this.listener = listener;
    }

    // Practically endless paging; positions wrap around the promo list.
    @Override
    public int getCount() {
        return promos == null || promos.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position onto the list. For example, with 3 promos position 7 gives 7 % 3 = 1,
        // the second promo. This can't divide by zero, because getCount returns 0 for an empty
        // list.
        final PromoItem promo = promos.get(position % promos.size());

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View v = inflater.inflate(R.layout.store_li_promo, container, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.category_Image);

        // The lambda keeps this page's promo, so each tap reports the banner that was tapped.
        v.setOnClickListener(v1 -> listener.onPromoClick(promo));

        if (promo.imageDto != null && promo.imageDto.imageId != null) {
            RequestCreator req = ImageLoader.loadCroppedNoDensity(promo.imageDto.imageId, 300, true);
            req.placeholder(R.drawable.promo_placeholder);
            req.error(R.drawable.promo_placeholder);
            req.into(imageView);

        } else {
            // Banners without an image id still load the placeholder through Picasso, so every
            // page goes through the same loader.
            ImageLoader.getPicasso().load(R.drawable.promo_placeholder).into(imageView);
        }

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
