/*
 * Provides a paged list of the signed-in user's promo awards, plus a visible flag that decides
 * whether to show it. loggedIn starts from the current account state. It is updated whenever the
 * notification registry calls onRefresh, and the constructor registers this view model for those
 * calls. visible is true only for a signed-in user outside aggregator mode. The paged list is
 * built once in createSource and does not change with the login state.
 */
package app.promo.list2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.model.ObservedResource;
import app.common.utils.ApiLocator;
import app.paging.PagingDataSource;
import app.ui.viewmodel.BaseListViewModel;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import notification.NotificationRegistry;

import promo.data.PersonalPromoDataSource;

public class PersonalPromoListViewModel extends BaseListViewModel<PromoAward> implements NotificationRegistry.RefreshListener
{
    private static final String TAG = "PersonalPromoListViewModel";
    private static final int PAGE_SIZE = 10;

    /**
     * Login state as read at construction and after each refresh.
     */
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();

    public final LiveData<Boolean> visible;

    public PersonalPromoListViewModel(Application application, SavedStateHandle owner) {
        super(application, owner);
        loggedIn.setValue(PosAccount.isLogged());
        NotificationRegistry.getInstance().addRefreshListener(this);
        // distinctUntilChanged drops repeated login values, so visible emits only when the state
        // changes. Aggregator mode is read again each time a new value is mapped.
        visible = Transformations.map(Transformations.distinctUntilChanged(loggedIn),
                isLogged -> !(getCustomApplication().getCurrentComponent().getAppState().isAggregator())
                        && isLogged);
    }

    private ObservedResource<PromoAward> createPromoList(PromoApi api) {

        PersonalPromoDataSource.PersonalPromoDataSourceFactory factory =
                new PersonalPromoDataSource.PersonalPromoDataSourceFactory(api);

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(PAGE_SIZE);
        configBuilder.setEnablePlaceholders(false);
        PagedList.Config config = configBuilder.build();

        LiveData pagedList = new LivePagedListBuilder<>(factory, config).build();
        LiveData networkState = Transformations.switchMap(factory.getSource(), PagingDataSource::getNetworkState);
        LiveData initialState = Transformations.switchMap(factory.getSource(), PagingDataSource::getInitialState);

        // Refresh invalidates the current source and retry retries it. Both do nothing until a
        // source exists.
        return new ObservedResource<>(pagedList, networkState, initialState, () -> {
            PersonalPromoDataSource source = factory.getSource().getValue();
            if (source != null) source.invalidate();
        }, () -> {
            PersonalPromoDataSource source = factory.getSource().getValue();
            if (source != null) source.retry();
        });
    }

    @Override
    public void onRefresh() {
        // postValue lets the registry call from any thread, and observers receive the value on the
        // main thread.
        loggedIn.postValue(PosAccount.isLogged());
    }

    @Override
    protected LiveData<ObservedResource<PromoAward>> createSource() {
        // A single resource wrapped in a LiveData that this class never sets again.
        return new MutableLiveData<>(createPromoList(ApiLocator.getPromoApi()));
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public int getTitleRes() {
        return R.string.promo_title_personal;
    }
}
