/*
 * Lets the user find a branch by typing part of its name and returns the chosen branch to the
 * calling activity. Each text change is debounced for 500 ms with a Timer, then run on the UI
 * thread, where it asks the view model to search. Results reach the activity only through the
 * subscription held between onResume and onPause; each result list replaces the adapter's list and
 * refreshes it. The adapter shows a single "No result" row when the query is long enough but the
 * list is empty. Tapping a real row puts that branch in the result intent and finishes the
 * activity.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BranchPickerActivity extends BaseActivity
{
  /**
   * Holds the results subscription made in onResume; clearing it in onPause stops result lists
   * from reaching the activity while it is paused.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private SearchView searchView;
  private RecyclerView recyclerView;

  /**
   * Backs the adapter. setBranches swaps in the view model's list, while a too-short query empties
   * whichever list is current in place.
   */
  private List<HMBranchSearchResult> branches = new ArrayList<>();

  private BranchPickerViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_branch_picker);

    viewModel = getViewModel(BranchPickerViewModel.class);

    setTitle(R.string.select_branch);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);

    searchView = (SearchView) findViewById(R.id.search_view);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    // Expands the search field when any part of the view is tapped, not only its icon.
    searchView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        searchView.setIconified(false);
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      // Each qualifying change cancels the previous timer and starts a new one, so only the last
      // change in any 500 ms burst searches; typing "Au" then "Auc" within 500 ms gives one
      // search, for "Auc".
      private Timer timer = new Timer();

      @Override
      public boolean onQueryTextSubmit(String query)
      {
        // Submitting triggers no search of its own; false leaves the SearchView's default handling
        // in place.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText)
      {
        if (hasMinimumQuery())
        {
          timer.cancel();
          timer = new Timer();
          // The task runs on the Timer's background thread, so runOnUiThread moves the search onto
          // the main thread, where the SearchView and adapter are touched.
          timer.schedule(new TimerTask()
          {
            @Override
            public void run()
            {
              runOnUiThread(() -> searchBranches());
            }
          }, 500);
        }
        else
        {
          // Below two characters the list is emptied at once, with no delay.
          branches.clear();
          recyclerView.getAdapter().notifyDataSetChanged();
        }
        return false;
      }
    });

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    // Starting to drag the list hides the keyboard so more rows are visible.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int scrollState)
      {
        super.onScrollStateChanged(recyclerView, scrollState);
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
        {
          hideKeyboard();
        }
      }
    });
    recyclerView.setAdapter(new BranchAdapter());
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Subscribed on every resume. onPause calls disposables.clear() on the same container.
    disposables.add(viewModel.branchResults.subscribe(list -> setBranches(list)));
  }

  /**
   * Receives each list from the view model's stream and makes it the adapter's list; the throws
   * clause matches the RxJava consumer it is called from.
   */
  private void setBranches(List<HMBranchSearchResult> branches)
    throws Exception
  {
    this.branches = branches;
    recyclerView.getAdapter().notifyDataSetChanged();
  }

  @Override
  protected void onPause()
  {
    // clear() disposes the current subscriptions but keeps the container usable for the next
    // onResume.
    disposables.clear();

    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_activity_branch_picker, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // Cancel behaves like Back, so the activity closes without setting a result.
      case R.id.menu_cancel:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void searchBranches()
  {
    String text = getQueryText();
    // Checked again because the text may have been shortened during the 500 ms delay; if it drops
    // to one character, the pending task clears the list instead of searching.
    if (hasMinimumQuery())
    {
      viewModel.search(text);
    }
    else
    {
      branches.clear();
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  protected String getQueryText()
  {
    // Trimmed so spaces don't count toward the minimum: "  a " counts as one character.
    return searchView.getQuery().toString().trim();
  }

  private boolean hasMinimumQuery()
  {
    return getQueryText().length() >= 2;
  }

  private void returnResult(HMBranchSearchResult selectedBranch)
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    // ClaimSaleActivity reads the branch under this same "branch" key in onActivityResult.
    bundle.putParcelable("branch", selectedBranch);
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Each view type is a layout resource id, so createItemViewHolder can inflate viewType directly.
   */
  public class BranchAdapter extends RecyclerView.Adapter
  {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      bindItemViewHolder((BranchViewHolder) holder, position);
    }

    public BranchViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(viewType, parent, false);
      return new BranchViewHolder(view);
    }

    public void bindItemViewHolder(final BranchViewHolder holder, int position)
    {
      // Shown on the placeholder row, whose position is past the end of the list.
      String text = "No result";

      if (hasMinimumQuery() && position < branches.size())
      {
        text = branches.get(position).getDisplayName();
      }

      holder.titleView.setText(text);
    }

    @Override
    public int getItemViewType(int position)
    {
      return R.layout.item_recycler_view_branch_picker;
    }

    @Override
    public int getItemCount()
    {
      // A query of "Au" with no results gives 1 (the placeholder row), "A" gives 0, and three
      // results give 3.
      return branches.isEmpty() && hasMinimumQuery()
        ? 1
        : branches.size();
    }

    public class BranchViewHolder extends RecyclerView.ViewHolder
    {
      protected TextView titleView;

      public BranchViewHolder(View itemView)
      {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.text_view_title);

        // The position is read when the row is tapped, not when the holder is built, because
        // holders are reused.
        itemView.setOnClickListener(view -> onItemClick(view));
      }

      private void onItemClick(View view)
      {
        // Keeps a tap on the placeholder row, or on a row that has no position while the list
        // refreshes, from returning anything.
        if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < branches.size())
        {
          returnResult(branches.get(getAdapterPosition()));
        }
      }
    }
  }
}
