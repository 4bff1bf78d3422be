/* Stand-in for the bridge library's JSON array sent to the web page. */
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
