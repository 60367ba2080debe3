/*
 * Shows promo codes in a RecyclerView. When built as editable, the user can add codes, remove one
 * by long press, open the edit screen and confirm the list. onCreate reads the codes and the
 * editable flag from the arguments. onViewCreated builds the confirm button, a toolbar edit button
 * and the adapter, and every later change to promoCodes is followed by adapter.setItems. Edit and
 * confirm go to a Listener taken from the hosting activity when it is a ComponentProvider.
 */
package app.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OnItemLongClickListener;
import app.analytics.Analytics;
import app.common.util.DialogFactory;
import app.order.adapter.StringListAdapter;
import app.order.component.ComponentProvider;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.misc.DialogAction;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PromoCodesListFragment extends BaseFragment implements OnItemLongClickListener, AddPromoCodeFragment.PromoCodeListener {

    public static final String PROMO_CODES_FRAGMENT = "PromoCodesListFragment";


    RecyclerView recyclerView;
    ImageView editButton;
    /**
     * Null when no codes were passed or after the last one is removed; applyPromoCode creates a
     * new list when needed.
     */
    private List<String> promoCodes;
    private boolean editable;
    private StringListAdapter adapter;


    /**
     * Passes this fragment as the PromoCodeListener, so the add-code screen can call
     * applyPromoCode back on it.
     */
    private void onEditClicked() {
        Listener listener = getListener();
        if (editable && listener != null) {
            listener.requestEdit(this);
        }
    }

    private void onConfirmClicked() {
        Listener listener = getListener();
        if (editable && listener != null) {
            // Hands over the live list itself, which may be null.
            listener.onPromoCodesChanged(promoCodes);
        }
    }

    /**
     * Looks only at the activity, not at a parent fragment. The provideProfile result is returned
     * as a Listener, so the provided type must implement it.
     */
    private Listener getListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ComponentProvider) {
            return ((ComponentProvider) activity).provideProfile();
        }
        return null;
    }

    public PromoCodesListFragment() {
    }

    public static PromoCodesListFragment newInstance(List<String> promoCodes, boolean editable) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_promo_codes);
        bundle.putBoolean("is_editable", editable);
        // A null list is not stored, so onCreate reads null back. Otherwise the codes are copied
        // into an ArrayList for the Bundle.
        if (promoCodes != null) {
            bundle.putStringArrayList("promo_codes", new ArrayList<>(promoCodes));
        }
        PromoCodesListFragment fragment = new PromoCodesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void configureToolbar(BaseActivity activity) {
        activity.setTitle(R.string.promo_codes_title);
        // The getParent check stops the same editButton from being added twice. configureToolbar
        // runs on view creation, after each added code and on back press, and adding a view that
        // already has a parent throws.
        if (editable && editButton.getParent() == null) {
            activity.addToolbarButton(editButton);
        }
    }

    @Override
    public void applyPromoCode(String code) {
        // Null or empty codes are ignored. Duplicates are appended as they come.
        if (TextUtils.isEmpty(code)) return;

        BaseActivity activity = Objects.requireNonNull(getErrorHandler());
        configureToolbar(activity);
        if (promoCodes == null) {
            promoCodes = new ArrayList<>();
        }
        promoCodes.add(code);
        adapter.setItems(promoCodes);
    }

    @Override
    public boolean handlesBackPress() {
        // Re-applies the title and edit button, then returns false so the back press goes on
        // normally.
        BaseActivity activity = getErrorHandler();
        configureToolbar(activity);
        return false;
    }

    @Override
    public void onItemLongClick(int itemPosition) {
        if (!editable) return;

        Context context = getContext();
        String promoCode = adapter.getItem(itemPosition);
        if (context == null || promoCode == null) {
            return;
        }
        List<DialogAction> actions = new ArrayList<>();
        // The action captures the code string, and List.remove(Object) drops only its first equal
        // occurrence. A list emptied this way becomes null, the same state as having no codes in
        // the arguments.
        actions.add(new DialogAction(context.getString(R.string.promo_code_remove_label), dialog -> {
            if (promoCodes == null || promoCodes.isEmpty()) {
                return;
            }
            promoCodes.remove(promoCode);
            if (promoCodes.isEmpty()) {
                promoCodes = null;
            }
            adapter.setItems(promoCodes);
        }));

        setDialog(DialogFactory.createChoiceDialog(actions, getContext()));
    }

    @Override
    protected String getLogTag() {
        return PROMO_CODES_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.promoCodes");
        Bundle args = getArguments();
        if (args != null) {
            promoCodes = args.getStringArrayList("promo_codes");
            editable = args.getBoolean("is_editable", false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = Objects.requireNonNull(getErrorHandler());
        Button button = view.findViewById(R.id.promo_codes_confirm_button);
        button.setOnClickListener(viewClick -> onConfirmClicked());
        // The confirm button is hidden on read-only lists.
        button.setVisibility(editable ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent so configureToolbar can attach it to the toolbar later.
        editButton = (ImageView) inflater.inflate(R.layout.common_ui_edit_button, null);
        editButton.setOnClickListener(viewClick -> onEditClicked());

        configureToolbar(activity);

        recyclerView = view.findViewById(R.id.promo_codes_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new StringListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // May pass null when there are no codes.
        adapter.setItems(promoCodes);
    }

    public interface Listener {
        void onPromoCodesChanged(List<String> promotionCodes);

        void requestEdit(AddPromoCodeFragment.PromoCodeListener listener);
    }
}
