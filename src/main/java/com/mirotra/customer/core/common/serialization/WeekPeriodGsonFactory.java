/*
 * Maps DateRange between its startDate and endDate fields and a JSON shape holding
 * secondsInWeekFrom and secondsInWeekTo numbers, by editing the JSON tree after it is read and
 * before it is written. Each number is shifted by Constants.THREE_DAYS_SECONDS and treated as
 * seconds since the epoch.
 */
package com.mirotra.customer.core.common.serialization;

import app.constants.Constants;
import app.common.util.FormatUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mirotra.customer.core.common.network.misc.CustomizedTypeAdapterFactory;
import com.mirotra.customer.core.store.network.model.DateRange;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WeekPeriodGsonFactory extends CustomizedTypeAdapterFactory<DateRange> {

    public WeekPeriodGsonFactory() {
        super(DateRange.class);
    }

    @Override
    protected void afterRead(final JsonElement deserialized) {
        if (deserialized == null || deserialized.isJsonNull()) return;

        JsonObject jsonObject = deserialized.getAsJsonObject();
        // Both fields must be present, or get() returns null and reading fails with a
        // NullPointerException; a value s becomes the date at (s + THREE_DAYS_SECONDS) × 1000 ms,
        // formatted with FormatUtils.formatIso.
        long startDateTS = jsonObject.get("secondsInWeekFrom").getAsLong();
        jsonObject.add("startDate", new JsonPrimitive(FormatUtils.formatIso(new Date(TimeUnit.SECONDS.toMillis(startDateTS + Constants.THREE_DAYS_SECONDS)))));
        jsonObject.remove("secondsInWeekFrom");

        long endDateTS = jsonObject.get("secondsInWeekTo").getAsLong();
        jsonObject.add("endDate", new JsonPrimitive(FormatUtils.formatIso(new Date(TimeUnit.SECONDS.toMillis((endDateTS + Constants.THREE_DAYS_SECONDS))))));
        jsonObject.remove("secondsInWeekTo");
    }

    @Override
    protected void beforeWrite(final DateRange value, final JsonElement serialized) {
        if (value == null) return;

        serialized.getAsJsonObject().remove("startDate");
        serialized.getAsJsonObject().remove("endDate");
        // Reverses the read shift; toSeconds truncates, so 1,500 ms is written as 1 second, and
        // both dates must be non-null.
        serialized.getAsJsonObject().add("secondsInWeekFrom", new JsonPrimitive(TimeUnit.MILLISECONDS.toSeconds(value.startDate.getTime()) - Constants.THREE_DAYS_SECONDS));
        serialized.getAsJsonObject().add("secondsInWeekTo", new JsonPrimitive(TimeUnit.MILLISECONDS.toSeconds(value.endDate.getTime()) - Constants.THREE_DAYS_SECONDS));
    }

}
