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

import i.e_2;
import i.i_2;

import java.io.File;

/**
 * Profile operations exposed as reactive streams. The i_2 methods wrap RequestExecutor.execute;
 * the e_2 methods emit one value, then complete, or emit an error.
 */
public interface ProfileRepository {
    i_2<OrderPageCache> getHistory2(Integer offset, Integer count);

    i_2<ProfileDataCall> getProfile2();

    e_2<ApiResponse> sendConfirmationCode2(Contact contact);

    e_2<ApiResponse> changeContactForLogin2(Contact contact);

    e_2<ApiResponse> addContact2(Contact contact);

    i_2<ApiResponse> confirmContact2(String contact, String code, Contact.ContactType contactType);

    i_2<ProfileStoreCall> uploadAvatar2(File avatar);

    i_2<Profile> updateProfile2(Profile profile);

    /**
     * oldContact identifies the existing value; the Contact supplies the new value and type.
     */
    e_2<ApiResponse> updateContact2(Contact contact, String oldContact);

    e_2<ApiResponse> deleteContact2(Contact contact);

    e_2<Address> updateAddress2(Address address);

    /**
     * The address id is read from the Labeled text.
     */
    e_2<ApiResponse> deleteAddress2(Labeled address);

    i_2<DataResponse<Integer>> getPoints2(String tenantId);

    e_2<Address> addAddress2(Address address);

    e_2<ApiResponse> setPushToken2(String pushToken);

    i_2<OrderListCache> getOrder(String orderId);
}
