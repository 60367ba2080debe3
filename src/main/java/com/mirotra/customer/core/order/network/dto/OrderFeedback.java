/*
 * Gson-mapped feedback for one order: an overall vote, a free-text comment and one SurveyAnswer
 * entry per question.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderFeedback {
    @SerializedName("orderId")
    public String orderId;

    @SerializedName("vote")
    public Integer vote;

    @SerializedName("comment")
    public String comment;

    @SerializedName("answers")
    public List<SurveyAnswer> answers;

}
