/*
 * Contract for giving a StoreListHolderFragment its members; ItemInjector implements it.
 */
package app.storelist.injection;

import app.store.browse.StoreListHolderFragment;

public interface ItemMembersInjector {
    void injectMembers(StoreListHolderFragment storeListHolderFragment);
}
