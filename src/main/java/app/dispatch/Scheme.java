/*
 * Parsed URI: its path plus query parameters, one value per name.
 */
package app.dispatch;

import java.util.HashMap;

/**
 * URI 对象
 */
public class Scheme {

	public String path;
	public HashMap<String, String> queryParams;

	public Scheme() {
		queryParams = new HashMap<String, String>();
	}
}
