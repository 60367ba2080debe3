/*
 * Gives callers profile operations without asking them for the auth token, which the
 * implementation supplies itself. Most methods take model objects such as Contact, Address or
 * Labeled, and the implementation turns them into request bodies or parameters. getOrder is the
 * only method backed by the order API rather than ProfileApi.
 */
package com.mirotra.customer.core.profile.network;

import app.model.Labeled;
import app.network.response.ApiResponse;
import app.orders.source.OrderListCache;
import app.orders.source.OrderPageCache;

import com.mirotra.customer.core.common.network.response.DataResponse;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.profile.network.response.ProfileDataCall;
import com.mirotra.customer.core.profile.network.response.ProfileStoreCall;

import rx.Observable;
import rx.Single;

import java.io.File;

/**
 * Profile operations exposed as reactive streams. The Single methods wrap RequestExecutor.execute;
 * the Observable methods emit one value, then complete, or emit an error.
 */
public interface ProfileRepository {
    Single<OrderPageCache> getHistory(Integer offset, Integer count);

    Single<ProfileDataCall> getProfile();

    Observable<ApiResponse> sendConfirmationCode(Contact contact);

    Observable<ApiResponse> changeContactForLogin(Contact contact);

    Observable<ApiResponse> addContact(Contact contact);

    /**
     * Here the contact's value and type arrive as separate arguments, together with the code to
     * confirm, instead of as a Contact.
     */
    Single<ApiResponse> confirmContact(String contact, String code, Contact.ContactType contactType);

    Single<ProfileStoreCall> uploadAvatar(File avatar);

    Single<Profile> updateProfile(Profile profile);

    /**
     * oldContact is the current contact value, and contact supplies the new value and its type.
     */
    Observable<ApiResponse> updateContact(Contact contact, String oldContact);

    Observable<ApiResponse> deleteContact(Contact contact);

    Observable<Address> updateAddress(Address address);

    /**
     * The implementation sends address.getText() as the address id.
     */
    Observable<ApiResponse> deleteAddress(Labeled address);

    Single<DataResponse<Integer>> getPoints(String tenantId);

    Observable<Address> addAddress(Address address);

    Observable<ApiResponse> setPushToken(String pushToken);

    Single<OrderListCache> getOrder(String orderId);
}
