/*
 * Gson-mapped survey question holding its id, display text and a vote value.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

public class SurveyQuestion {

    @SerializedName("questionId")
    public String questionId;

    @SerializedName("text")
    public String text;

    @SerializedName("vote")
    public Integer vote;

}
