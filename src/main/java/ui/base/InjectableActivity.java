/*
 * Base activity that, right after the base onCreate, gets the application-wide AppComponent and
 * passes it to the subclass's inject. Injected fields are therefore ready once super.onCreate
 * returns.
 */
package ui.base;

import android.os.Bundle;

import app.ui.base.BaseActivity2;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;

public abstract class InjectableActivity extends BaseActivity2 {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = Application.getComponent();
        inject(component);
    }

    protected abstract void inject(AppComponent component);

}
