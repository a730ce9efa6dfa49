package com.pingan.pabrlib.http.gson;

import com.google.gson.Gson;

/**
 * The one Gson that the http classes decode with.
 */
public class Gsons {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
