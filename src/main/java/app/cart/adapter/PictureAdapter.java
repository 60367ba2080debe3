/*
 * Shows a list of picture image ids as ViewPager pages, one per id. Each page inflates a picture
 * layout and starts a Picasso load, and the page view itself is the key object, which
 * isViewFromObject compares and destroyItem removes.
 */
package app.cart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.common.util.ImageLoader;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class PictureAdapter extends PagerAdapter {
    /**
     * getCount reads this list directly, so it must be set before the pager asks for a count.
     */
    List<String> pictures = null;

    public PictureAdapter(List<String> pictures) {
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The layout is inflated without a parent, so its root layout parameters are not applied.
        // It is then added to the container below.
        View v = inflater.inflate(R.layout.picture_li, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.itemImage);
        TextView placeholderText = (TextView) v.findViewById(R.id.item_placeholderText);

        if (pictures != null && pictures.size() > 0) {
            // While a load is pending or fails, a transparent drawable is shown and
            // PlaceholderTarget gets the placeholder text view.
            RequestCreator req = ImageLoader.loadCropped(pictures.get(position), 223, true);
            req.placeholder(R.color.transparent);
            req.error(R.color.transparent);
            req.into(imageView, new PlaceholderTarget(placeholderText));

        } else {
            imageView.setImageDrawable(null);
        }

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
