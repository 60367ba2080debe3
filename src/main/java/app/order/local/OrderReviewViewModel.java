/*
 * Loads one order, whose id comes from the saved state, into a cached LiveData and exposes the
 * review comment and vote derived from it. loadOrder fills that cache, and loadOrderItems builds
 * on it to fetch survey questions for the order's store and type, copying earlier answers onto
 * them. updateOrder sends new feedback on its own and leaves the cache untouched.
 */
package app.order.local;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import app.common.util.AppLogger;
import app.network.response.ApiResponse;
import app.ui.viewmodel.BaseViewModel;

import com.mirotra.customer.core.order.errors.OrderNotFoundException;
import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.SurveyAnswer;
import com.mirotra.customer.core.order.network.dto.SurveyQuestion;
import com.mirotra.customer.core.order.network.response.QuestionsResponse;

import rx.Single;

import java.util.List;
import java.util.Objects;

public class OrderReviewViewModel extends BaseViewModel {

	private static final String TAG = "OrderReviewViewModel";

	private final MutableLiveData<OrderDetailsResponse> orderLiveData = new MutableLiveData<>(null);

	/**
	 * Both mapped values recompute whenever the cached order changes, and they give null until an
	 * order with a review is loaded.
	 */
	public final LiveData<String> statusText = Transformations.map(orderLiveData, order -> order != null && order.orderReview != null ? order.orderReview.comment : null);
	public final LiveData<Integer> orderNumber = Transformations.map(orderLiveData, order ->
			order != null && order.orderReview != null ? order.orderReview.vote : null);

	public OrderReviewViewModel(Application application, SavedStateHandle state) {
		super(application, state);
	}

	/**
	 * Errors are logged and still passed on to the subscriber.
	 */
	public Single<ApiResponse> updateOrder(OrderFeedback orderFeedback) {
		return getCustomApplication().getCurrentComponent().getOrderApi().addReview(orderFeedback)
				.doOnError(AppLogger::logException);
	}


	/**
	 * With isActive true and an order already cached, this emits the cache without a network call.
	 * Otherwise it fetches the order and stores the result, which also updates the mapped
	 * LiveData. A null or empty order id fails with OrderNotFoundException.
	 */
	public Single<OrderDetailsResponse> loadOrder(boolean isActive) {
		final String orderId = getOrderId();
		if (TextUtils.isEmpty(orderId)) {
			return Single.error(new OrderNotFoundException());

		} else {
			// reuse the cached order when requested
			final OrderDetailsResponse cachedValue = orderLiveData.getValue();
			if (cachedValue != null && isActive) {
				return Single.just(orderLiveData.getValue());

			} else {
				return getCustomApplication().getCurrentComponent().getOrderModel()
						.getOrder(orderId)
						.doOnSuccess(orderLiveData::setValue);
			}
		}
	}

	public String getOrderId() {
		return savedState.get("order_id");
	}


	public boolean isEditable() {
		final Boolean editable = savedState.get("is_editable");
		// A missing flag counts as not editable.
		return editable != null ? editable : false;
	}


	public Single<List<SurveyQuestion>> loadOrderItems(boolean isActive) {
		return loadOrder(isActive)
				.flatMap(order -> {
					return getCustomApplication().getCurrentComponent().getOrderApi()
							.getQuestions(order.store.storeId, order.orderType)
							.map(response -> {

								// The result is cast to ResultsResponse, and any other type makes
								// the map step throw, which fails the Single.
								List<SurveyQuestion> list = ((QuestionsResponse.ResultsResponse) response.result).results;
								// Votes are copied only when both questions and earlier answers
								// exist. A question with several matching answers keeps the last
								// one's vote, and a question with none keeps its own.
								if (list != null && list.size() > 0 && order.orderReview != null && order.orderReview.answers != null) {
									//map feedback items to items
									for (SurveyQuestion surveyQuestion : list) {
										for (SurveyAnswer surveyAnswer : order.orderReview.answers) {
											if (Objects.equals(surveyQuestion.questionId, surveyAnswer.questionId)) {
												surveyQuestion.vote = surveyAnswer.vote;
											}
										}
									}
								}

								return list;
							});
				});
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
