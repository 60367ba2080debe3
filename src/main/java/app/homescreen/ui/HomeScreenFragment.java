/*
 * Shows the home screen as a paged list of containers from HomeScreenListViewModel, with a
 * LoadingController switching between the loading, content, empty and error views according to the
 * view model's network state. onCreate puts the main store id and the last known location into the
 * shared extras bundle. That bundle goes to the adapter, and onItemSelected reads the store id
 * from it again to decide where a tapped container leads. onViewCreated builds the views and the
 * state controller before setupList and observeState subscribe to the LiveData, so those observers
 * find stateController and refreshLayout already set. When loading fails and a card id is stored
 * in preferences, the main layout is replaced by a barcode of that card.
 */
package app.homescreen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.common.util.Preferences;
import app.constants.Constants;
import app.location.HomeScreenRepository;
import app.homescreen.adapter.HomeScreenAdapter;
import app.homescreen.viewmodel.HomeScreenListViewModel;
import app.menu.model.QrPayload;
import app.model.NavDrawerItem;
import app.store.status.DoorStatusDialog;
import app.ui.adapter.OnItemSelectedListener;
import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;
import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;

import androidx.paging.PagedList;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.misc.barcode.BarcodeScanner;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.functions.Func1;

public class HomeScreenFragment extends BaseFragment implements OnItemSelectedListener {
    /**
     * Used for log calls and returned by getLogTag.
     */
    private final static String TAG = "HomeScreenFragment";
    private HomeScreenAdapter adapter;
    private HomeScreenListViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private TextView errorLabel;
    private LoadingController stateController;
    /**
     * Shared bundle holding "main_store_id" and, once a location is known, "latitude" and
     * "longitude". It is passed to the adapter in setupList and read by onItemSelected.
     */
    Bundle extras = new Bundle();
    PosLocation location;
    private HomeScreenRepository repository;

    /**
     * Stays null until the scan tile is first tapped; kept so onResume can reset the scanner.
     */
    private BarcodeScanner scanTask;

