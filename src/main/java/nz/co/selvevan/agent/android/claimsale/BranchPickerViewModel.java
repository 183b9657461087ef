package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;

import b.b.d.d_2;
import b.b.j.b_2;
import b.b.j_2;
import b.b.k;

import java.util.List;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

/**
 * Turns search queries into branch results and reports loading while a search is running.
 */
public class BranchPickerViewModel extends HMViewModel
{
  private b_2<String> queryText = b_2.k();

  public final b_2<Boolean> loading = b_2.k();

  public final j_2<List<HMBranchSearchResult>> branchResults;

  public BranchPickerViewModel(Application application, AgentRepository repository)
  {
    super(application, repository);

    branchResults = queryText
      .a((d_2<String>) this::onSearchStarted)
      .b(s -> {
        return searchBranches(repository, s);
      })
      .a((d_2<List>) this::onSearchFinished);
  }

  private void onSearchStarted(String query)
    throws Exception
  {
    loading.a_(true);
  }

  private static k searchBranches(AgentRepository repository,
    String query)
    throws Exception
  {
    return repository.getBranches(query);
  }

  private void onSearchFinished(List result)
    throws Exception
  {
    loading.a_(false);
  }

  public void search(String query)
  {
    // Called by BranchPickerActivity only once the query is at least two characters long.
    queryText.a_(query);
  }
}
