/*
 * Exercises the KemetDatabase plugin through the bridge, as the page calls it. It checks puts,
 * gets, lists, deletes and clears across stores, and the errors for a bad store, key or value.
 * Each test gets a freshly launched activity from the field initializer.
 */
package com.briratra.kwaiter3.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.kwaiter3.MainActivity;
import com.briratra.kwaiter3.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KemetDatabasePluginTest {
  private final MainActivity activity = Page.launch();

  /**
   * A null store, key or value is left out of the options, since JSONObject.put with a null value
   * removes the name.
   */
  private JSONObject call(String method, String store, String key, String value) throws Exception {
    return Page.call(activity, "KemetDatabase", method, new JSONObject().put("store", store).put("key", key).put("value", value));
  }

  @Test
  public void storesValuesPerStoreAndKey() throws Exception {
    call("put", "keyvalue", "a", "1");
    call("put", "drafts", "a", "draft");
    call("put", "keyvalue", "b", "2");
    // Writing a again replaces its value in keyvalue only; drafts keeps its own a.
    call("put", "keyvalue", "a", "3");

    assertEquals("3", call("get", "keyvalue", "a", null).getJSONObject("data").getString("value"));
    assertEquals("draft", call("get", "drafts", "a", null).getJSONObject("data").getString("value"));
    // a was rewritten after b and is listed after it, so list does not follow key order.
    assertEquals("[\"2\",\"3\"]", call("list", "keyvalue", null, null).getJSONObject("data").getString("values"));

    call("delete", "keyvalue", "a", null);
    assertTrue(call("get", "keyvalue", "a", null).getJSONObject("data").isNull("value"));
    call("clear", "keyvalue", null, null);
    assertEquals("[]", call("list", "keyvalue", null, null).getJSONObject("data").getString("values"));
    assertEquals("[\"draft\"]", call("list", "drafts", null, null).getJSONObject("data").getString("values"));
  }

  @Test
  public void rejectsAnInvalidStoreKeyOrValue() throws Exception {
    // 240 characters is the longest key accepted: one more is refused, and exactly 240 is stored
    // at the end.
    String longest = "k".repeat(240);
    assertEquals("invalid store", error(call("put", "files", "a", "1")));
    // A missing store gets the same message as an unknown one.
    assertEquals("invalid store", error(call("list", null, null, null)));
    assertEquals("valid key is required", error(call("get", "cache", "", null)));
    assertEquals("valid key is required", error(call("put", "cache", longest + "k", "1")));
    assertEquals("value is required", error(call("put", "cache", longest, null)));
    assertTrue(call("put", "cache", longest, "1").getBoolean("success"));
  }

  static String error(JSONObject answer) throws Exception {
    return answer.getJSONObject("error").getString("message");
  }
}
