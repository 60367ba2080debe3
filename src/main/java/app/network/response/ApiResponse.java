/*
 * Gson envelope for server replies, holding a generic result payload, the server's version and UTC
 * time, and any errors, each bound to its JSON key.
 */
package app.network.response;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.common.network.errors.ApiErrors;

import java.util.Date;
import java.util.List;

public class ApiResponse<T> {
    public static class ServerInfo {
        @SerializedName("version")
        public String version;

        @SerializedName("utcTime")
        public Date utcTime;
    }

    @SerializedName("result")
    public T result;

    @SerializedName("serverInfo")
    public ServerInfo serverInfo;

    @SerializedName("errors")
    public List<ApiErrors> errors;
}
