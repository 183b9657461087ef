/*
 * One dated count of a named action. It is either parsed from the JSON fields "Date", "Action" and
 * "Count", or created for a given date with a count of zero.
 */
package nz.co.selvevan.agent.android.models;

import java.util.Date;

import nz.co.selvevan.agent.android.helpers.DateUtils;

import org.json.JSONObject;

public class ViewStat {
    public String action;
    public Date date;
    public int count;

    public ViewStat() {
    }

    public ViewStat(Date date) {
        this.date = date;
        this.count = 0;
    }

    public ViewStat(JSONObject json) {
        this.date = DateUtils.parseDate(json.optString("Date"), "yyyy-MM-dd");
        this.action = json.optString("Action");
        // A missing or non-numeric "Count" gives 0.
        this.count = json.optInt("Count", 0);
    }

    public Date getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }
}
