/*
 * Gson maps the "points" array onto Vertex objects in their order, and points stays null when the
 * key is absent.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Delivery zone outline given as a list of vertices.
 */
public class Polygon {

    @SerializedName("points")
    public List<Vertex> points;
}
