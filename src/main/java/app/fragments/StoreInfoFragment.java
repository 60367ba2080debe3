/*
 * Shows a store's details: name, initial placeholder, rating, logo, contact rows, address,
 * description and loyalty points, all fed by a store stream from the parent fragment. onViewReady
 * looks up the views and wires the address and phone tap handlers. onViewCreated builds the
 * loading/content/error/empty state controller and subscribes to the parent's observeStore. Each
 * emitted store is kept in the store field and rendered by bindStore on the main thread, which
 * ends by switching to the content state; a stream error puts its message in the error view
 * instead.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.util.ActivityLauncher;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.LoadingController;
import app.store.status.StoreStatusSource;
import app.ui.base.BaseActivity;
import app.ui.base.ItemSource;
import app.ui.base2.BaseFragment;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreInfoFragment extends BaseFragment {

    /**
     * Latest store from the parent's stream; it is null until the first emission and is read later
     * by the tap handlers.
     */
    private StoreDetails store;
    private TextView storeName, phoneView, emailView, websiteView, addressView, descriptionView, errorLabel, points;
    private View aboutUsLayout;
    private TextView placeholder;
    private RatingBar ratingBar;
    private ImageView infoIcon;

    private LoadingController stateManager;

    /**
     * Taps before any store has arrived, or on a store without a phone, return here without
     * dialling.
     */
    private void dialStorePhone() {
        if (store == null || store.phone == null)
            return;

        ActivityLauncher.dialPhone((BaseActivity) requireActivity(), store.phone);
    }

    /**
     * The parent fragment must implement StoreStatusSource, or this cast throws
     * ClassCastException.
     */
    private StoreStatusSource getHostFragment() {
        return (StoreStatusSource) getParentFragment();
    }

    /**
     * Only the layout resource is passed, under "layoutIdArg"; store data comes later from the
     * parent's stream, not from the arguments.
     */
    public static Fragment newInstance() {
        Bundle argument = new Bundle();
        argument.putInt("layoutIdArg", R.layout.store_f_info);
        Fragment fragment = new StoreInfoFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Requires store to be set, with a non-empty name, because substring(0, 1) throws on an empty
     * string; store.tenant is dereferenced without a null check.
     */
    private void bindStore() {

        showPoints(store.tenantPoints);
        
        storeName.setText(store.name);
        placeholder.setText(store.name.substring(0, 1));
        // The rating is multiplied by the star count, so a fractional rating becomes a star value:
        // 0.8 with 5 stars gives 4.0.
        float ratingValue = store.rating * ratingBar.getNumStars();
        ratingBar.setRating(ratingValue);
        // Without a tenant image id the icon is cleared; with one, a cropped logo loads with a
        // transparent placeholder into a PlaceholderTarget given the initial-letter view.
        if (store.tenant.image != null && store.tenant.image.imageId != null) {
            RequestCreator tenantRequest = ImageLoader.loadCropped(store.tenant.image.imageId, 84, true);
            tenantRequest.placeholder(R.color.transparent);
            tenantRequest.into(infoIcon, new PlaceholderTarget(placeholder));
        } else {
            infoIcon.setImageDrawable(null);
        }

        // Phone, email and website each get a tinted leading icon when non-empty and are set to
        // GONE otherwise; TextUtils.isEmpty also covers the null check.
        if (store.phone != null && !TextUtils.isEmpty(store.phone)) {
            phoneView.setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.tintDrawableResource(R.drawable.ic_phone, R.color.icon_color_primary), null, null, null);
            phoneView.setText(FormatUtils.formatPhoneInternational(store.phone));
        } else {
            phoneView.setVisibility(View.GONE);
        }
        if (store.email != null && !TextUtils.isEmpty(store.email)) {
            emailView.setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.tintDrawableResource(R.drawable.ic_email, R.color.icon_color_primary), null, null, null);
            emailView.setText(store.email);
        } else {
            emailView.setVisibility(View.GONE);
        }
        if (store.url != null && !TextUtils.isEmpty(store.url)) {
            websiteView.setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.tintDrawableResource(R.drawable.ic_website, R.color.icon_color_primary), null, null, null);
            websiteView.setText(store.url);
        } else {
            websiteView.setVisibility(View.GONE);
        }
        // The address row is always shown, and missing parts become empty strings, so a store with
        // only city "A" renders as "A,  ".
        addressView.setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.tintDrawableResource(R.drawable.ic_location_24, R.color.icon_color_primary), null, null, null);

        addressView.setText(String.format("%s, %s %s",
                (store.address != null && store.address.city != null && !store.address.city.isEmpty() ? store.address.city : ""),
                (store.address != null && store.address.street != null) ? store.address.street : "",
                (store.address != null && store.address.building != null) ? store.address.building : ""
        ));

        // Without a description, the whole about-us block is hidden rather than left showing empty
        // text.
        if (!TextUtils.isEmpty(store.description))
            descriptionView.setText(store.description);
        else
            aboutUsLayout.setVisibility(View.GONE);

        stateManager.showContent();
    }
    /**
     * Points are written only when the view exists, the app state does not hide them and the count
     * is positive; otherwise the label keeps its previous text.
     */
    private void showPoints(Integer tenantPoints) {
        if (hasView() && !Application.getComponent().getAppState().isPointsHidden() && tenantPoints != null && tenantPoints > 0) {

            points.setText(FormatUtils.formatPointsSpan(tenantPoints, requireContext()));

        }
    }

    @Override
    protected void onViewReady(View view) {
        storeName = (TextView) findView(R.id.store_name);
        placeholder = (TextView) findView(R.id.store_placeholder);
        ratingBar = (RatingBar) findView(R.id.store_ratingBar);
        infoIcon = (ImageView) findView(R.id.store_infoIcon);
        phoneView = (TextView) findView(R.id.store_infoPhone);
        emailView = (TextView) findView(R.id.store_infoEmail);
        websiteView = (TextView) findView(R.id.store_infoWebSite);
        addressView = (TextView) findView(R.id.store_infoAddress);
        descriptionView = (TextView) findView(R.id.store_infoDescriptionFulltext);
        aboutUsLayout = findView(R.id.store_aboutUsLayout);
        errorLabel = (TextView) findView(R.id.error_label);
        points = (TextView) findView(R.id.store_points);

        // Hands the current store to the hosting activity, which must implement ItemSource; store
        // may still be null if the user taps before the first emission.
        setOnClickListener(R.id.store_infoAddressClickable, (v) -> {
            final ItemSource host = (ItemSource) requireActivity();
            host.setCustomer(store);
        });

        setOnClickListener(R.id.store_infoPhoneClickable, (v) -> {
            dialStorePhone();
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Until the stream delivers, the placeholder shows the first letter of any store name
        // passed in the activity's intent.
        String storeNameFromIntent = requireActivity().getIntent().getStringExtra("extra_store_name");
        if (!TextUtils.isEmpty(storeNameFromIntent))
            placeholder.setText(storeNameFromIntent.substring(0, 1));

        // Maps the four layout containers to the loading, content, error and empty states with
        // fade animations; bindStore and the error handler switch between these states.
        stateManager = new LoadingController.StateLayoutBuilder().setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Subscription happens on the computation scheduler, while results arrive on the main
        // thread because bindStore touches views; the subscription is held in viewDisposables.
        viewDisposables.add(getHostFragment().observeStore()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(store -> {
                    this.store = store;

                    bindStore();
                }, e -> {
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                    stateManager.showError();
                }));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static final String TAG = "StoreInfoFragment";
}
