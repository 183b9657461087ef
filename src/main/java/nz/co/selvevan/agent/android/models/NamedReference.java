/*
 * An id and name pair read from a JSON object, and Java-serializable as a whole.
 */
package nz.co.selvevan.agent.android.models;

import java.io.Serializable;

import org.json.JSONObject;

public class NamedReference implements Serializable {

	public String id;
	public String name;

	public NamedReference(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
	}
}
