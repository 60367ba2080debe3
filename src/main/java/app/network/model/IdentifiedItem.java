/*
 * Gson-mapped base model that carries an item's id from the JSON "id" key.
 */
package app.network.model;

import com.google.gson.annotations.SerializedName;

public class IdentifiedItem {
    @SerializedName("id")
    public String id;
}
