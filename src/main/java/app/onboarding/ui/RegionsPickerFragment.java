/*
 * Onboarding screen that suggests a region to the user. When the view is created, it disables the
 * suggestion button, then combines the device location with the current tenant. It picks that
 * tenant's selected region or, if there is none, the region nearest the location. Tapping the
 * suggestion sets the chosen alias as the tenant id and, on success, tells the host activity
 * through RegionsListener; the other button asks the host for the full list. selectedAlias is the
 * state shared between loading and tapping.
 */
package app.onboarding.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.constants.Constants;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.Region;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;

import java.util.List;

public class RegionsPickerFragment extends BaseFragment {

    private static final String TAG = "RegionsPickerFragment";

    /**
     * Alias of the suggested region; it is null while loading or when nothing was found, and a tap
     * then does nothing.
     */
    private String selectedAlias;
    private Button suggestionButton;

    private void suggestRegion(@Nullable String selectedAlias) {
        if (selectedAlias == null) {
            return;
        }
        // Errors show a dialog only while the view exists; success needs no view, only a listening
        // host.
        Application.getComponent().getTenantProvider()
                .setTenantId(selectedAlias)
                .subscribe(s -> {
                    RegionsListener listener = getListener();
                    if (listener == null) {
                        return;
                    }
                    listener.onSuggestionSelected();
                }, throwable -> {
                    if (getView() == null) {
                        return;
                    }
                    setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                    AppLogger.logException(throwable);
                });
    }

    @Nullable
    private RegionsListener getListener() {
        // The host activity is the listener; an activity that does not implement RegionsListener,
        // or no activity at all, yields null and the callbacks are skipped.
        FragmentActivity activity = getActivity();
        if (activity instanceof RegionsListener) {
            return (RegionsListener) activity;
        }
        return null;
    }

    public static RegionsPickerFragment newInstance() {
        RegionsPickerFragment fragment = new RegionsPickerFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_regions_picker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.logPageStart("mirotra.customer.auth.regionPicker");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the result for the Constants.ID_SLOT_1415 request is handled. Granted access
        // resumes location through the homescreen API; anything else, including an empty result
        // array, reports a denial.
        if (requestCode == Constants.ID_SLOT_1415) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Application.getComponent().getHomescreenApi().resumeActivityLocation(getActivity());
            } else {
                Application.getComponent().getHomescreenApi().onPermissionDenied();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        suggestionButton = view.findViewById(R.id.regions_suggestion);
        suggestionButton.setOnClickListener(v -> {
            suggestRegion(selectedAlias);
        });
        Button relistButton = view.findViewById(R.id.regions_list);
        relistButton.setOnClickListener(v -> {
            RegionsListener listener = getListener();
            if (listener == null) {
                return;
            }
            listener.onRegionsListRequested();
        });
        // This must run after the button is found above, since loadCurrentRegion uses it right
        // away.
        loadCurrentRegion();
    }

    public void loadCurrentRegion() {
        // The button is reset first so that a reload clears any earlier suggestion until the new
        // one arrives.
        suggestionButton.setEnabled(false);
        suggestionButton.setText(R.string.regions_button_searching);
        selectedAlias = null;

        // zip pairs the location with the tenant's single emission, so at most one region is
        // produced; a null result leaves the button disabled with its searching text.
        viewDisposables.add(
            Observable.zip(
                    Application.getComponent().getHomescreenApi().observeLocation(getActivity())
                        // fail-safe to produce null if the location request fails
                        .onErrorResumeNext(throwable -> Observable.just(null))
                        .map(location -> location != null ? location.toLocation() : null),
                    Application.getComponent().getTenantProvider().getTenant().toObservable(),
                    (currentLocation, userPlugin) -> {
                        // The tenant's stored region is preferred; only without one are the
                        // regions sorted by distance to the location, which may be null, and the
                        // first one taken.
                        if (userPlugin == null) {
                            return null;
                        }
                        Region selectedRegion = userPlugin.getSelectedRegion();
                        if (selectedRegion == null) {
                            List<Region> regions = userPlugin.getRegionsSortedByDistance(currentLocation);
                            if (regions == null || regions.isEmpty()) {
                                return null;
                            }
                            return regions.get(0);
                        }
                        return selectedRegion;
                    })
                .subscribe(region -> {
                    // Results that arrive after the view is gone are dropped.
                    if (getView() == null) {
                        return;
                    }
                    if (region != null) {
                        suggestionButton.setEnabled(true);
                        suggestionButton.setText(region.name);
                        selectedAlias = region.alias;
                    }
                }, throwable -> {
                    if (getView() == null) {
                        return;
                    }
                    setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                    AppLogger.logException(throwable);
                })
        );
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public interface RegionsListener {

        void onSuggestionSelected();

        void onRegionsListRequested();
    }
}
