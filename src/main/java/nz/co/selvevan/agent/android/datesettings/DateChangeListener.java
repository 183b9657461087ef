/*
 * Callback that receives a single Date whenever a chosen date changes.
 */
package nz.co.selvevan.agent.android.datesettings;

import java.util.Date;

public interface DateChangeListener {
    void onDateChanged(Date date);
}
