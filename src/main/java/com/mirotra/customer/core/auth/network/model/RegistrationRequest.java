/*
 * Gson registration body holding the account details, the birth date and a list of languages.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RegistrationRequest {

	@SerializedName("email")
	public String email;

	@SerializedName("password")
	public String password;

	@SerializedName("homephone")
	public String homephone;

	@SerializedName("firstName")
	public String firstName;

	@SerializedName("lastName")
	public String lastName;

	@SerializedName("birthDate")
	public Date birthDate;

	@SerializedName("languages")
	public List<ValueWrapper> languages;

	public RegistrationRequest(String email, String password, String homephone, String firstName, String lastName, Date birthDate) {
		this.email = email;
		this.password = password;
		this.homephone = homephone;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthDate = birthDate;
		// Languages start as a single entry that wraps the default locale's language code, for
		// example "en" on an English device. It is serialized as a list of objects, each with a
		// value key.
		this.languages = new ArrayList<>();
		this.languages.add(new ValueWrapper(Locale.getDefault().getLanguage()));
	}

}
