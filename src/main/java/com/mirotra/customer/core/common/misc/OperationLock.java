/*
 * Keeps a set of ids for operations now running, so the same operation is not started twice. A
 * caller marks an id before the work and must clear it afterwards, because nothing here removes an
 * id by itself. lockOrThrow, lockAsync and tryLock differ only in how a busy id is reported.
 */
package com.mirotra.customer.core.common.misc;

import app.common.util.ToastUtils;
import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;

import java.util.HashSet;

public class OperationLock {

	/**
	 * Adding an id twice keeps a single entry, so one clearInProgress call frees it.
	 */
	private final HashSet<String> operationsInProgress = new HashSet();

	public void markInProgress(String operationId) {
		this.operationsInProgress.add(operationId);
	}

	public boolean isInProgress(String operationId) {
		return this.operationsInProgress.contains(operationId);
	}

	public void clearInProgress(String operationId) {
		this.operationsInProgress.remove(operationId);
	}

	public void lockOrThrow(String operationId) {
		if (isInProgress(operationId)) {
			// A busy id fails with a localized message.
			throw new RuntimeException(DimenUtils.getString(R.string.operation_in_progress));
		}
		markInProgress(operationId);
	}

	public Single<Object> lockAsync(String operationId) {
		// The check runs when the Single is subscribed, not when lockAsync is called, and a busy
		// id arrives as an error signal.
		return Single.fromCallable(() -> {
			lockOrThrow(operationId);
			return CollectionUtils.NOTHING;
		});
	}

    /**
     * returns true if operation can be executed, and marks the operation as in progress. otherwise shows message and returns false.
     */
    public boolean tryLock(String operationId) {
        if (this.isInProgress(operationId)) {
            ToastUtils.showShortToast(Application.getInstance().getForegroundActivity(),
                    R.string.operation_in_progress);
            return false;
        }
        this.markInProgress(operationId);
        return true;
    }


}
