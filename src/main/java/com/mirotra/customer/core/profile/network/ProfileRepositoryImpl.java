/*
 * Implements ProfileRepository by looking up the API from ApiLocator on each call and attaching
 * PosAccount.getToken(). It works in two styles. The Single methods give RequestExecutor.execute a
 * lambda that builds the Call. The Observable methods use Observable.create to enqueue the Call
 * with a RequestExecutor callback: on success it emits one value and completes, and on failure it
 * forwards the error to onError. Because Observable.create runs its lambda on each subscription,
 * the API lookup, the token read and the request are repeated for every subscriber.
 */
package com.mirotra.customer.core.profile.network;

import app.common.utils.ApiLocator;
import app.model.Labeled;
import app.network.response.ApiResponse;
import app.orders.source.OrderListCache;
import app.orders.source.OrderPageCache;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.common.network.response.DataResponse;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.ConfirmContactRequest;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.ContactRequest;
import com.mirotra.customer.core.profile.network.model.ContactUpdateRequest;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.profile.network.model.PushTokenRequest;
import com.mirotra.customer.core.profile.network.response.ProfileDataCall;
import com.mirotra.customer.core.profile.network.response.ProfileStoreCall;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Single;

import java.io.File;

public class ProfileRepositoryImpl implements ProfileRepository {


    /**
     * Form-data field name given to the avatar part in uploadAvatar.
     */
    private static final String FILE_PART_NAME = "file";

    public Single<OrderPageCache> getHistory(final Integer offset, final Integer count) {
        return RequestExecutor.execute(() -> ApiLocator.getProfileApi().getHistory(offset, count, PosAccount.getToken()));
    }

    public Single<ProfileDataCall> getProfile() {
        return RequestExecutor.execute(() -> ApiLocator.getProfileApi().getProfile(PosAccount.getToken()));
    }

    public Observable<ApiResponse> sendConfirmationCode(Contact contact) {
        // ContactRequest copies only the contact's value and type, and the whole ApiResponse is
        // emitted as it arrives.
        return Observable.create(emitter -> ApiLocator.getProfileApi().sendConfirmationCode(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    @Override
    public Observable<ApiResponse> changeContactForLogin(Contact contact) {


        return Observable.create(emitter -> ApiLocator.getProfileApi().changeContactForLogin(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    public Observable<ApiResponse> addContact(final Contact contact) {
        return Observable.create(emitter -> ApiLocator.getProfileApi().addContact(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    public Single<ApiResponse> confirmContact(final String contact, final String code, final Contact.ContactType contactType) {
        return RequestExecutor.execute(() -> ApiLocator.getProfileApi().confirmContact(new ConfirmContactRequest(contact, code, contactType), PosAccount.getToken()));
    }

    public Single<ProfileStoreCall> uploadAvatar(File avatar) {
        // A null file yields an error Single, so the failure reaches the subscriber's onError and
        // no request is built.
        if (avatar == null) {
            return Single.error(new NullPointerException("Avatar file is null"));
        }
        return RequestExecutor.execute(() -> {
            // The file is always labelled image/jpg whatever its real format, and its own name
            // becomes the part's filename.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), avatar);
            MultipartBody.Part body = MultipartBody.Part.createFormData(FILE_PART_NAME, avatar.getName(), requestFile);
            return ApiLocator.getProfileApi().uploadAvatar(body, PosAccount.getToken());
        });
    }

    public Single<Profile> updateProfile(final Profile profile) {
        return RequestExecutor.execute(() -> ApiLocator.getProfileApi().updateProfile(profile, PosAccount.getToken()))
                .map(s -> s.result);
    }

    public Observable<ApiResponse> updateContact(final Contact contact, String oldContact) {
        // The old value sits next to the new contact's value and type in a single
        // ContactUpdateRequest.
        return Observable.create(emitter -> ApiLocator.getProfileApi().updateContact(new ContactUpdateRequest(oldContact, contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    /**
     * Despite the parameter name, the value and type of any contact type are sent.
     */
    public Observable<ApiResponse> deleteContact(final Contact email) {
        return Observable.create(emitter -> ApiLocator.getProfileApi().deleteContact(new ContactRequest(email), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    public Observable<Address> updateAddress(final Address address) {
        return Observable.create(emitter -> ApiLocator.getProfileApi().updateAddress(address, PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            // Emits the Address inside the response's result field rather than the wrapper.
            emitter.onNext(data.result);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    public Observable<ApiResponse> deleteAddress(final Labeled address) {
        // The Labeled's text is sent as the addressId query parameter, so it must hold the address
        // id and not a display label.
        return Observable.create(emitter -> ApiLocator.getProfileApi().deleteAddress(address.getText(), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    public Single<DataResponse<Integer>> getPoints(String tenantId) {
        return RequestExecutor.execute(() -> ApiLocator.getProfileApi().getPoints(tenantId, PosAccount.getToken()));
    }

    public Observable<Address> addAddress(final Address address) {
        // As in updateAddress, the server's Address from data.result is emitted, not the instance
        // passed in.
        return Observable.create(emitter -> ApiLocator.getProfileApi().addAddress(address, PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data.result);
            emitter.onCompleted();
        }, emitter::onError)));
    }

    @Override
    public Observable<ApiResponse> setPushToken(String pToken) {
        // PushTokenRequest adds its fixed type field next to the token.
        return Observable.create(emitter -> ApiLocator.getProfileApi().setPushToken(new PushTokenRequest(pToken), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.onNext(data);
            emitter.onCompleted();
        }, emitter::onError)));

    }

    public Single<OrderListCache> getOrder(String id) {
        // The order id is passed as both the first and the third argument of getOrderById.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().getOrderById(id, PosAccount.getToken(), id));
    }


}
