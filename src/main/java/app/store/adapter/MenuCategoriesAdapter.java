package app.store.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import app.cart.adapter.MenuAdapter2;
import app.store.menu.presenter.StoreMenuPresenter;
import promo.filter.PromoFilterListener;

import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreBase;

import java.util.List;

/**
 * The menu categories grid: the promo pager row, then one cell per category.
 */
public class MenuCategoriesAdapter extends MenuAdapter2 {

    public MenuCategoriesAdapter(Context context, PromoFilterListener promoListener, StoreMenuPresenter listener) {
        super(context, promoListener, listener);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return createSpanSizeLookup();
    }

    public void setItems(List<MenuCategory> categories, List<PromoItem> promos, StoreBase menuLayout, Boolean menuStyle) {
        setData(categories, promos, menuLayout, menuStyle);
    }
}
