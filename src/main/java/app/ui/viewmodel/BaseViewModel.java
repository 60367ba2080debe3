/*
 * Base AndroidViewModel that keeps the SavedStateHandle for subclasses and logs init and onCleared
 * under the tag each subclass supplies.
 */
package app.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;

import app.common.util.AppLogger;

public abstract class BaseViewModel extends AndroidViewModel {
    protected final SavedStateHandle savedState;

    public BaseViewModel(@NonNull Application application,  SavedStateHandle savedState) {
        super(application);
        this.savedState = savedState;
        // getTag runs here, before subclass field initializers, so implementations must not depend
        // on instance fields.
        AppLogger.info(getTag(), "init");
    }

    protected abstract String getTag();

    protected com.mirotra.customer.core.common.application.Application getCustomApplication() {
        // Throws ClassCastException unless the running application is that custom Application
        // class.
        return (com.mirotra.customer.core.common.application.Application) getApplication();
    }

    @Override
    protected void onCleared() {
        AppLogger.info(getTag(), "onCleared");
        super.onCleared();
    }
}
