/*
 * Gson model of one message as it appears in a MessagesResponse page: id, creation, schedule and
 * send dates, a MessageType decoded from its numeric code, subject, body and any attached promo
 * codes.
 */
package com.mirotra.customer.core.messages.network.model;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.promo.network.model.PromoCode;

import java.util.Date;
import java.util.List;

public class Message implements Labeled
{
    @SerializedName(value = "id")
    public String messageId;
    @SerializedName(value = "created")
    public Date created;
    @SerializedName(value = "type")
    public MessageType type;
    @SerializedName(value = "sendAt")
    public Date scheduledAt;
    @SerializedName(value = "sent")
    public Date sent;
    @SerializedName(value = "subject")
    public String subject;
    @SerializedName(value = "text")
    public String text;

    @SerializedName("promoCodes")
    public List<PromoCode> promoCodes;

    /**
     * The Labeled text is the message id, not the subject or the body.
     */
    @Override
    public String getText() {
        return messageId;
    }
}