    /**
     * @return a new instance of {@link HomeScreenFragment} with the home screen layout set in its arguments.
     */
    public static HomeScreenFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.home_screen);

        HomeScreenFragment instance = new HomeScreenFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns without effect when the fragment has no view. Otherwise it puts the offline card in
     * place of the main layout's children, fills the error title and label, and wires the retry
     * button.
     */
    private void showQrOffline(String cardNumber) {
        View container = getView();
        if (container == null) return;

        LayoutInflater inflater = getLayoutInflater();

        LinearLayout homeScreenMainLayout = container.findViewById(R.id.homescreen_main_layout);
        // Clearing first keeps repeated failures from stacking several card views.
        homeScreenMainLayout.removeAllViews();
        // The view is inflated without attaching so its card number and barcode can be filled
        // before addView.
        final View view = inflater.inflate(R.layout.qr_offline, homeScreenMainLayout, false);
        ((TextView) view.findViewById(R.id.profile_cardNumber)).setText(getString(R.string.profile_label_cardNumber, cardNumber));

        ((ImageView) view.findViewById(R.id.profile_barcode)).setImageBitmap(
                DimenUtils.createBarcodeBitmap("ypos://c/" + cardNumber));
        homeScreenMainLayout.addView(view);
        TextView errorTitle = container.findViewById(R.id.error_title);
        TextView errorText = container.findViewById(R.id.error_label);
        errorTitle.setText(getString(R.string.error));
        errorText.setText(getString(R.string.please_check_network_connection));
        Button clickButton = container.findViewById(R.id.try_again_button);
        // Retry reopens the main screen on the home screen item instead of reloading through the
        // view model. The children removed above are not restored here.
        clickButton.setOnClickListener(view1 -> {
            ActivityLauncher.openMainWithProfile(requireActivity(), NavDrawerItem.HOMESCREEN);
        });
    }

    /**
     * RUNNING starts the spinner and the loading view. SUCCESS stops the spinner and picks the
     * empty or content view by list size. A failed state shows either the offline card or the
     * error view with state.message. Other states leave the UI unchanged.
     */
    private void observeState() {
        viewModel.message.observe(this, state -> {
            if (state == NetworkState.RUNNING) {
                refreshLayout.setRefreshing(true);
                stateController.showLoading();
            } else if (state == NetworkState.SUCCESS) {
                refreshLayout.setRefreshing(false);
                // The current value is read directly rather than observed. A null value, before
                // any page list arrives, counts as empty.
                PagedList<ContainerContent> items = viewModel.data.getValue();
                if (items == null || items.size() == 0) {
                    stateController.showEmpty();
                } else {
                    stateController.showContent();
                }
            } else if (state.isFailed()) {
                // Offline with a saved card: show the card's QR code instead of the error screen
                SharedPreferences prefs = Preferences.prefs();
                if (prefs.contains("card_id")) {
                    // The content state is chosen instead of the error state, and showQrOffline
                    // then fills the main layout with the stored card.
                    stateController.showContent();
                    String cardNumber = prefs.getString("card_id", "");
                    showQrOffline(cardNumber);
                } else {
                    refreshLayout.setRefreshing(false);
                    stateController.showError();
                    errorLabel.setText(state.message);
                }
            }
        });
    }

    /**
     * Builds the adapter with this fragment as click listener, lays the list out vertically, and
     * forwards every new PagedList to submitList and every load state to setLoadState. It needs
     * viewModel, which is created in onCreate.
     */
    private void setupList(RecyclerView homeScreenList) {
        adapter = new HomeScreenAdapter(this, extras, requireActivity());
        // The adapter's retry hook goes to runSecondaryAction; pull-to-refresh, the empty-state
        // button and onResume use runPrimaryAction.
        adapter.retryAction = () -> viewModel.runSecondaryAction();
        homeScreenList.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        homeScreenList.setLayoutManager(layoutManager);

        viewModel.data.observe(this, items -> adapter.submitList(items));
        viewModel.error.observe(this, state -> adapter.setLoadState(state));
    }

    /**
     * Picks an action by comparing the tapped item's containerType with each ItemType's container
     * id. Points and both QR types open the profile, and the main store opens its menu. Stores
     * opens browse, new and popular items open the main store's menu with a flag, and scan QR
     * starts the scanner. An empty position or any other type does nothing.
     */
    @Override
    public void onItemSelected(int position) {
        ContainerContent content;
        content = adapter.getItemAt(position);
        if (content == null) return;
        // CLICK ON POINTS OR QR
        if (content.containerType == HomeScreenAdapter.ItemType.TYPE_POINTS.getContainerId()
                || (content.containerType == HomeScreenAdapter.ItemType.TYPE_QR.getContainerId()
                || content.containerType == HomeScreenAdapter.ItemType.TYPE_SMALL_QR.getContainerId())) {
            // OPEN PROFILE
            ActivityLauncher.openMainWithProfile(requireActivity(), NavDrawerItem.PROFILE);
            // CLICK ON MAIN STORE
        } else if (content.containerType == HomeScreenAdapter.ItemType.TYPE_MAIN_STORE.getContainerId()) {
            // The store id is the one put into extras in onCreate from the tenant's main store.
            ActivityLauncher.openStoreMenuInCategory(requireActivity(), extras.getString("main_store_id"), "open_menu");
            // CLICK ON STORES
        } else if (content.containerType == HomeScreenAdapter.ItemType.TYPE_STORES.getContainerId()) {
            ActivityLauncher.openMainWithProfile(requireActivity(), NavDrawerItem.BROWSE);
        } else if (content.containerType == HomeScreenAdapter.ItemType.TYPE_NEW_ITEM.getContainerId()) {
            String storeId = extras.getString("main_store_id");
            ActivityLauncher.openStoreMenuFromContext(getContext(), storeId, "is_new_item");
        } else if (content.containerType == HomeScreenAdapter.ItemType.TYPE_POPULAR_ITEMS.getContainerId()) {
            String storeId = extras.getString("main_store_id");
            ActivityLauncher.openStoreMenuFromContext(getContext(), storeId, "is_popular");
            // CLICK ON SCAN QR
        } else if (content.containerType == HomeScreenAdapter.ItemType.TYPE_SCAN_QR.getContainerId()) {
            // The scanner calls this with the decoded text. The Single yields true on every path,
            // including the wrong-code path, once the matching dialog or request has been started.
            Func1<String, Single<Boolean>> scanCallback = (qrCode) -> Single.fromCallable(() -> {
                QrPayload qrPayload = ApiLocator.parseStoreLink(qrCode);
                // A link lacking either deviceId or token counts as a wrong code, and no request
                // is made.
                if (qrPayload == null || qrPayload.deviceId == null || qrPayload.token == null) {
                    DialogFactory.createErrorDialog(requireActivity(), getString(R.string.wrong_qr));
                    return true;
                }

                // On a door-state response the door dialog opens with the scanned device and
                // token; on any error a vending-device error dialog appears.
                Application.getComponent().getStoreApi().getRefrigeratorDoorState(qrPayload.deviceId)
                        .subscribe(response -> DoorStatusDialog.showDoorDialog(getActivity(), qrPayload.deviceId, qrPayload.token),
                                throwable -> {
                                    DialogFactory.createErrorDialog(requireActivity(), getString(R.string.wrong_qr_vending_device));
                                });
                return true;
            });
            // Kept in scanTask so onResume can reset it later.
            scanTask = new BarcodeScanner(this, true, 1, scanCallback);
            scanTask.launchScanner();
        }
    }

    /**
     * errorLabel is assigned again in onViewCreated.
     */
    @Override
    protected void onViewReady(View view) {
        errorLabel = (TextView) findView(R.id.error_label);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_HOME_SCREEN redraws the current items; no data
        // is reloaded here.
        if (requestCode == Constants.REQUEST_CODE_HOME_SCREEN && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs before the view exists. It puts the main store id into extras, creates the view model
     * scoped to this fragment, and adds the coordinates when a last location is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String storeId = Application.getComponent().getTenantProvider().getMainStoreId();
        extras.putString("main_store_id", storeId);
        viewModel = new ViewModelProvider(this).get(HomeScreenListViewModel.class);
        // Makes the fragment display as an embedded view rather than as a dialog window.
        setShowsDialog(false);
        repository = Application.getComponent().getHomescreenApi();
        location = repository.getLastLocation();
        AppLogger.warn(TAG, "Location position init...");
        // Without a location the coordinates stay absent from extras and the arguments are left as
        // they were.
        if (location != null) {
            extras.putDouble("latitude", location.getLatitude());
            extras.putDouble("longitude", location.getLongitude());
            AppLogger.warn(TAG, "latitude: " + location.getLatitude() + "");
            AppLogger.warn(TAG, "longitude: " + location.getLongitude() + "");
            if (extras != null) {
                // The extras bundle becomes the fragment's arguments.
                setArguments(extras);
            }
        }
    }

    /**
     * Each resume reloads the list and refreshes the coordinates as onCreate does, so a newer
     * location overwrites the stored one. A null location keeps the earlier values.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewModel.runPrimaryAction();
        repository = Application.getComponent().getHomescreenApi();
        location = repository.getLastLocation();
        AppLogger.warn(TAG, "Location position update...");
        if (location != null) {
            extras.putDouble("latitude", location.getLatitude());
            extras.putDouble("longitude", location.getLongitude());
            AppLogger.warn(TAG, "latitude: " + location.getLatitude() + "");
            AppLogger.warn(TAG, "longitude: " + location.getLongitude() + "");
            if (extras != null) {
                setArguments(extras);
            }
        }
        // Resets a scanner created by an earlier tap each time the screen comes back.
        if (scanTask != null) scanTask.resetScanner();
    }

    /**
     * Setup runs in this order: toolbar, refresh listener, empty state, state controller, then
     * setupList and observeState. The last two come at the end because their observers use
     * stateController and refreshLayout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting DrawerActivity configures the toolbar through setupToolbar.
        DrawerActivity callbacks = getCallbacks();

        errorLabel = view.findViewById(R.id.error_label);
        Toolbar toolbar = view.findViewById(R.id.app_toolbar);
        callbacks.setupToolbar(toolbar);
        toolbar.setTitle(getString(R.string.navDrawer_homescreen));

        RecyclerView homeScreenList = view.findViewById(R.id.homeScreenList);
        errorLabel = view.findViewById(R.id.error_label);

        refreshLayout = view.findViewById(R.id.refresh);
        // Pull-to-refresh and the empty-state button both trigger a full reload through
        // runPrimaryAction.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.runPrimaryAction();
        });

        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.ic_homescreen_empty);

        TextView emptyText = view.findViewById(R.id.empty_label);
        emptyText.setText(R.string.homescreen_empty);

        Button emptyButton = view.findViewById(R.id.empty_button);
        emptyButton.setText(R.string.try_again);
        emptyButton.setOnClickListener(v -> {
            viewModel.runPrimaryAction();
        });

        // The controller switches between four views, with the list as the content view, and fades
        // between them.
        stateController = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(homeScreenList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))

                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)

                .build();

        setupList(homeScreenList);
        observeState();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
