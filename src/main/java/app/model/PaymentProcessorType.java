/*
 * Maps numeric payment processor codes to processor implementations. Gson reads the code from JSON
 * through the SerializedName strings, while fromRawValue converts a plain int through an explicit
 * switch. Each constant holds a factory and lazily creates a processor on the first
 * getPaymentProcessor call, then keeps returning that cached instance.
 */
package app.model;

import app.payment.processor.TestPaymentProcessor;
import app.payment.processor.OpenBankPaymentProcessor;
import app.payment.processor.TraknPayPaymentProcessor;
import app.payment.processor.WorldNetPaymentProvider;
import app.payment.processor.BluePayPaymentProcessor;
import app.payment.processor.EWayPaymentProcessor;
import app.payment.processor.PayOnlinePaymentProcessor;
import app.payment.processor.AlphaBankPaymentProcessor;
import app.payment.processor.OptomanyPaymentProcessor;
import app.payment.processor.DeepStackPaymentProcessor;
import app.payment.processor.CardstreamPaymentProcessor;
import app.payment.processor.DeepStackV2PaymentProcessor;
import app.payment.processor.AuthorizePaymentProcessor;
import app.payment.processor.BccKzPaymentProcessor;
import app.payment.processor.MyPosPaymentProcessor;
import app.payment.processor.DisabledPaymentProcessor;
import app.payment.processor.BasePaymentProcessor;

import com.google.gson.annotations.SerializedName;

import rx.functions.Func0;

public enum PaymentProcessorType {
    /**
     * The SerializedName strings are the decimal form of each rawValue, so a JSON value such as
     * "9" deserializes to BLUE_PAY.
     */
    @SerializedName("-1")
    TEST_PROCESSOR(-1, TestPaymentProcessor::new),
    @SerializedName("6")
    OPEN_BANK(6, OpenBankPaymentProcessor::new),
    @SerializedName("7")
    TRAKN_PAY(7, TraknPayPaymentProcessor::new),
    @SerializedName("8")
    WORLD_NET(8, WorldNetPaymentProvider::new),
    @SerializedName("9")
    BLUE_PAY(9, BluePayPaymentProcessor::new),
    @SerializedName("10")
    E_WAY(10, EWayPaymentProcessor::new),
    @SerializedName("11")
    PAY_ONLINE(11, PayOnlinePaymentProcessor::new),
    @SerializedName("13")
    ALPHA_BANK(13, AlphaBankPaymentProcessor::new),
    @SerializedName("17")
    OPTOMANY(17, OptomanyPaymentProcessor::new),
    @SerializedName("19")
    DEEP_STACK(19, DeepStackPaymentProcessor::new),
    @SerializedName("20")
    CARDSTREAM(20, CardstreamPaymentProcessor::new),
    @SerializedName("21")
    DEEP_STACK_V2(21, DeepStackV2PaymentProcessor::new),
    @SerializedName("22")
    AUTHORIZE(22, AuthorizePaymentProcessor::new),
    @SerializedName("23")
    BCC_KZ_BANK(23, BccKzPaymentProcessor::new),
    @SerializedName("24")
    MY_POS(24, MyPosPaymentProcessor::new),
    @SerializedName("-2")
    DISABLED_PROCESSOR(-2, DisabledPaymentProcessor::new);

    /**
     * Numeric code used by fromRawValue and mirrored in the SerializedName annotation.
     */
    public final int rawValue;
    /**
     * Factory run when getPaymentProcessor finds no cached processor yet.
     */
    private final Func0<BasePaymentProcessor> getPaymentProcessorFunc;
    /**
     * Cached processor for this constant, null until the first getPaymentProcessor call; because
     * enum constants are singletons, the cached object is shared by callers across the process.
     */
    private BasePaymentProcessor basePaymentProcessor;

    PaymentProcessorType(int value, Func0<BasePaymentProcessor> getPaymentProcessorFunc) {
        this.rawValue = value;
        this.getPaymentProcessorFunc = getPaymentProcessorFunc;
    }

    /**
     * Unlisted codes fall to the default branch, so fromRawValue(12) or fromRawValue(0) returns
     * DISABLED_PROCESSOR; -2 has no case of its own and reaches that same default, which matches
     * DISABLED_PROCESSOR's rawValue.
     */
    public static PaymentProcessorType fromRawValue(int rawValue) {
        switch (rawValue) {
            case -1:
                return TEST_PROCESSOR;
            case 6:
                return OPEN_BANK;
            case 7:
                return TRAKN_PAY;
            case 8:
                return WORLD_NET;
            case 9:
                return BLUE_PAY;
            case 10:
                return E_WAY;
            case 11:
                return PAY_ONLINE;
            case 13:
                return ALPHA_BANK;
            case 17:
                return OPTOMANY;
            case 19:
                return DEEP_STACK;
            case 20:
                return CARDSTREAM;
            case 21:
                return DEEP_STACK_V2;
            case 23:
                return BCC_KZ_BANK;
            case 24:
                return MY_POS;
            case 22:
            default:
                return DISABLED_PROCESSOR;
        }
    }

    public BasePaymentProcessor getPaymentProcessor() {
        // Creates the processor on first use only; later calls skip the factory and return the
        // same object.
        if (basePaymentProcessor == null) {
            basePaymentProcessor = getPaymentProcessorFunc.call();
        }
        return basePaymentProcessor;
    }
}
