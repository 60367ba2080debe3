/*
 * Represents a payment method for an order, either a real saved instrument or a placeholder whose
 * id is a fixed prefix plus the payment type value. Gson serializes it and also accepts the
 * alternate field keys, while Parcel writes and reads the fields in one fixed order. The public
 * constructor gives offline payment types the disabled processor, so only online types keep a real
 * one.
 */
package app.payment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.model.Labeled;
import app.model.PaymentProcessorType;
import app.common.util.FormatUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PaymentInstrument implements Labeled, Parcelable {

    @SerializedName(value = "instrumentId", alternate = "f")
    private final String instrumentId;

    @SerializedName(value = "paymentType", alternate = "a")
    public final OrderDto.PaymentType paymentType;

    @SerializedName(value = "processorType", alternate = "b")
    public final PaymentProcessorType processorType;

    @SerializedName(value = "alias", alternate = "c")
    public final String alias;

    @SerializedName(value = "clientSideId", alternate = "d")
    public final String clientSideId;

    @SerializedName(value = "isDefault", alternate = "e")
    public boolean isDefault;

    private static final String placeholderPrefix = "com.mirotra.placeholder.";

    /**
     * Rejects a null or empty id. paymentType must be assigned before the last line because
     * isOnline reads it; for example an offline type with any processor ends up with
     * DISABLED_PROCESSOR.
     */
    public PaymentInstrument(String instrumentId, PaymentType paymentType, PaymentProcessorType processorType, String alias, String clientSideId) {
        if (TextUtils.isEmpty(instrumentId)) {
            throw new IllegalArgumentException("instrumentId is a required value");
        }
        this.instrumentId = instrumentId;
        this.paymentType = paymentType;
        this.alias = alias;
        this.clientSideId = clientSideId;
        this.processorType = (processorType == null || !isOnline()) ? PaymentProcessorType.DISABLED_PROCESSOR : processorType;
    }

    public static PaymentInstrument createMobile(String instrumentId, PaymentProcessorType processorType, String alias, String clientSideId) {
        return new PaymentInstrument(instrumentId, PaymentType.MOBILE, processorType, alias, clientSideId);
    }

    /**
     * The id is a placeholder, so isPlaceholder is true and getIconRes falls back to the type's
     * icon.
     */
    public static PaymentInstrument createForType(PaymentType paymentType, PaymentProcessorType supportedProcessor) {
        return new PaymentInstrument(buildPlaceholderId(paymentType), paymentType, supportedProcessor, null, null);
    }

    /**
     * A null type is treated as UNKNOWN, so the prefix is always followed by a type value.
     */
    private static String buildPlaceholderId(PaymentType paymentType) {
        return placeholderPrefix + ((paymentType == null) ? PaymentType.UNKNOWN : paymentType).getValue();
    }

    @Override
    public String toString() {
        return "{ \"paymentType\": " + paymentType.getValue() + ", \"processorType\": " + processorType.rawValue + ", \"isDefault\": " + isDefault + " }";
    }

    @Override
    public String getText() {
        // Falls back to the placeholder id for an empty id, which the public constructor rejects
        // but deserialization can still produce.
        return TextUtils.isEmpty(instrumentId) ? buildPlaceholderId(paymentType) : instrumentId;
    }

    public int getIconRes() {
        // card logo from the alias, unless this is a placeholder or has no alias
        return (isPlaceholder() || TextUtils.isEmpty(alias)) ? paymentType.getIconRes() : FormatUtils.getCardLogoResource(alias);
    }

    public String getDisplayName(Context context) {
        // The alias is shown when present, otherwise the payment type's localized name.
        return TextUtils.isEmpty(alias) ? context.getString(paymentType.getNameRes()) : alias;
    }

    public String getPayLabel(Context context) {
        return isOnline() ? context.getString(R.string.pay_online) : context.getString(R.string.pay_later);
    }

    public boolean isOnline() {
        return paymentType.isOnline();
    }

    public boolean isPlaceholder() {
        // Empty ids count as placeholders, as do ids that contain the prefix anywhere, not only at
        // the start.
        return TextUtils.isEmpty(instrumentId) || instrumentId.contains(placeholderPrefix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly; enums travel as their raw
        // int values and isDefault as one byte.
        dest.writeString(this.instrumentId);
        dest.writeInt(this.paymentType.getValue());
        dest.writeInt(this.processorType.rawValue);
        dest.writeString(this.alias);
        dest.writeString(this.clientSideId);
        dest.writeByte(this.isDefault ? (byte) 1: (byte) 0);
    }

    /**
     * Skips the empty-id check and processor normalization, restoring values exactly as written.
     */
    protected PaymentInstrument(Parcel in) {
        this.instrumentId = in.readString();
        this.paymentType = PaymentType.fromRawValue(in.readInt());
        this.processorType = PaymentProcessorType.fromRawValue(in.readInt());
        this.alias = in.readString();
        this.clientSideId = in.readString();
        this.isDefault = in.readByte() != 0;
    }

    public static final Creator<PaymentInstrument> CREATOR = new Creator<PaymentInstrument>() {

        @Override
        public PaymentInstrument createFromParcel(Parcel source) {
            return new PaymentInstrument(source);
        }

        @Override
        public PaymentInstrument[] newArray(int size) {
            return new PaymentInstrument[size];
        }
    };
}
