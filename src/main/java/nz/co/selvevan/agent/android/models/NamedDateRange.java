/*
 * A labelled date range whose start and end may be null at construction and filled in later
 * through the setters. The name cannot change after construction.
 */
package nz.co.selvevan.agent.android.models;

import java.util.Date;

public class NamedDateRange {

    private String name;
    private Date start;
    private Date end;

    public NamedDateRange(String name) {
        this(name, null, null);
    }

    public NamedDateRange(String name, Date start, Date end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

}
