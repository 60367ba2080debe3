/*
 * Wraps RxJava 1 Singles so that failures go through an ErrorMapper before the work runs again.
 * errorHandler is the shared core: retryWhen hands each error to the mapper, resubscribes when the
 * mapper emits, and ends with the mapper's error otherwise. retryOnError, retryAfterDelay and
 * retryCall build retried Singles on top of it. showRetryDialog supplies a mapper that asks the
 * user on the main thread whether to retry, cancel or, if allowed, ignore the failure.
 */
package app.rx.util;

import android.app.Dialog;

import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.ui.base.BaseActivity;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.UserCancelRetryAction;
import com.mirotra.customer.core.common.errors.UserIgnoreRetryAction;
import com.mirotra.customer.core.common.misc.DialogUtils;
import com.mirotra.customer.core.common.misc.ErrorMessage;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func0;

import java.util.concurrent.TimeUnit;

public class RetryUtils {

    /**
     * Only a failure of result switches to retryAfterDelay, and the throwable itself is dropped;
     * from then on onRefresh, not result, is what gets retried.
     */
    public static Single<Object> retryOnError(Action0 onRefresh, Single<Object> result, ErrorMapper errorMapper, String TAG, Scheduler scheduler) {
        return result.onErrorResumeNext(e -> retryAfterDelay(onRefresh, errorMapper, TAG, scheduler));
    }

    public static Single<Object> retryAfterDelay(Action0 onRefresh, ErrorMapper errorMapper, String TAG, Scheduler scheduler) {
        return Single.create(subscriber -> {
            // The inner Single runs onRefresh anew on every subscription, so each resubscription
            // by errorHandler calls it again; success emits CollectionUtils.EMPTY_VALUE after a 1
            // ms delay on scheduler.
            Single.create(singleSubscriber -> {
                onRefresh.call();
                singleSubscriber.onSuccess(CollectionUtils.EMPTY_VALUE);
            }).delay(1, TimeUnit.MILLISECONDS, scheduler)
                    .compose(errorHandler(errorMapper, scheduler))
                    .subscribe(subscriber::onSuccess, subscriber::onError);
        });
    }

    public static <T> Single<T> retryCall(Func0<Single<T>> body, ErrorMapper errorMapper, String TAG, Scheduler scheduler) {
        return Single.create(subscriber -> {
            // Calling body inside create builds a fresh Single for every subscription, so a retry
            // re-runs the whole call instead of replaying a finished source.
            Single.<T>create(singleSubscriber -> body.call().subscribe(singleSubscriber))
                    .delay(1, TimeUnit.MILLISECONDS, scheduler)
                    .compose(errorHandler(errorMapper, scheduler))
                    .subscribe(subscriber::onSuccess, subscriber::onError);
        });
    }

    /**
     * @param activity                   pass it if you have access to activity
     * @param additionalErrorDescription pass it if you need to customize error message
     */
    public static ErrorMapper showRetryDialog(BaseActivity activity, boolean isPayment, boolean ignoreAndProceedAllowed, String additionalErrorDescription) {
        // The mapper's observable shows the dialog when subscribed, and subscribeOn moves that
        // onto the Android main thread. Retry emits null so errorHandler resubscribes, and Cancel
        // fails with UserCancelRetryAction, which ends the chain.
        return error -> Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                AppLogger.logException(error);
                showDialog(subscriber);
            }

            private void showDialog(Subscriber<? super Object> subscriber) {
                // if no activity supplied, get it some other way
                BaseActivity activityForDialog = activity == null ? Application.getInstance().getForegroundActivity() : activity;
                // convert message if we can
                ErrorMessage errorMessage = ApiHelper.toErrorMessage(error, activityForDialog);
                String errMessage = errorMessage.message;
                if (additionalErrorDescription != null) {
                    // For example, a description "Order failed" and a message "Timeout" give
                    // "Order failed", a blank line, then "Timeout".
                    errMessage = additionalErrorDescription + "\n\n" + errMessage;
                }

                //show for the user
                DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(activityForDialog)
                        .setNeutralButton(R.string.retry, (dialog, which) -> subscriber.onNext(null))
                        .setNegativeButton(R.string.cancel_button_text, (dialog, which) -> subscriber.onError(new UserCancelRetryAction(error)))
                        .setCancelable(false)
                        .setTitle(errorMessage.title)
                        .setMessage(errMessage);

                // (business decides) whether "Ignore and proceed" is allowed
                if (ignoreAndProceedAllowed) {
                    // button text depends on whether this is a payment
                    int buttonNameString = isPayment ? R.string.ignore_and_proceed_payment : R.string.ignore_and_proceed_operation;
                    // The positive button first asks for confirmation, and its label resource is
                    // reused as the confirmation dialog's message id.
                    builder.setPositiveButton(buttonNameString, (dialog, which) -> createIgnoreDialog(error, subscriber, buttonNameString, activityForDialog));
                }
                builder.show();
            }

            private Dialog createIgnoreDialog(Throwable error, Subscriber<? super Object> subscriber, int dialogMessageId, BaseActivity activity) {
                // The no-argument callback ends the chain with UserIgnoreRetryAction. The click
                // listener reopens the retry dialog for the same subscriber, so the user can still
                // retry or cancel.
                return DialogFactory.createConfirmDialogById(activity, dialogMessageId, () -> subscriber.onError(new UserIgnoreRetryAction(error)), (dialog, which) -> showDialog(subscriber));
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single.Transformer<T, T> errorHandler(ErrorMapper errorMapper, Scheduler scheduler) {
        // each error is handed to the mapper; its emission retries, its error ends the chain
        return observable -> observable.retryWhen(o -> o.flatMap(throwable -> {
            AppLogger.debug("", " handleErrors " + throwable);
            // limit(1) lets each error cause at most one resubscription even if the mapper emits
            // more. observeOn makes the resubscription run on scheduler instead of the dialog's
            // main thread.
            return errorMapper.handleError(throwable).limit(1).observeOn(scheduler);
        }));
    }

}
