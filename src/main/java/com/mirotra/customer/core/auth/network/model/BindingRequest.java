/*
 * Gson request body carrying a binding id and a store id, with optional additional info.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

public class BindingRequest {

	@SerializedName("bindingId")
	String bindingId;

	@SerializedName("storeId")
	String storeId;

	@SerializedName("additionalInfo")
	String additionalInfo;

	/**
	 * Leaves additionalInfo null; only the three-argument constructor fills it.
	 */
	public BindingRequest(String bindingId, String storeId) {
		this.bindingId = bindingId;
		this.storeId = storeId;
	}

	public BindingRequest(String bindingId, String storeId, String additionalInfo) {
		this.bindingId = bindingId;
		this.additionalInfo = additionalInfo;
		this.storeId = storeId;
	}
}
