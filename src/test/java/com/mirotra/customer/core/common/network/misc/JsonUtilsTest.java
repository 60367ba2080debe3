/*
 * Checks the app's Gson through JsonUtils on three payloads: a token refresh envelope with dates
 * in several forms, a store whose open hours are seconds within a week, and errors whose details
 * become typed availability errors. Each test parses a literal, checks the fields, writes the
 * object back, and inspects the written JSON. The device's default zone is switched to Asia/Tokyo
 * around every test, so a date wrongly read in local time would differ from the UTC instant.
 */
package com.mirotra.customer.core.common.network.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.network.response.ApiResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.auth.network.model.AuthTokens;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.common.network.errors.ApiError;
import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.order.network.dto.ModifierAvailabilityError;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItemAvailabilityError;
import com.mirotra.customer.core.store.network.model.DateRange;
import com.mirotra.customer.core.store.network.model.Store;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;

/** The app's Gson reads and writes the server's field names, UTC dates, week hours and error details. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JsonUtilsTest {
    /** 2026-01-02T03:04:05Z */
    static final long INSTANT = 1767323045000L;

    /**
     * Holds the zone in force before each test so restoreZone can put it back.
     */
    TimeZone deviceZone;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started for the app's setup. None of these tests calls the server.
        Host.start();
    }

    @Before
    public void deviceOutsideUtc() {
        deviceZone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a date parsed in local time would be hours off.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void tokenEnvelopeReadsUtcDatesInEachFormAndWritesTheServerNames() {
        String json = "{\"result\":{\"access_token\":\"acc\",\"tokenExpired\":\"2026-01-02T03:04:05Z\","
                + "\"refresh_token\":\"ref\",\"refreshTokenExpired\":\"2026-01-02T03:04:05.250Z\"},"
                + "\"serverInfo\":{\"version\":\"6.0.0\",\"utcTime\":\"2026-01-02T03:04:05\"},\"errors\":[]}";

        TokenRefreshResponse response = JsonUtils.fromJson(json, TokenRefreshResponse.class);

        AuthTokens tokens = response.result;
        assertEquals("acc", tokens.accessToken);
        assertEquals("ref", tokens.refreshToken);
        // The form with Z and whole seconds.
        assertEquals(new Date(INSTANT), tokens.tokenExpiredDate);
        // Fractional seconds are kept: .250 adds 250 ms.
        assertEquals(new Date(INSTANT + 250), tokens.refreshTokenExpiredDate);
        assertEquals("6.0.0", response.serverInfo.version);
        // A time with no zone designator is still read as UTC.
        assertEquals(new Date(INSTANT), response.serverInfo.utcTime);
        assertTrue(response.errors.isEmpty());
        // The same holds with milliseconds and no Z.
        assertEquals(new Date(INSTANT + 250), JsonUtils.fromJson("\"2026-01-02T03:04:05.250\"", Date.class));
        // A bare date is midnight UTC. INSTANT minus 3 h 4 min 5 s, which is 11045 s, lands on
        // 2026-01-02T00:00:00Z.
        assertEquals(new Date(INSTANT - (3 * 3600 + 4 * 60 + 5) * 1000L), JsonUtils.fromJson("\"2026-01-02\"", Date.class));
        // "tomorrow" cannot be parsed, and fromJsonSafe returns null instead of throwing.
        assertNull(JsonUtils.fromJsonSafe("{\"result\":{\"tokenExpired\":\"tomorrow\"}}", TokenRefreshResponse.class));

        // The parsed response is written back to check names and date format on the way out.
        JsonObject written = JsonParser.parseString(JsonUtils.toJson(response)).getAsJsonObject();
        JsonObject result = written.getAsJsonObject("result");
        assertEquals("acc", result.get("access_token").getAsString());
        assertEquals("ref", result.get("refresh_token").getAsString());
        assertEquals("2026-01-02T03:04:05Z", result.get("tokenExpired").getAsString());
        // Written as whole seconds with Z. The 250 ms read into refreshTokenExpiredDate do not
        // appear.
        assertEquals("2026-01-02T03:04:05Z", result.get("refreshTokenExpired").getAsString());
        assertEquals("2026-01-02T03:04:05Z", written.getAsJsonObject("serverInfo").get("utcTime").getAsString());
        // Only the server's names are written, never the Java field names.
        assertFalse(result.has("accessToken"));
        assertFalse(result.has("tokenExpiredDate"));
    }

    @Test
    public void storeOpenHoursAreSecondsInWeekOnTheWire() {
        String json = "{\"id\":\"s1\",\"name\":\"Arbat\",\"timeZone\":180,"
                + "\"openHours\":[{\"secondsInWeekFrom\":25200,\"secondsInWeekTo\":68400}],"
                + "\"openHoursByServiceType\":[{\"secondsInWeekFrom\":90000,\"secondsInWeekTo\":93600,\"serviceType\":\"4\"}]}";

        Store store = JsonUtils.fromJson(json, Store.class);

        // Day 3 after the epoch, which was a Thursday, is Sunday 4 January 1970 at 00:00 UTC.
        // Seconds in week are laid onto that week, so 25200 is Sunday 07:00 and 90000 is Monday
        // 01:00.
        long sunday = 3 * 86400L;
        DateRange hours = store.openHours.get(0);
        assertEquals(new Date((sunday + 25200) * 1000), hours.startDate);
        assertEquals(new Date((sunday + 68400) * 1000), hours.endDate);
        DateRange delivery = store.openHoursByServiceType.get(0);
        assertEquals(new Date((sunday + 90000) * 1000), delivery.startDate);
        // The service type "4" is read as DELIVERY.
        assertEquals(OrderDto.OrderType.DELIVERY, delivery.serviceType);
        // getOpenHours returns both the plain range and the one by service type: 1 + 1 = 2.
        assertEquals(2, store.getOpenHours().size());

        // Adds 999 ms to the end time. The written 93600 shows that part below a second is dropped
        // when the date turns back into seconds in week.
        delivery.endDate = new Date(delivery.endDate.getTime() + 999);
        JsonObject written = JsonParser.parseString(JsonUtils.toJson(store)).getAsJsonObject();
        JsonObject range = written.getAsJsonArray("openHours").get(0).getAsJsonObject();
        // The dates go back to the wire fields 25200 and 68400. The store's timeZone of 180 does
        // not shift them.
        assertEquals(25200, range.get("secondsInWeekFrom").getAsLong());
        assertEquals(68400, range.get("secondsInWeekTo").getAsLong());
        assertFalse(range.has("startDate"));
        assertFalse(range.has("endDate"));
        JsonObject deliveryRange = written.getAsJsonArray("openHoursByServiceType").get(0).getAsJsonObject();
        assertEquals(93600, deliveryRange.get("secondsInWeekTo").getAsLong());
        // The service type is written back as "4", not as the enum name.
        assertEquals("4", deliveryRange.get("serviceType").getAsString());
        assertEquals("s1", written.get("id").getAsString());
        // Writing and reading again gives the same end date.
        assertEquals(store.openHours.get(0).endDate, JsonUtils.fromJson(written.toString(), Store.class).openHours.get(0).endDate);
    }

    @Test
    public void errorDetailsNamingAnItemOrAModifierBecomeAvailabilityErrors() {
        // The details list holds an item entry, a modifier entry, and one whose code names
        // neither.
        String json = "{\"result\":null,\"errors\":[{\"code\":\"INVENTORY_ITEM_ENDED\",\"message\":\"Sold out\",\"details\":["
                + "{\"code\":\"ITEM\",\"orderItemId\":\"line-1\",\"originalMenuItemId\":\"menu-1\",\"availableValue\":2},"
                + "{\"code\":\"MODIFIER\",\"orderItemId\":\"line-1\",\"originalModifierId\":\"mod-1\",\"availableValue\":0},"
                + "{\"code\":\"OTHER\",\"message\":\"plain\"}]}]}";

        ApiResponse<?> response = JsonUtils.fromJson(json, ApiResponse.class);

        ApiErrors error = response.errors.get(0);
        // The top-level code maps to ErrorCode, and the description comes from "message".
        assertEquals(ErrorCode.INVENTORY_ITEM_ENDED, error.getErrorCode());
        assertEquals("Sold out", error.getDescription());
        List<ApiError> details = error.details;
        // Each detail's code picks its class: ITEM gives OrderItemAvailabilityError, MODIFIER
        // gives ModifierAvailabilityError, and any other code gives plain ApiError.
        OrderItemAvailabilityError item = (OrderItemAvailabilityError) details.get(0);
        assertEquals("line-1", item.orderItemId);
        assertEquals("menu-1", item.originalMenuItemId);
        // availableValue is read as a BigDecimal, so this compares with the value 2.
        assertEquals(new BigDecimal("2"), item.availableValue);
        ModifierAvailabilityError modifier = (ModifierAvailabilityError) details.get(1);
        assertEquals("line-1", modifier.orderItemId);
        assertEquals("mod-1", modifier.originalModifierId);
        // The subclass still keeps the code it was chosen by.
        assertEquals("MODIFIER", modifier.getCode());
        // assertSame on the class requires plain ApiError, not some subclass.
        assertSame(ApiError.class, details.get(2).getClass());
        assertEquals("plain", details.get(2).getMessage());

        JsonArray written = JsonParser.parseString(JsonUtils.toJson(response)).getAsJsonObject()
                .getAsJsonArray("errors").get(0).getAsJsonObject().getAsJsonArray("details");
        // The subclass fields are written back under their server names.
        assertEquals("menu-1", written.get(0).getAsJsonObject().get("originalMenuItemId").getAsString());
        assertEquals("mod-1", written.get(1).getAsJsonObject().get("originalModifierId").getAsString());
        // Reading the written JSON again gives the same subclasses, so writing keeps what the
        // reader needs to choose them.
        ApiResponse<?> again = JsonUtils.fromJson(JsonUtils.toJson(response), ApiResponse.class);
        List<ApiError> reread = again.errors.get(0).details;
        assertTrue(reread.get(0) instanceof OrderItemAvailabilityError);
        assertTrue(reread.get(1) instanceof ModifierAvailabilityError);
    }
}
