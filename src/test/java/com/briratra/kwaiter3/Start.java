package com.briratra.kwaiter3;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as Android does, then posts each call in the file named by
 * -Dcalls (a JSON object a line: pluginId, methodName, options) as the web page does, and prints
 * the answer that comes back into the web view.
 *
 *   mvn -B -q test -Dtest=Start -Dcalls=examples/database.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void run() throws Exception {
    MainActivity activity = Page.launch();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (line.isBlank()) {
        continue;
      }
      JSONObject call = new JSONObject(line);
      String callbackId = Page.post(activity, call.getString("pluginId"), call.getString("methodName"), call.optJSONObject("options"));
      System.out.println(Page.answer(activity, callbackId));
    }
  }
}
