/*
 * Sets up a DatePickerDialog bounded by a pair of dates and returns the picked day to a
 * DateChangeListener.
 */
package nz.co.selvevan.agent.android.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.Pair;

import java.util.Calendar;
import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.datesettings.DateChangeListener;

/**
 * Date picker that only offers dates between limits.first and limits.second. Confirming hands
 * the picked day, at the start of the day, to the listener.
 */
public class BoundDatePickerDialog extends DatePickerDialog {

    public BoundDatePickerDialog(Activity activity, String positiveText, final DateChangeListener listener,
                                 Calendar initial, Pair<Date, Date> limits, boolean isStart) {
        super(activity, (view, year, month, dayOfMonth) -> {
            // clear zeroes every field first, so after set the time is 00:00:00.000 in the default
            // zone; the month is 0-based in both the picker and Calendar.
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, dayOfMonth);
            listener.onDateChanged(picked.getTime());
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));

        // Both limits must be non-null; the picker does not offer days outside them.
        getDatePicker().setMinDate(limits.first.getTime());
        getDatePicker().setMaxDate(limits.second.getTime());
        setTitle(isStart ? R.string.custom_start : R.string.custom_end);
        // Only the label changes. The dialog is still its own click handler, so confirming still
        // runs the date callback above.
        setButton(BUTTON_POSITIVE, positiveText, this);
    }
}
