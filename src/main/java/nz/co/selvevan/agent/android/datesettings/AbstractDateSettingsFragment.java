/*
 * Base screen for choosing a main date range from a top list of preset rows and an optional
 * comparison range from a bottom list, with a switch that shows or hides the bottom list.
 * Subclasses supply both arrays of NamedDateRange and receive top selections through
 * onOptionSelected. Callers must use setTopRange, setBottomRange and setCompareEnabled before the
 * view is built, because initViews reads those values once to pre-select matching rows and set the
 * switch. After that, getTopSelectedRange and getCompareRange report the ticked rows.
 */
package nz.co.selvevan.agent.android.datesettings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.animation.ResizeAnimation;
import nz.co.selvevan.agent.android.views.DateRangeRowView;
import nz.co.selvevan.agent.android.datesettings.ranges.CustomRangeSettings;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;

public abstract class AbstractDateSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    protected List<DateRangeRowView> topOptions = new ArrayList<>();
    protected List<DateRangeRowView> bottomOptions = new ArrayList<>();

    private SwitchButton compareSwitch;
    private LinearLayout bottomGroup;

    /**
     * Each field holds the row currently ticked in its list. A click unticks this row before
     * ticking the new one.
     */
    private DateRangeRowView topSelectedOption;
    private DateRangeRowView bottomSelectedOption;

    private Pair<Date, Date> topRange;
    private Pair<Date, Date> bottomRange;

    /**
     * The pixel height the bottom group grows to or shrinks from when the compare switch changes.
     */
    private int bottomHeight;
    /**
     * Starts as true, so the switch stays as laid out unless setCompareEnabled(false) runs before
     * the view is built.
     */
    private boolean compareEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_setting, container, false);
        bottomHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.height_bottom_date_setting);

        compareSwitch = (SwitchButton) view.findViewById(R.id.switch_button_compare_to);
        compareSwitch.setOnCheckedChangeListener(this);

        // The listener is attached before initViews runs. If the switch starts checked, the
        // setChecked(false) call there fires onCheckedChanged and collapses the bottom group, and
        // bottomGroup has already been assigned by then.
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        LinearLayout topLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_top_group);
        addOptions(topLinearLayout, getTopOptionModels(), true);

        bottomGroup = (LinearLayout) view.findViewById(R.id.linear_layout_bottom_group);
        addOptions(bottomGroup, getBottomOptionModels(), false);

        // Row 0 becomes the initial top selection. Each row's index is copied into a final local
        // so the click listener passes its own position to onOptionClicked.
        int size = topOptions.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                topSelectedOption = topOptions.get(0);
            }

            final int optionIndex = i;
            topOptions.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClicked(optionIndex, v);
                }
            });
        }

        // This selection is set only when the list has rows. The listeners below exist only in
        // that case, so bottomSelectedOption is never null inside them.
        if (!bottomOptions.isEmpty()) {
            bottomSelectedOption = bottomOptions.get(0);
        }
        for (DateRangeRowView option : bottomOptions) {
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateRangeRowView option = (DateRangeRowView) v;
                    bottomSelectedOption.setTicked(false);
                    option.setTicked(true);
                    bottomSelectedOption = option;
                }
            });
        }

        // This runs after the listeners are attached, so the performClick inside applyRanges goes
        // through the bottom click handler.
        applyRanges(topRange, bottomRange);

        if (!compareEnabled) {
            compareSwitch.setChecked(false);
        }
    }

    public void setTopRange(Pair<Date, Date> topRange) {
        this.topRange = topRange;
    }

    public void setBottomRange(Pair<Date, Date> bottomRange) {
        this.bottomRange = bottomRange;
    }

    public void setCompareEnabled(boolean compareEnabled) {
        this.compareEnabled = compareEnabled;
    }

    /**
     * Pre-selects the rows matching the given ranges, falling back to row 0 when a range is null
     * or matches nothing. Worked example: if a week tab's row 2 has the same formatted start and
     * end as topRange, topIndex becomes 2 and onOptionClicked(2, row) ticks it and notifies the
     * subclass.
     */
    private void applyRanges(Pair<Date, Date> topRange, Pair<Date, Date> bottomRange) {
        if (topOptions.size() != 0) {
            int topIndex = 0;
            if (topRange != null) {
                if (!(this instanceof CustomRangeSettings)) {
                    for (DateRangeRowView topOption : topOptions) {
                        // Matching compares formatShortDate text, so two Dates count as equal when
                        // their short text is equal even if the Date values differ. When several
                        // rows match, the last one wins.
                        if (DateUtils.formatShortDate(topOption.getDateRangeOption().getStart()).equals(DateUtils.formatShortDate(topRange.first)) &&
                                DateUtils.formatShortDate(topOption.getDateRangeOption().getEnd()).equals(DateUtils.formatShortDate(topRange.second))) {
                            topIndex = topOptions.indexOf(topOption);
                        }
                    }
                } else {
                    // Custom settings treat the first two top rows as the start and end fields, so
                    // they need at least two top rows.
                    topOptions.get(0).setDate(topRange.first);
                    topOptions.get(1).setDate(topRange.second);
                }
            }
            //notify custom date settings of the new top range
            if (this instanceof CustomRangeSettings) {
                // The custom tab only notifies the subclass and ticks nothing. The preset tabs go
                // through onOptionClicked, which also moves the tick.
                onOptionSelected(topIndex, topOptions.get(topIndex).getDateRangeOption());
            } else {
                onOptionClicked(topIndex, topOptions.get(topIndex));
            }
        }

        //apply bottom range
        int bottomIndex = 0;
        if (bottomRange != null) {
            for (DateRangeRowView bottomOption : bottomOptions) {
                if (DateUtils.formatShortDate(bottomOption.getDateRangeOption().getStart()).equals(DateUtils.formatShortDate(bottomRange.first)) &&
                        DateUtils.formatShortDate(bottomOption.getDateRangeOption().getEnd()).equals(DateUtils.formatShortDate(bottomRange.second))) {
                    bottomIndex = bottomOptions.indexOf(bottomOption);
                }
            }
        }
        if (!bottomOptions.isEmpty()) {
            // The click runs the bottom listener, which unticks the old row, ticks this one and
            // records it as bottomSelectedOption.
            bottomOptions.get(bottomIndex).performClick();
        }
    }

    private void addOptions(LinearLayout parent, NamedDateRange[] options, boolean isTop) {
        int size = options.length;
        for (int i = 0; i < size; i++) {
            NamedDateRange dateRangeOption = options[i];
            DateRangeRowView view = new DateRangeRowView(getActivity(), dateRangeOption);
            if (isTop) {
                topOptions.add(view);
            } else {
                bottomOptions.add(view);
            }
            parent.addView(view);
            // Every top row is followed by a divider, but bottom rows get one only between rows.
            // With three rows each, the top list gets three dividers and the bottom list gets two.
            if (isTop || i != size - 1) {
                parent.addView(createDivider());
            }
        }
    }

    private View createDivider() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getResources().getDimensionPixelSize(R.dimen.line_height));
        params.setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.date_settings_row_padding),
                0,
                getActivity().getResources().getDimensionPixelSize(R.dimen.date_settings_row_padding),
                0);
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal_grey_light));
        return view;
    }

    protected void onOptionClicked(int index, View v) {
        DateRangeRowView option = (DateRangeRowView) v;
        // On the first call this unticks row 0, because initViews already made it the selection.
        if (topSelectedOption != null) {
            topSelectedOption.setTicked(false);
        }
        option.setTicked(true);
        topSelectedOption = option;
        onOptionSelected(index, option.getDateRangeOption());
    }

    protected abstract void onOptionSelected(int position, NamedDateRange namedDateRange);

    protected abstract NamedDateRange[] getTopOptionModels();

    protected abstract NamedDateRange[] getBottomOptionModels();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // compareEnabled is updated here, but only initViews reads it. Checking the switch
        // animates the group from 0 to bottomHeight, and unchecking it animates back to 0.
        compareEnabled = isChecked;
        bottomGroup.startAnimation(new ResizeAnimation(
                false,
                isChecked ? 0 : bottomHeight,
                isChecked ? bottomHeight : 0,
                bottomGroup,
                200,
                null));
    }

    public Pair<Date, Date> getCompareRange() {
        // Returns null while the switch is off. When the switch is on, the bottom list must be
        // non-empty, or bottomSelectedOption is null.
        if (compareSwitch.isChecked()) {
            NamedDateRange namedDateRange = bottomSelectedOption.getDateRangeOption();
            return new Pair<>(namedDateRange.getStart(), namedDateRange.getEnd());
        }
        return null;
    }

    protected Pair<Date, Date> getTopSelectedRange() {
        // Needs at least one top row, since topSelectedOption is only set from topOptions.
        NamedDateRange namedDateRange = topSelectedOption.getDateRangeOption();
        return new Pair<>(namedDateRange.getStart(), namedDateRange.getEnd());
    }
}
