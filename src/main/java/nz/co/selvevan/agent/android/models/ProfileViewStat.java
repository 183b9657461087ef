/*
 * A ViewStat parsed from JSON that tells face views apart from agent profile views by a
 * case-insensitive match on its action.
 */
package nz.co.selvevan.agent.android.models;

import org.json.JSONObject;

public class ProfileViewStat extends ViewStat {

    public boolean isFaceView() {
        return action.equalsIgnoreCase("face_view");
    }

    public boolean isAgentProfileView() {
        return action.equalsIgnoreCase("agent_profile_view");
    }

    public ProfileViewStat(JSONObject json) {
        super(json);
    }
}
