/*
 * Wraps RxPermissions to request runtime permissions from whichever activity is in the foreground
 * at subscription time. The RxPermissions object is built on the main thread inside the chain, and
 * the resulting Boolean is delivered on the main thread.
 */
package app.common.util;

import com.tbruyelle.rxpermissions.RxPermissions;

import com.mirotra.customer.core.common.application.Application;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Отвечает за проверку необходимых разрешений на использование определённых возможностей устройства.
 */
public class PermissionChecker {

    private final Application application;

    public PermissionChecker(Application application) {
        this.application = application;
    }

    /**
     * @return true, if the permissions are granted.
     */
    public Observable<Boolean> checkPermissions(String... permissions) {
        return Observable.just("")
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(emptyString -> new RxPermissions(application.getForegroundActivity()))
                .flatMap(rxPermissions -> rxPermissions.request(permissions))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
