/*
 * Shows the tenant's regions ordered by distance from the user's current location, with the
 * selected region marked, and on a tap sets that region as the tenant and goes back. loadRegions
 * zips a location lookup, where errors become null, with the tenant lookup; the adapter is filled
 * inside the zip function, and the subscriber then picks the content, empty or error view through
 * LoadingController. Pull-to-refresh and the try-again button both rerun loadRegions. A failed
 * region change shows the error view with a message built by ApiHelper.
 */
package app.onboarding.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import app.common.util.LoadingController;
import app.ui.adapter.OnItemSelectedListener;
import app.ui.adapter.RegionsAdapter;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.Region;
import com.mirotra.customer.core.store.network.model.Store2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import app.constants.Constants;

import rx.Observable;

public class RegionsListFragment extends BaseFragment implements OnItemSelectedListener {

    private static final String TAG = "RegionsListFragment";

    private SwipeRefreshLayout refreshLayout;

    private TextView errorLabel;

    private RegionsAdapter regionsAdapter;

    private LoadingController stateLayout;

    public static RegionsListFragment newInstance() {

        final RegionsListFragment f = new RegionsListFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.regions_list_f);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onItemSelected(int position) {

        // A position without a region passes a null tenant id on to setTenantId.
        Region region = regionsAdapter.getRegion(position);

        Application.getComponent()
                .getTenantProvider()
                .setTenantId((region != null) ? region.id : null)
                .subscribe(
                        __ -> {

                            // Success returns to the previous screen, but only while the fragment
                            // is still attached to an activity.
                            ComponentActivity activity = getActivity();
                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        },
                        err -> {

                            // The error arrives asynchronously, so the views are only touched
                            // while the view still exists.
                            if (getView() == null) {
                                return;
                            }

                            stateLayout.showError();
                            errorLabel.setText(
                                    ApiHelper.toErrorMessageForFragment(err, this).getText());
                        });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics
        Analytics.logPageStart("mirotra.customer.common.regionsList");
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code is handled; a first result of 0 equals PERMISSION_GRANTED and
        // resumes location tracking.
        if (requestCode == Constants.ID_SLOT_1415) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Application.getComponent().getHomescreenApi().resumeActivityLocation(getActivity());
            } else {
                Application.getComponent().getHomescreenApi().onPermissionDenied();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_toolbar);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        errorLabel = (TextView) view.findViewById(R.id.error_label);
        Button errorButton = (Button) view.findViewById(R.id.try_again_button);

        errorButton.setOnClickListener(v -> loadRegions());

        getCallbacks().setToolbar(toolbar);
        getCallbacks().enableBackNavigation();
        getCallbacks().setTitle(R.string.regions_title);

        // Switches between the loading, list, error and empty views, fading with the given
        // animations.
        stateLayout =
                new LoadingController.StateLayoutBuilder()
                        .setLoadingView(view.findViewById(R.id.loading_ui))
                        .setContentView(recyclerView)
                        .setErrorView(view.findViewById(R.id.error_ui))
                        .setEmptyView(view.findViewById(R.id.empty_ui))
                        .setInAnimation(R.anim.new_fade_in)
                        .setOutAnimation(R.anim.new_fade_out)
                        .build();

        // set up recycler view
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        regionsAdapter = new RegionsAdapter(this);
        recyclerView.setAdapter(regionsAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        refreshLayout.setOnRefreshListener(this::loadRegions);

        loadRegions();
    }

    public void loadRegions() {

        stateLayout.showLoading();
        // The list is cleared before loading so old regions are not shown under the loading view.
        regionsAdapter.setRegions(null, null); // clear the old adapter

        refreshLayout.setRefreshing(true);

        // Location errors are turned into null, so the zip still emits and regions are then listed
        // without a reference position.
        Observable<Location> currentLocation =
                Application.getComponent()
                        .getHomescreenApi()
                        .observeLocation(getActivity())
                        .onErrorResumeNext(t -> Observable.just(null))
                        .map(t -> (t != null) ? t.toLocation() : null);

        // The tenant provides both the region list and the selected region id.
        Observable<Store2> regionsSource = Application.getComponent().getTenantProvider().getTenant().toObservable();

        viewDisposables.add(
                Observable.zip(
                                currentLocation,
                                regionsSource,
                                (pos, userProfile) -> {
                                    // A null tenant passes on as null, which the subscriber shows
                                    // as the empty state.
                                    if (userProfile == null) {
                                        return null;
                                    }

                                    // Sorting uses the position paired by zip, which may be null
                                    // after a location error.
                                    regionsAdapter.setRegions(
                                            userProfile.getRegionsSortedByDistance(pos),
                                            userProfile.getSelectedRegionId());

                                    return userProfile;
                                })
                        .subscribe(
                                userProfile -> {

                                    if (getView() == null) {
                                        return;
                                    }

                                    // Content is shown only when the tenant exists and has
                                    // regions; anything else shows the empty view.
                                    boolean hasRegions =
                                            userProfile != null && userProfile.hasRegions();

                                    // toggle progress bar/recycle view
                                    refreshLayout.setRefreshing(false);

                                    if (hasRegions) {
                                        stateLayout.showContent();
                                    } else {
                                        stateLayout.showEmpty();
                                    }
                                },
                                throwable -> {

                                    // Errors here come from the tenant lookup, because location
                                    // errors were already turned into null.
                                    if (getView() == null) {
                                        return;
                                    }

                                    refreshLayout.setRefreshing(false);

                                    // show error Text view
                                    stateLayout.showError();
                                    errorLabel.setText(
                                            ApiHelper.toErrorMessageForFragment(throwable, this)
                                                    .getText());
                                }));
    }
}
