package com.mirotra.customer.core.profile.network;

import app.constants.api.ApiLocator;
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

import g.b0;
import g.h0;

import i.e_2;
import i.i_2;

import java.io.File;

/**
 * Each call reads PosAccount.getToken() inside the lambda, so the token is read when the request
 * is built rather than when this repository is created.
 */
public class ProfileRepositoryImpl implements ProfileRepository {


    /**
     * Form field name of the multipart avatar part.
     */
    private static final String FILE_PART_NAME = "file";

    public i_2<OrderPageCache> getHistory2(final Integer offset, final Integer count) {
        return RequestExecutor.execute(() -> ApiLocator.profileApi().getHistory(offset, count, PosAccount.getToken()));
    }

    public i_2<ProfileDataCall> getProfile2() {
        return RequestExecutor.execute(() -> ApiLocator.profileApi().getProfile(PosAccount.getToken()));
    }

    public e_2<ApiResponse> sendConfirmationCode2(Contact contact) {
        // On success, emits the response once and then completes, so subscribers see exactly one
        // item. Failures go to the error callback, with no item emitted.
        return e_2.h(emitter -> ApiLocator.profileApi().sendConfirmationCode(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    @Override
    public e_2<ApiResponse> changeContactForLogin2(Contact contact) {


        return e_2.h(emitter -> ApiLocator.profileApi().changeContactForLogin(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    public e_2<ApiResponse> addContact2(final Contact contact) {
        return e_2.h(emitter -> ApiLocator.profileApi().addContact(new ContactRequest(contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    public i_2<ApiResponse> confirmContact2(final String contact, final String code, final Contact.ContactType contactType) {
        return RequestExecutor.execute(() -> ApiLocator.profileApi().confirmContact(new ConfirmContactRequest(contact, code, contactType), PosAccount.getToken()));
    }

    /**
     * A null file fails fast through the returned stream instead of throwing to the caller.
     */
    public i_2<ProfileStoreCall> uploadAvatar2(File avatar) {
        if (avatar == null) {
            return i_2.k(new NullPointerException("Avatar file is null"));
        }
        return RequestExecutor.execute(() -> {
            // The content type is always image/jpg whatever the file holds. The file's own name
            // becomes the uploaded file name.
            h0 requestFile = h0.create(b0.d("image/jpg"), avatar);
            g.c0.b_2 body = g.c0.b_2.c(FILE_PART_NAME, avatar.getName(), requestFile);
            return ApiLocator.profileApi().uploadAvatar(body, PosAccount.getToken());
        });
    }

    /**
     * Unwraps the response and emits only its result field, not the wrapper.
     */
    public i_2<Profile> updateProfile2(final Profile profile) {
        return RequestExecutor.execute(() -> ApiLocator.profileApi().updateProfile(profile, PosAccount.getToken()))
                .o(s -> s.result);
    }

    public e_2<ApiResponse> updateContact2(final Contact contact, String oldContact) {
        return e_2.h(emitter -> ApiLocator.profileApi().updateContact(new ContactUpdateRequest(oldContact, contact), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    /**
     * The parameter name does not limit it to email; the contact's own type is sent.
     */
    public e_2<ApiResponse> deleteContact2(final Contact email) {
        return e_2.h(emitter -> ApiLocator.profileApi().deleteContact(new ContactRequest(email), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    /**
     * Emits the address from the response result rather than the one passed in.
     */
    public e_2<Address> updateAddress2(final Address address) {
        return e_2.h(emitter -> ApiLocator.profileApi().updateAddress(address, PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data.result);
            emitter.onCompleted();
        }, emitter::e)));
    }

    public e_2<ApiResponse> deleteAddress2(final Labeled address) {
        // A null address throws inside the emitter when subscribed.
        return e_2.h(emitter -> ApiLocator.profileApi().deleteAddress(address.getText(), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));
    }

    public i_2<DataResponse<Integer>> getPoints2(String tenantId) {
        return RequestExecutor.execute(() -> ApiLocator.profileApi().getPoints(tenantId, PosAccount.getToken()));
    }

    public e_2<Address> addAddress2(final Address address) {
        return e_2.h(emitter -> ApiLocator.profileApi().addAddress(address, PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data.result);
            emitter.onCompleted();
        }, emitter::e)));
    }

    @Override
    public e_2<ApiResponse> setPushToken2(String pToken) {
        return e_2.h(emitter -> ApiLocator.profileApi().setPushToken(new PushTokenRequest(pToken), PosAccount.getToken()).enqueue(new RequestExecutor<>(data -> {
            emitter.f(data);
            emitter.onCompleted();
        }, emitter::e)));

    }

    public i_2<OrderListCache> getOrder(String id) {
        // The order id is passed twice, as the signature of getOrderById requires.
        return RequestExecutor.execute(() -> ApiLocator.orderApi().getOrderById(id, PosAccount.getToken(), id));
    }


}
