/*
 * Holds an agent's identity, role and optional branch. It reads them from a JSON object and writes
 * them back to JSON text with the same keys, so parse applied to toString's output rebuilds the
 * same fields. The branch record exists only when a non-empty branch_id was present, and toString
 * writes the three branch keys only in that case.
 */
package nz.co.selvevan.agent.android.data.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent {
    private String id;
    private String name;
    private String profileImageUrl;
    private String role;
    private HMBranchSearchResult branch;

    /**
     * Any exception while building the JSON object or the agent is swallowed and null is returned,
     * so callers must check for null.
     */
    public static Agent parse(String cacheData) {
        try {
            JSONObject jsonObject = new JSONObject(cacheData);
            return new Agent(jsonObject);
        } catch (Exception ex) {
        }

        return null;
    }

    public Agent(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so these fields are non-null after
        // construction.
        this.id = jsonObject.optString("id");
        this.name = jsonObject.optString("name");
        this.profileImageUrl = jsonObject.optString("profile_image_url");
        this.role = jsonObject.optString("role");
        // Branch data sits flattened at the top level of the object; when branch_id is empty or
        // absent the branch keys are ignored and branch stays null.
        if (!TextUtils.isEmpty(jsonObject.optString("branch_id"))) {
            this.branch = new HMBranchSearchResult();
            this.branch.id = jsonObject.optString("branch_id");
            this.branch.name = jsonObject.optString("branch_brand_name");
            this.branch.legalName = jsonObject.optString("branch_legal_name");
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        String ret = null;
        try {
            object.put("id", this.id);
            object.put("name", this.name);
            object.put("profile_image_url", this.profileImageUrl);
            object.put("role", this.role);
            if (this.branch != null) {
                object.put("branch_id", this.branch.id);
                object.put("branch_brand_name", this.branch.name);
                object.put("branch_legal_name", this.branch.legalName);
            }
            ret = object.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // ret stays null only when a put failed, and then the default Object text is returned
        // instead.
        if (ret == null) {
            return super.toString();
        }

        return ret;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getProfileImageUrl() {
        // A stored value containing the text null is treated as having no image.
        if (this.profileImageUrl.contains("null")) {
            return null;
        }
        // Inserts a transformation segment after the upload path prefix; a URL without that exact
        // prefix comes back unchanged.
        return profileImageUrl.replace("https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/", "https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/w_150,h_150,g_north,c_lfill/");
    }

    public boolean isPremiumAgent() {
        return role.equalsIgnoreCase("premium_agent");
    }

    public HMBranchSearchResult getBranch() {
        return branch;
    }
}
