/*
 * Adds a Gson-mapped name and description to the id inherited from IdentifiedItem.
 */
package app.network.model;

import com.google.gson.annotations.SerializedName;

public class NamedItem extends IdentifiedItem {
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
}
