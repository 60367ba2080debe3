/*
 * On any received broadcast, clears all orders in the order model and then the store repository's
 * cache, both reached through the application component.
 */
package app.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirotra.customer.core.common.application.Application;

public class CacheClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Application.getComponent().getOrderModel().clearAllOrders();
        Application.getComponent().getStoreRepository().clearCache();
    }
}
