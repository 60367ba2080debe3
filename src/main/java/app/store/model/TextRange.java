/*
 * A Gson-mapped named text span with a position plus start and end positions. All three positions
 * are boxed Integers, so each can hold null.
 */
package app.store.model;

import com.google.gson.annotations.SerializedName;

public class TextRange {

    @SerializedName("name")
    public String name;

    @SerializedName("position")
    public Integer position;

    @SerializedName("startPosition")
    public Integer startPosition;

    @SerializedName("endPosition")
    public Integer endPosition;

    public TextRange(String name, Integer position, Integer startPosition, Integer endPosition) {
        this.name = name;
        this.position = position;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
