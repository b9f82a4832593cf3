/*
 * Static helper that flattens a Bundle into a one-level JSON object string, with every value
 * written as its String.valueOf text.
 */
package com.kwai.kanas.model;

import android.os.Bundle;

import com.google.gson.JsonObject;

/**
 * Turns event parameters into the JSON text Kanas sends as an event's params.
 */
public final class EventParams {
  private EventParams() {
  }

  /**
   * Each key becomes a JSON string member; a null bundle gives "".
   */
  public static String fromBundle(Bundle bundle) {
    if (bundle == null) {
      return "";
    }
    JsonObject object = new JsonObject();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // A non-string value such as the int 3 becomes "3"; a null value becomes JSON null.
      object.addProperty(key, value == null ? null : String.valueOf(value));
    }
    return object.toString();
  }
}
