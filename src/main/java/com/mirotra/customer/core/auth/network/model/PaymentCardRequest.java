/*
 * Maps a CardInfo into the Gson body for a card request. It splits the holder name and parses the
 * expiry into a Date, and the caller's cardId becomes requestId.
 */
package com.mirotra.customer.core.auth.network.model;

import app.payment.model.CardInfo;
import app.shared.android.base.util.common.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PaymentCardRequest {

	@SerializedName("title")
	String title;

	@SerializedName("firstName")
	String firstName;

	@SerializedName("lastName")
	String lastName;

	@SerializedName("cardNumber")
	String cardNumber;

	@SerializedName("cvn")
	String cvn;

	@SerializedName("cardholderAddress")
	String cardholderAddress;

	@SerializedName("cardholderPostalCode")
	String cardholderPostalCode;

	@SerializedName("expirationDate")
	Date expirationDate;

	@SerializedName("requestId")
	String requestId;

	@SerializedName("storeId")
	String storeId;


	public PaymentCardRequest(CardInfo cardInfo, String storeId, String cardId) {

		this.title = cardInfo.title;
		// A null name leaves both name fields null. Splitting on single spaces takes the first and
		// last pieces: "Ann Lee Smith" gives Ann and Smith, and a one-word name fills both fields
		// with that word.
		if (cardInfo.cardholderName != null) {
			String[] parts = cardInfo.cardholderName.split(" ");
			this.firstName = parts[0];
			this.lastName = parts[parts.length - 1];
		}
		this.cardNumber = cardInfo.number;
		this.cvn = cardInfo.cvn;
		this.cardholderAddress = cardInfo.address;
		this.cardholderPostalCode = cardInfo.postalCode;
		// Month and year are joined with a slash before DateUtils parses them, so a month of 12
		// and a year of 25 become "12/25".
		this.expirationDate = DateUtils.parseCardExpirationDate(cardInfo.expiryMonth + "/" + cardInfo.expiryYear);
		this.requestId = cardId;
		this.storeId = storeId;
	}
}
