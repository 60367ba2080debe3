/*
 * Shows a store's detail screen: a collapsing toolbar over a backdrop image, and a tab pager whose
 * pages are built from the tabs list filled in onCreate. Store data comes from the host activity,
 * which must implement ItemSource. observeStore fetches it once and shares it through a
 * BehaviorSubject, and onViewCreated then uses it to set the title, the placeholder letter, the
 * backdrop and the stores image list. Tapping the toolbar while it is expanded opens the
 * full-screen photo viewer over stores. openPhotoViewer and getPlaceForPhoto give the viewer the
 * backdrop's on-screen geometry, and onPhotoClosed puts the closing photo back into the backdrop.
 * The back press either consumes the skipNextBack flag or routes to the main screen or the store
 * menu, depending on the tenant.
 */
package app.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.model.NavDrawerItem;
import app.common.utils.ApiLocator;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.ImageLoader;
import app.store.status.StoreStatusSource;
import app.ui.base.ItemSource;
import app.ui.base2.BaseFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.IndexListener;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.views.PhotoViewer;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreFragment extends BaseFragment implements StoreStatusSource, IndexListener, PhotoViewer.PhotoPlaceProvider {
    /**
     * Used only for the pager's offscreen limit, where 2 + 1 = 3 keeps all four tab pages alive
     * from any position.
     */
    public static final int TAB_COUNT = 2;
    private static final String TAG = "StoreFragment";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    TextView placeholderText;
    ImageView backdropImage;
    /**
     * Created by openPhotoViewer and reused by getPlaceForPhoto, which therefore needs the viewer
     * to have been opened first.
     */
    private PhotoViewer.PhotoPlace photoPlace;
    /**
     * Images handed to the photo viewer. The store's main image is kept first, so index 0 always
     * matches what loadBackdrop shows.
     */
    private List<Image> stores;

    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Written by OffsetListener; the toolbar click only opens the viewer while this is false.
     */
    private boolean collapsed;
    /**
     * Ensures only one load runs at a time. It stays true after a success and is reset only on
     * error, so a later subscription can retry after a failure.
     */
    private boolean loading;
    private StoreDetails storeModel;
    /**
     * Replays the latest store to each subscriber of observeStore. It is replaced once it has
     * errored.
     */
    private rx.subjects.BehaviorSubject<StoreDetails> storeSubject;
    private StorePagerAdapter pagerAdapter;
    private final List<TabItem> tabs = new ArrayList<>();
    private Set<Integer> activeTabs;
    /**
     * Position in stores that the photo viewer opens at.
     */
    private int currentIndex;
    /**
     * Static, so it is shared by all instances. newInstance sets it before the fragment exists,
     * and handlesBackPress clears it after one use.
     */
    private static boolean skipNextBack;

    public static Fragment newInstance(boolean skipNextBack0) {
        Fragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f);
        skipNextBack = skipNextBack0;
        fragment.setArguments(args);
        return fragment;
    }

    private void onPhotoClosed(Image photo) {
        // indexOf returns -1 when the closed photo is not in stores; that case falls back to 0.
        currentIndex = stores.indexOf(photo);

        if(currentIndex < 0) {
            currentIndex = 0;
        }

        RequestCreator creator = ImageLoader.loadCroppedNoDensity(photo.imageId, 234, true);
        creator.placeholder(R.color.transparent);
        // noFade swaps the photo into the backdrop without a crossfade, so it lines up with the
        // viewer's closing animation.
        creator.noFade();
        creator.into(backdropImage);
        backdropImage.setVisibility(View.VISIBLE);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(
            ObjectAnimator.ofFloat(tabLayout, "alpha", 0.0F, 1.0F),
            ObjectAnimator.ofFloat(toolbar, "alpha", 0.0F, 1.0F));
        set.setDuration(200L);
        set.start();

        // Waits for the 200 ms fade-in to finish before locking back to portrait. The activity
        // check covers the fragment being detached during the delay.
        new Handler().postDelayed((Runnable) () -> {
            Activity activity = getActivity();
            if(activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }, 200L);
    }

    private void selectTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);

        if(tab != null) {
            // Marks the custom tab view as selected as well, so its own selected-state drawables
            // update together with the tab.
            tab.getCustomView().setSelected(true);
            tab.select();
        }
    }

    // Photo viewer methods
    private void openPhotoViewer() {
        // Builds the start geometry for the viewer's opening animation: the backdrop's window
        // position, its thumbnail bitmap, and a draw region grown to the image's aspect ratio.
        this.photoPlace = new PhotoViewer.PhotoPlace();

        int[] location = new int[2];
        this.backdropImage.getLocationInWindow(location);

        this.photoPlace.viewX = location[0];
        this.photoPlace.viewY = location[1];
        this.photoPlace.parentView = this.collapsingToolbar;
        this.photoPlace.imageReceiver = new com.mirotra.customer.core.common.views.ImageReceiver(this.backdropImage, false);
        // The cast requires a BitmapDrawable; the toolbar click listener checks for this before
        // calling here.
        this.photoPlace.thumb = ((BitmapDrawable) this.backdropImage.getDrawable()).getBitmap();
        this.photoPlace.radius = 0;

        Rect region = new Rect();
        this.backdropImage.getDrawingRect(region);

        Drawable drawable = this.backdropImage.getDrawable();

        float heightRatio = (float) drawable.getBounds().height() / (float) drawable.getBounds().width();
        float widthRatio = (float) region.height() / (float) region.width();

        int clipHorizontal = 0;
        int clipVertical = 0;

        // Example: an image 1000 wide by 500 tall in a view 400 by 300 gives 0.5 versus 0.75, so
        // the else branch runs: clipVertical = (300 / 0.5 − 400) / 2 = 100. The region then grows
        // to 600 by 300, matching the image's 2:1 shape.
        if(heightRatio > widthRatio) {
            // Example: an image 500 wide by 1000 tall in the same 400 by 300 view gives 2 > 0.75,
            // so clipHorizontal = (2 × 400 − 300) / 2 = 250. That much is added above and below,
            // giving 400 by 800.
            clipHorizontal = (int) (heightRatio * (float) region.width() - (float) region.height()) / 2;
            // The clamp keeps the region from shrinking if float rounding yields a negative
            // margin.
            clipHorizontal = Math.max(clipHorizontal, 0);
        } else {
            clipVertical = (int) ((float) region.height() / heightRatio - (float) region.width()) / 2;
            clipVertical = Math.max(clipVertical, 0);
        }

        // Only one of the two margins is non-zero, so the region grows along a single axis.
        region.set(region.left - clipVertical, region.top - clipHorizontal, region.right + clipVertical, region.bottom + clipHorizontal);
        this.photoPlace.setDrawRegion(region);
        this.photoPlace.clipTopAddition = clipHorizontal;
        this.photoPlace.clipBottomAddition = clipHorizontal;
        this.photoPlace.clipLeftAddition = clipVertical;
        this.photoPlace.clipRightAddition = clipVertical;
        // Lets the viewer report which photo it closed on, so the backdrop can show that photo.
        this.photoPlace.onCloseAction = photo -> StoreFragment.this.onPhotoClosed(photo);

        // After 140 ms, hides the backdrop and fades out the tabs and toolbar while the viewer
        // takes over. It also allows free rotation for as long as the viewer is open.
        this.backdropImage.postDelayed(() -> {
            backdropImage.setVisibility(View.INVISIBLE);
            final AnimatorSet set = new AnimatorSet();

            set.playTogether(
                ObjectAnimator.ofFloat(tabLayout, "alpha", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(toolbar, "alpha", 1.0F, 0.0F));
            set.setDuration(200L);
            set.start();

            Activity activity = getActivity();
            if(activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 140L);

        // Loads the main store image into the receiver at the fragment view's width, for the
        // viewer's first frame.
        this.photoPlace.imageReceiver.setImage(this.storeModel.image.imageId, true, getView().getWidth(), false);
        PhotoViewer.getInstance().setParentActivity(getActivity());
        PhotoViewer.getInstance().openPhoto(this, currentIndex, stores, true);
    }

    private void loadBackdrop(Image photo) {
        // A newly loaded store starts the viewer at its main image, which onViewCreated places at
        // index 0 of stores.
        currentIndex = 0;

        if(photo != null && photo.imageId != null) {
            RequestCreator creator = ImageLoader.loadCroppedNoDensity(photo.imageId, 234, true);
            creator.placeholder(R.color.transparent);
            creator.into(backdropImage);
        } else {
            // With no drawable, the toolbar click listener will not open the viewer.
            backdropImage.setImageDrawable(null);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        activeTabs.remove(index);
    }

    @Override
    public boolean handlesBackPress() {
        // When the flag is set, this back press runs the default handling, clears the flag and
        // leaves the tenant routing for the next press.
        if(skipNextBack) {
            super.handlesBackPress();
            skipNextBack = false;
            return false;
        }

        // Goes to the main screen's browse section if the tenant is active, and otherwise to this
        // store's menu. Lookup failures are logged and the navigation is skipped.
        Application.getComponent().getTenantProvider().getTenant()
            .doOnError(throwable -> {
                AppLogger.debug(TAG, "get tenant model failed");
                AppLogger.logException(throwable);
            })
            .subscribe(tenantUi -> {
                if (tenantUi != null && tenantUi.isActive()) {
                    ActivityLauncher.openMainWithProfile(getActivity(), NavDrawerItem.BROWSE);
                } else if (storeModel != null) {
                    // storeModel stays null until the store has loaded.
                    ActivityLauncher.openStoreMenu(getActivity(), storeModel.storeId);
                }
            }, throwable -> { });

        // Returns false on both paths, without waiting for the tenant lookup to finish.
        return false;
    }

    @Override
    public PhotoViewer.PhotoPlace getPlaceForPhoto(int id) {
        // Ids outside stores return null. Valid ids get the same geometry as openPhotoViewer,
        // refreshed for the backdrop's current position.
        if(id < this.stores.size() && id > -1) {
            int[] location = new int[2];
            this.backdropImage.getLocationInWindow(location);

            Drawable drawable = this.backdropImage.getDrawable();
            this.photoPlace.viewX = location[0];
            this.photoPlace.viewY = location[1];
            this.photoPlace.parentView = this.collapsingToolbar;
            this.photoPlace.thumb = ((BitmapDrawable) this.backdropImage.getDrawable()).getBitmap();
            this.photoPlace.radius = 0;

            Rect region = new Rect();
            this.backdropImage.getDrawingRect(region);

            float heightRatio = (float) drawable.getBounds().height() / (float) drawable.getBounds().width();
            float widthRatio = (float) region.height() / (float) region.width();

            int clipHorizontal = 0;
            int clipVertical = 0;

            if(heightRatio > widthRatio) {
                clipHorizontal = (int) (heightRatio * (float) region.width() - (float) region.height()) / 2;
                clipHorizontal = Math.max(clipHorizontal, 0);
            } else {
                clipVertical = (int) ((float) region.height() / heightRatio - (float) region.width()) / 2;
                clipVertical = Math.max(clipVertical, 0);
            }

            region.set(region.left - clipVertical, region.top - clipHorizontal, region.right + clipVertical, region.bottom + clipHorizontal);
            this.photoPlace.setDrawRegion(region);
            this.photoPlace.clipTopAddition = clipHorizontal;
            this.photoPlace.clipBottomAddition = clipHorizontal;
            this.photoPlace.clipLeftAddition = clipVertical;
            this.photoPlace.clipRightAddition = clipVertical;

            return this.photoPlace;
        } else {
            return null;
        }
    }

    @Override
    public void onIndexRemoved(int index) {
        activeTabs.remove(index);
    }

    @Override
    public void onIndexMoved(int index) {
        activeTabs.add(index);
    }

    /**
     * Tracks whether the toolbar has collapsed past the scrim trigger; the photo viewer only opens while it has not.
     */
    class OffsetListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
            // collapses. Example: height 600, offset −450 and trigger 200 give 150 < 200, so the
            // toolbar counts as collapsed.
            collapsed = (verticalOffset + collapsingToolbar.getHeight()) <
                collapsingToolbar.getScrimVisibleHeightTrigger();
        }
    }

    @Override
    protected void onViewReady(View view) {
        this.tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        this.viewPager = (ViewPager) findView(R.id.viewpager);
        this.toolbar = (Toolbar) findView(R.id.main_toolbar);
        this.backdropImage = (ImageView) findView(R.id.main_backdrop);
        this.placeholderText = (TextView) findView(R.id.store_placeholderText);
        this.collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.collapsingToolbar);

        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.store_appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new OffsetListener());

        toolbar.setOnClickListener(v -> {
            // Each check guards openPhotoViewer: it needs the store's image id, and it casts the
            // backdrop drawable to BitmapDrawable.
            if (!collapsed && storeModel != null && storeModel.image != null &&
                    storeModel.image.imageId != null && backdropImage.getDrawable() != null &&
                    backdropImage.getDrawable() instanceof BitmapDrawable) {
                openPhotoViewer();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are forwarded, and they go to every child fragment, meaning the
        // tab pages.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        for(Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeSubject = rx.subjects.BehaviorSubject.create();
        activeTabs = new HashSet<>();

        // The order of these calls sets the tab order. They must run here, before onViewCreated
        // builds the pager adapter that reads tabs.
        tabs.add(new TabItem(getString(R.string.restaurantInfoLabel), R.drawable.ic_tab_details) {
            @Override
            Fragment createFragment() {
                return StoreInfoFragment.newInstance();
            }
        });

        tabs.add(new TabItem(getString(R.string.store_opened_tab), R.drawable.ic_tab_hours) {
            @Override
            Fragment createFragment() {
                return StoreOpenHoursFragment.newInstance();
            }
        });

        tabs.add(new TabItem(getString(R.string.restaurantReviewsLabel), R.drawable.ic_tab_feedback) {
            @Override
            Fragment createFragment() {
                return StoreReviewsFragment.newInstance();
            }
        });

        tabs.add(new TabItem(getString(R.string.store_promo_tab), R.drawable.ic_tab_promo) {
            @Override
            Fragment createFragment() {
                return StorePromoFragment.newInstance();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.store.details.common");
        // Makes the collapsing toolbar the activity's action bar, so setTitle calls show on it.
        getCallbacks().setSupportActionBar(toolbar);

        String storeName = ((ItemSource) getActivity()).getStoreName();
        if(!TextUtils.isEmpty(storeName)) {
            getActivity().setTitle(storeName);
            // The placeholder shows the store name's first character; the isEmpty check keeps
            // substring from throwing on an empty name.
            placeholderText.setText(storeName.substring(0, 1));
        }

        viewPager.setPageMargin((int) ApiLocator.dipToPx(getActivity(), 32));
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(TAB_COUNT + 1);
        tabLayout.setupWithViewPager(viewPager);

        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if(tab != null) {
                // Replaces each default tab with the adapter's icon-and-title view. selectTab
                // below relies on these custom views being present.
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        selectTab(0);

        // Loads the store off the main thread and applies it on the main thread. The subscription
        // sits in viewDisposables, which ties its lifetime to the view.
        this.viewDisposables.add(this.observeStore()
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(store -> {
                    getActivity().setTitle(store.name);
                    placeholderText.setText(store.name.substring(0, 1));
                    loadBackdrop(store.image);

                    stores = new ArrayList<>();
                    // Until the full store arrives, the viewer has only the main image.
                    stores.add(store.image);

                    Application.getComponent().getStoreRepository().getStore(store.storeId)
                        .subscribe(fullStore -> {
                            // Example: related images [A, B, C] with main image B become [A, C],
                            // then [B, A, C]. Removal uses the image's equals method.
                            stores.clear();
                            stores.addAll(fullStore.relatedImages);
                            stores.remove(fullStore.image);
                            stores.add(0, fullStore.image);
                        }, e -> setDialog(ApiHelper.showErrorDialogForFragment(e, this)));
                }, e -> setDialog(ApiHelper.showErrorDialogForFragment(e, this))));
    }

    @Override
    public rx.Observable<StoreDetails> observeStore() {
        return rx.Observable.create(emitter -> {
            // An errored subject would only repeat the old error, so a new one is created and the
            // load can run again.
            if ( storeSubject.hasThrowable()) {
                storeSubject = rx.subjects.BehaviorSubject.create();
            }

            // Subscribing before the load starts means this subscriber also receives the first
            // emitted store.
            storeSubject.subscribe(emitter);

            if(!loading) {
                loading = true;

                ((ItemSource) getActivity()).observeCustomer()
                    .subscribeOn(rx.schedulers.Schedulers.computation())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(storeData -> {
                        storeModel = storeData;
                        storeSubject.onNext(storeModel);
                    }, e -> {
                        // Clearing the flag lets the next subscription to observeStore start a
                        // fresh load.
                        loading = false;
                        storeSubject.onError(e);
                    });
            }
        });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Pager adapter that supplies the fragments, titles and tab views for the store tabs
     */
    class StorePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        StorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the image ID for the tab at the specified index
         *
         * @param position the tab position in the TabLayout.
         * @return the image resource ID for the tab at position.
         */
        private int getIconRes(int position) {
            return tabs.get(position).getIconRes();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page fragment from the tab's factory; the state adapter calls
            // it whenever it needs that page.
            return tabs.get(position).createFragment();
        }

        /**
         * Inflates a tab view with the title and icon of the given position
         *
         * @param position the tab position to draw for
         * @return The view to be installed into a tab
         */
        public View createTabView(int position) {
            // Inflated without a parent; the TabLayout attaches the view when it is set as the
            // tab's custom view.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_tab, null);

            TextView titleText = (TextView) view.findViewById(R.id.tabTitle);
            ImageView image = (ImageView) view.findViewById(R.id.tabIcon);

            titleText.setText(getPageTitle(position));
            image.setImageResource(getIconRes(position));
            return view;
        }
    }

    /**
     * Pairs a tab's title and icon with a factory for its page. The anonymous subclasses in
     * onCreate supply createFragment.
     */
    static abstract class TabItem {
        private final CharSequence title;
        private final int iconRes;

        TabItem(CharSequence title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        abstract Fragment createFragment();

        public int getIconRes() {
            return iconRes;
        }

        CharSequence getTitle() {
            return title;
        }
    }
}
