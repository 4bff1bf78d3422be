/*
 * Stand-in for the bridge library's JSON object sent to and from the web page: put throws
 * nothing, and a null value is kept as JSON null instead of removing the name.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

  public JSObject() {}

  public JSObject(String json) throws JSONException {
    super(json);
  }

  @Override
  public JSObject put(String name, Object value) {
    try {
      super.put(name, value == null ? NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  @Override
  public JSObject put(String name, boolean value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, int value) {
    return put(name, (Object) value);
  }
}
