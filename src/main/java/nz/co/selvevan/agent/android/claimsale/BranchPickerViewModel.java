/*
 * Turns the query strings passed to search into a stream of branch lists from the repository,
 * sending true and then false on loading around each request. The chain is built once, but every
 * subscriber to branchResults subscribes to the subject separately, so each subscriber triggers
 * its own repository call per query. A PublishSubject keeps no past values, so queries sent while
 * nothing is subscribed are dropped. Because flatMap is used, overlapping searches each deliver
 * their list, in whatever order they complete.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

public class BranchPickerViewModel extends HMViewModel
{
  private PublishSubject<String> queryText = PublishSubject.create();

  public final PublishSubject<Boolean> loading = PublishSubject.create();

  public final Observable<List<HMBranchSearchResult>> branchResults;

  public BranchPickerViewModel(Application application, AgentRepository repository)
  {
    super(application, repository);

    branchResults = queryText
      .doOnNext(this::onSearchStarted)
      .flatMap(query -> {
        return searchBranches(repository, query);
      })
      .doOnNext(this::onSearchFinished);
  }

  private void onSearchStarted(String query)
    throws Exception
  {
    loading.onNext(true);
  }

  private static ObservableSource<List<HMBranchSearchResult>> searchBranches(AgentRepository repository,
    String query)
    throws Exception
  {
    return repository.getBranches(query);
  }

  private void onSearchFinished(List<HMBranchSearchResult> result)
    throws Exception
  {
    loading.onNext(false);
  }

  public void search(String query)
  {
    queryText.onNext(query);
  }
}
