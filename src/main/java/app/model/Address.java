/*
 * Holds one delivery address with coordinates, identified by a string id that equals and hashCode
 * use alone. Constructors build it from another Address, the profile network model, a platform
 * geocoder result, a network GeocodeResult, a PosLocation or a Parcel. toProfileAddress and
 * writeToParcel convert it back out. Geocoded addresses get a random UUID id, so two lookups of
 * the same point are not equal. formatAddress builds display text from fullAddress plus localized
 * detail strings.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.helpers.CollectionUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.location.network.model.GeocodeResult;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Address implements Labeled, Parcelable {

	/**
	 * Sorts by fullAddress, with "" given to orDefault as the default for a missing value;
	 * String.compareTo makes the order case-sensitive.
	 */
	public static final Comparator<? super Address> FULL_ADDRESS_ORDER = (lhs, rhs) -> {
		String f1 = CollectionUtils.orDefault(lhs.fullAddress, "");
		String f2 = CollectionUtils.orDefault(rhs.fullAddress, "");
		return f1.compareTo(f2);
	};

	/**
	 * Boxed so a missing coordinate is null rather than 0.0; hasCoordinates and toLocation depend
	 * on that.
	 */
	public Double latitude;
	public Double longitude;
	public String fullAddress;
	public String street;
	public String country;
	public String state;
	public String city;
	public String postalCode;
	public String houseNumber;

	public String apartment;
	public String floor;
	public String entrance;
	public String intercom;
	public String comment;
	/**
	 * Identity of the address; equals, hashCode, getText and the profile model all use it.
	 */
	private String id;

	public boolean isDefault;

	public Address(String addressId) {
		// Rejects null and empty ids; the PosLocation and Parcel constructors set id without this
		// check.
		if (TextUtils.isEmpty(addressId)) {
			throw new IllegalArgumentException("addressId is null");
		}
		this.id = addressId;
	}

	/**
	 * Copies every field of other except id, under the given id; a null other leaves only the id
	 * set.
	 */
	public Address(String addressId, Address other) {
		this(addressId);
		if (other == null) return;

		fullAddress = other.fullAddress;
		country = other.country;
		state = other.state;
		city = other.city;
		postalCode = other.postalCode;
		street = other.street;
		houseNumber = other.houseNumber;
		apartment = other.apartment;
		floor = other.floor;
		entrance = other.entrance;
		intercom = other.intercom;
		comment = other.comment;
		latitude = other.latitude;
		longitude = other.longitude;
		isDefault = other.isDefault;
	}

	public Address(com.mirotra.customer.core.profile.network.model.Address profileAddress) {
		// Takes its id from the profile model; street and houseNumber are not read from it.
		this(profileAddress.addressId);

		fullAddress = profileAddress.fullAddress;
		country = profileAddress.country;
		state = profileAddress.state;
		city = profileAddress.city;
		postalCode = profileAddress.zip;
		apartment = profileAddress.apartment;
		floor = profileAddress.floor;
		entrance = profileAddress.entrance;
		intercom = profileAddress.intercom;
		comment = profileAddress.details;
		latitude = profileAddress.latitude;
		longitude = profileAddress.longitude;
		isDefault = profileAddress.isDefault;
	}

	public Address(android.location.Address androidAddress) {
		this(UUID.randomUUID().toString());

		country = androidAddress.getCountryName();
		state = androidAddress.getAdminArea();

		// City prefers the sub-administrative area over the locality.
		if (!TextUtils.isEmpty(androidAddress.getSubAdminArea())) {
			city = androidAddress.getSubAdminArea();
		} else {
			city = androidAddress.getLocality();
		}

		postalCode = androidAddress.getPostalCode();
		street = androidAddress.getThoroughfare();
		houseNumber = androidAddress.getSubThoroughfare();

		// Empty parts are skipped: street "Elm Road", no house number, city "Springfield" and no
		// country give "Elm Road, Springfield"; all four empty give "".
		List<String> partList = new ArrayList<>();
		if (!TextUtils.isEmpty(street)) partList.add(street);
		if (!TextUtils.isEmpty(houseNumber)) partList.add(houseNumber);
		if (!TextUtils.isEmpty(city)) partList.add(city);
		if (!TextUtils.isEmpty(country)) partList.add(country);

		fullAddress = TextUtils.join(", ", partList);

		// Left null when the platform address lacks a coordinate, rather than taking a 0.0
		// default.
		latitude = androidAddress.hasLatitude() ? androidAddress.getLatitude() : null;
		longitude = androidAddress.hasLongitude() ? androidAddress.getLongitude() : null;
	}

	public Address(GeocodeResult result) {
		this(UUID.randomUUID().toString());

		// Coordinates stay null when the result has no LatLng.
		fullAddress = result.formattedAddress;
		country = result.getCountry();
		state = result.getAdministrativeArea1();
		city = result.getLocality();
		postalCode = result.getPostalCode();
		street = result.getRoute();
		houseNumber = result.getStreetNumber();
		LatLng coordinates = result.getLatLng();
		if (coordinates != null) {
			latitude = coordinates.latitude;
			longitude = coordinates.longitude;
		}
	}

	/**
	 * Bypasses this(String) and sets the id directly; only coordinates and text are filled.
	 */
	public Address(PosLocation posLocation) {
		this.latitude = posLocation.latitude;
		this.longitude = posLocation.longitude;
		this.fullAddress = posLocation.addressDescription;
		this.id = UUID.randomUUID().toString();
	}

	/**
	 * Used by getAddressOrEmpty as the fallback when no lookup succeeds.
	 */
	public static Address fromCoordinates(Double latitude, Double longitude) {
		Address address = new Address(UUID.randomUUID().toString());
		address.latitude = latitude;
		address.longitude = longitude;
		return address;
	}

	@Override
	public String getText() {
		// The Labeled text is the id, not the address line.
		return id;
	}

	public String formatAddress() {
		// An empty fullAddress gives "" even when detail fields are filled.
		if (TextUtils.isEmpty(fullAddress)) return "";

		List<String> list = new ArrayList<>();
		// Each non-empty detail is put into its localized format, in the order apartment,
		// entrance, floor, intercom.
		if (!TextUtils.isEmpty(apartment)) {
			String res = Application.getInstance().getString(R.string.address_apartment);
			list.add(String.format(res, apartment));
		}
		if (!TextUtils.isEmpty(entrance)) {
			String res = Application.getInstance().getString(R.string.address_entrance);
			list.add(String.format(res, entrance));
		}
		if (!TextUtils.isEmpty(floor)) {
			String res = Application.getInstance().getString(R.string.address_floor);
			list.add(String.format(res, floor));
		}
		if (!TextUtils.isEmpty(intercom)) {
			String res = Application.getInstance().getString(R.string.address_intercom);
			list.add(String.format(res, intercom));
		}

		// The joined details follow fullAddress with no separator added here, and the comment
		// format is appended last the same way, so any separator must come from the resource
		// formats.
		String result = fullAddress + TextUtils.join(", ", list);
		if (!TextUtils.isEmpty(comment)) {
			String res = Application.getInstance().getString(R.string.address_comment);
			result += String.format(res, comment);
		}
		return result;
	}

	public LatLng toLatLng() {
		// Null when hasCoordinates is false, including at (0.0, 0.0).
		if (!hasCoordinates()) return null;
		return new LatLng(latitude, longitude);
	}

	public PosLocation toLocation() {
		// Checks only for null, so (0.0, 0.0) still gives a PosLocation, unlike toLatLng.
		if (latitude != null && longitude != null) {
			return new PosLocation(latitude, this.longitude);
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Address)) return false;

		Address address = (Address) o;

		// Only ids are compared; two addresses with identical text but different ids are not
		// equal.
		return id.equals(address.id);
	}

	public boolean hasCoordinates() {
		// (0.0, 0.0) counts as no coordinates; (0.0, 10.0) counts as having them.
		return latitude != null && longitude != null && (latitude != 0.00 || longitude != 0.00);
	}

	/**
	 * A point the geocoder could not name: it has no fullAddress.
	 */
	public boolean isBadAddress() {
		return TextUtils.isEmpty(fullAddress);
	}

	/**
	 * Coordinates are enough, so a bad address is still complete.
	 */
	public boolean isComplete() {
		return hasCoordinates();
	}

	/**
	 * Same test as isBadAddress.
	 */
	public boolean isFullAddressEmpty() {
		return TextUtils.isEmpty(fullAddress);
	}

	@Override
	public int hashCode() {
		// Consistent with equals because both use only id.
		return id.hashCode();
	}

	public com.mirotra.customer.core.profile.network.model.Address toProfileAddress() {
		com.mirotra.customer.core.profile.network.model.Address profileAddress =
				new com.mirotra.customer.core.profile.network.model.Address(id);
		// street and houseNumber are not copied, and the profile constructor does not read them
		// either.
		profileAddress.fullAddress = fullAddress;
		profileAddress.country = country;
		profileAddress.city = city;
		profileAddress.zip = postalCode;
		profileAddress.state = state;
		profileAddress.floor = floor;
		profileAddress.entrance = entrance;
		profileAddress.intercom = intercom ;
		profileAddress.apartment = apartment;
		profileAddress.details = comment;
		profileAddress.longitude = longitude;
		profileAddress.latitude = latitude;
		profileAddress.isDefault = isDefault;
		return profileAddress;
	}

	@Override
	public String toString() {
		return "AddressModel {" +
				"\"id\": \"" + id + '\"' +
				", \"fullAddress\": \"" + fullAddress + '\"' +
				", \"latitude\": " + latitude +
				", \"longitude\": " + longitude +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Address(Parcel) field for field; a new
		// field goes in the same place in both.
		dest.writeString(this.id);
		dest.writeString(this.fullAddress);
		dest.writeString(this.country);
		dest.writeString(this.state);
		dest.writeString(this.city);
		dest.writeString(this.postalCode);
		dest.writeString(this.street);
		dest.writeString(this.houseNumber);
		dest.writeString(this.apartment);
		dest.writeString(this.floor);
		dest.writeString(this.entrance);
		dest.writeString(this.intercom);
		dest.writeString(this.comment);
		// writeValue lets a null coordinate survive parceling, which writeDouble could not.
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
	}

	protected Address(Parcel in) {
		this.id = in.readString();
		this.fullAddress = in.readString();
		this.country = in.readString();
		this.state = in.readString();
		this.city = in.readString();
		this.postalCode = in.readString();
		this.street = in.readString();
		this.houseNumber = in.readString();
		this.apartment = in.readString();
		this.floor = in.readString();
		this.entrance = in.readString();
		this.intercom = in.readString();
		this.comment = in.readString();
		// readValue returns the boxed Double, or null if null was written.
		this.latitude = (Double) in.readValue(Double.class.getClassLoader());
		this.longitude = (Double) in.readValue(Double.class.getClassLoader());
		this.isDefault = in.readByte() != 0;
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
