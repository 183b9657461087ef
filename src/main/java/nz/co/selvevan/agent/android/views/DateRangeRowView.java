/*
 * A list row that shows a named date range: its name, its dates as short text, and a tick icon for
 * the selected row. Setting dates writes them back into the NamedDateRange passed to the
 * constructor, so any caller holding that object sees the same dates the row displays.
 */
package nz.co.selvevan.agent.android.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;

public class DateRangeRowView extends LinearLayout
{
  private NamedDateRange dateRangeOption;
  private TextView descriptionView;
  private ImageView tickIcon;

  public DateRangeRowView(Context context, NamedDateRange dateRangeOption)
  {
    super(context);
    initView(context, dateRangeOption);
  }

  private void initView(Context context, NamedDateRange dateRangeOption)
  {
    this.dateRangeOption = dateRangeOption;

    // Inflates the row layout into this LinearLayout and returns it, so the lookups below search
    // this row.
    View view = inflate(context, R.layout.item_date_settings_row, this);

    TextView title = (TextView) view.findViewById(R.id.text_view_title);
    title.setText(dateRangeOption.getName());

    descriptionView = (TextView) view.findViewById(R.id.text_view_desc);

    tickIcon = (ImageView) view.findViewById(R.id.image_view_tick);

    setDateRange(dateRangeOption.getStart(), dateRangeOption.getEnd());
  }

  public void setTicked(boolean ticked)
  {
    // GONE rather than INVISIBLE, so an unticked row keeps no space for the icon.
    tickIcon.setVisibility(ticked ? VISIBLE : GONE);
  }

  public NamedDateRange getDateRangeOption()
  {
    return dateRangeOption;
  }

  /**
   * Shows a single day by clearing the end date.
   */
  public void setDate(Date date)
  {
    setDateRange(date, null);
  }

  public void setDateRange(Date start, Date end)
  {
    // A null start changes neither the option nor the text.
    if (start == null)
    {
      return;
    }

    dateRangeOption.setStart(start);
    dateRangeOption.setEnd(end);

    // With both dates set, the text reads "start - end" in DateUtils short format; with no end
    // date, only the start is shown.
    if (end != null)
    {
      descriptionView.setText(String.format("%s - %s",
        DateUtils.formatShortDate(start),
        DateUtils.formatShortDate(end)));
    }
    else
    {
      descriptionView.setText(String.format("%s",
        DateUtils.formatShortDate(start)));
    }
  }
}
