/*
 * Gson-mapped vote for one survey question, sent inside OrderFeedback.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

public class SurveyAnswer {
    @SerializedName("questionId")
    public String questionId;

    @SerializedName("vote")
    public Integer vote;
}
