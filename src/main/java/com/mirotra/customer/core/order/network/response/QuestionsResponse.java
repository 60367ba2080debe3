/*
 * Gson model of the survey questions reply: an ApiResponse whose payload wraps the question list
 * under results.
 */
package com.mirotra.customer.core.order.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.SurveyQuestion;

import java.util.List;

/**
 * The payload is the survey questions asked about an order.
 */
public class QuestionsResponse extends ApiResponse<QuestionsResponse.ResultsResponse> {

    public static class ResultsResponse {
        @SerializedName("results")
        public List<SurveyQuestion> results;
    }
}
