package com.mirotra.customer.core.order.network.response;

import app.network.response.ApiResponse;

/**
 * Envelope of the survey questions of a store.
 */
public class ResultsResponse extends ApiResponse<QuestionsResponse.ResultsResponse> {
}
