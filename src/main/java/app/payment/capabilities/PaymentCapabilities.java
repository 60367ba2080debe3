package app.payment.capabilities;

/**
 * What a payment processor offers. Processors pass the eight flags positionally, in the order of
 * the constructor.
 */
public class PaymentCapabilities {

    public final boolean cash;
    public final boolean card;
    public final boolean wallet;
    public final boolean online;
    public final boolean tips;
    public final boolean saved;
    public final boolean paid;
    public final boolean disableSavedInstruments;

    public PaymentCapabilities(boolean cash, boolean card, boolean wallet, boolean online,
                               boolean tips, boolean saved, boolean paid,
                               boolean disableSavedInstruments) {
        this.cash = cash;
        this.card = card;
        this.wallet = wallet;
        this.online = online;
        this.tips = tips;
        this.saved = saved;
        this.paid = paid;
        this.disableSavedInstruments = disableSavedInstruments;
    }
}
