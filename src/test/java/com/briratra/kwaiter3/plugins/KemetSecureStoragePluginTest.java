/*
 * Tests the KemetSecureStorage plugin through the bridge. It compares what the page gets back with
 * what the plugin leaves in the shared preferences file k_waiter_3_secure. Values round-trip but
 * are not stored as plain text, keys and values are validated, and a tampered entry fails to read.
 */
package com.briratra.kwaiter3.plugins;

import static com.briratra.kwaiter3.plugins.KemetDatabasePluginTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.briratra.kwaiter3.MainActivity;
import com.briratra.kwaiter3.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KemetSecureStoragePluginTest {
  private final MainActivity activity = Page.launch();
  /**
   * The same file the plugin writes, opened directly so the test can read and alter the stored
   * entries.
   */
  private final SharedPreferences file = activity.getSharedPreferences("k_waiter_3_secure", Context.MODE_PRIVATE);

  private JSONObject call(String method, String key, String value) throws Exception {
    return Page.call(activity, "KemetSecureStorage", method, new JSONObject().put("key", key).put("value", value));
  }

  private Object get(String key) throws Exception {
    return call("get", key, null).getJSONObject("data").get("value");
  }

  @Test
  public void keepsValuesEncrypted() throws Exception {
    call("set", "a", "pin 1234");
    call("set", "b", "token");

    assertEquals("pin 1234", get("a"));
    // Entries are kept under the key itself, and neither stored string contains its plain text.
    assertFalse(file.getString("a", "").contains("1234"));
    assertFalse(file.getString("b", "").contains("token"));

    call("remove", "a", null);
    assertEquals(JSONObject.NULL, get("a"));
    call("clear", null, null);
    assertEquals(JSONObject.NULL, get("b"));
  }

  @Test
  public void rejectsBadKeysMissingValuesAndTamperedEntries() throws Exception {
    // 180 characters is the longest key accepted here, fewer than the database plugin's 240.
    String longest = "k".repeat(180);
    assertEquals("valid key is required", error(call("set", longest + "k", "1")));
    assertEquals("valid key is required", error(call("get", "", null)));
    assertEquals("value is required", error(call("set", longest, null)));
    assertTrue(call("set", longest, "1").getBoolean("success"));

    byte[] payload = Base64.decode(file.getString(longest, null), Base64.NO_WRAP);
    // Flipping one bit in the last byte of the decoded payload must make the next read fail.
    payload[payload.length - 1] ^= 1;
    // commit writes at once, so the plugin's next read sees the altered entry.
    file.edit().putString(longest, Base64.encodeToString(payload, Base64.NO_WRAP)).commit();
    assertEquals("Secure storage read failed", error(call("get", longest, null)));
    // After the failed read, asking again answers null instead of the error.
    assertEquals(JSONObject.NULL, get(longest));
  }
}
