/*
 * Loads view statistics for one agent from the analytics service, either as LiveData holding a
 * Resource or through a DataLoader.LoadCallback. The agent comes from setAgentId and the bearer
 * header from setCredentials; both are shared state on the singleton and are read when each
 * request is built. The LiveData methods send the dates of an HMDatePair unchanged and keep only
 * entries of one view kind. The callback methods take an HMDateRange, move each end date forward
 * one day and derive granularity from the main range. They request an optional comparison range
 * only after the main request succeeds, then pass both lists together as a Pair.
 */
package nz.co.selvevan.agent.android.data.agent;

import cz.msebera.android.httpclient.Header;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import com.auth0.android.result.Credentials;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.repository.DataLoader;
import nz.co.selvevan.agent.android.data.repository.ErrorType;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.RangePeriod;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.ListingViewStat;
import nz.co.selvevan.agent.android.models.ProfileViewStat;
import nz.co.selvevan.agent.android.models.ViewStat;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentStatsRepository {

    /**
     * Shared by every caller of the singleton. setCredentials rewrites its headers, so a token
     * change applies to requests made through all of them.
     */
    private AsyncHttpClient httpClient;
    /**
     * Inserted into each URL with String.format. While unset it is null, and the path segment
     * becomes "null".
     */
    private String agentId;

    private static final String AGENT_DATA_URL_FORMAT = AppConfig.ANALYTICS_URL + "agents/%s/agent_data";
    private static final String LISTING_DATA_URL_FORMAT = AppConfig.ANALYTICS_URL + "agents/%s/listing_data";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AgentStatsRepository INSTANCE = null;

    private AgentStatsRepository(AsyncHttpClient httpClient) {
        this.httpClient = httpClient;
        // 300 seconds, which is 300000 ms, set on the passed client object. If
        // AgentProfileRepository is given the same object, whichever constructor runs last decides
        // the timeout.
        this.httpClient.setTimeout((int) TimeUnit.SECONDS.toMillis(300));
    }

    /**
     * Only the first call builds the instance. Later httpClient arguments are ignored.
     */
    public static AgentStatsRepository getInstance(AsyncHttpClient httpClient) {
        if (INSTANCE == null) {
            synchronized (AgentStatsRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgentStatsRepository(httpClient);
                }
            }
        }
        return INSTANCE;
    }

    public void setCredentials(Credentials credentials) {
        // Clearing first means a new token replaces the old Authorization header rather than
        // adding another. null leaves no headers.
        httpClient.removeAllHeaders();
        if (credentials != null) {
            httpClient.addHeader("Authorization", "Bearer " + credentials.getAccessToken());
        }
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Each call returns a new LiveData and makes a fresh request; nothing is cached between calls.
     */
    public LiveData<Resource<List<ProfileViewStat>>> fetchAgentStats(HMDatePair datePair, String granularity) {

        MutableLiveData<Resource<List<ProfileViewStat>>> result = new MutableLiveData<>();

        // A missing pair or a missing date fails at once with CANNOT_LOAD_STATS_FOR_EMPTY_DATES.
        // In that case observers never see the loading state and no request is sent.
        if (datePair == null || datePair.getStartDate() == null || datePair.getEndDate() == null) {
            result.setValue(Resource.error(ErrorType.CANNOT_LOAD_STATS_FOR_EMPTY_DATES, null));
            return result;
        }
        result.setValue(Resource.loading(null));

        // SimpleDateFormat uses the device default time zone, so a Date near midnight may be sent
        // as a different calendar day than in UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        // Start and end are sent exactly as stored in the pair. They do not get the one-day end
        // extension that the HMDateRange methods below apply.
        requestParams.put("start", dateFormat.format(datePair.getStartDate()));
        requestParams.put("end", dateFormat.format(datePair.getEndDate()));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<ProfileViewStat> profileViewStatList = new ArrayList<>();
                // A missing or null AgentResult gives a successful empty list, not an error.
                if (!response.isNull("AgentResult")) {
                    JSONArray agentResultArray = response.optJSONArray("AgentResult");
                    if (agentResultArray != null) {
                        for (int i = 0; i < agentResultArray.length(); i++) {
                            JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                            ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                            // Only entries whose isFaceView is true are kept.
                            // fetchAgentStatsFiltered sends the same request but keeps
                            // isAgentProfileView entries instead.
                            if (viewStat.isFaceView()) {
                                profileViewStatList.add(viewStat);
                            }
                        }
                    }
                }
                result.setValue(Resource.success(profileViewStatList));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A plain-text failure body becomes the API_ERROR message unchanged.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure without a body, such as a timeout, arrives here with null.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A JSON array error body becomes the message through its toString form.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));
            }
        });

        return result;
    }

    /**
     * Same request, date check and error mapping as fetchAgentStats. Only the entry filter
     * differs.
     */
    public LiveData<Resource<List<ProfileViewStat>>> fetchAgentStatsFiltered(HMDatePair datePair, String granularity) {

        MutableLiveData<Resource<List<ProfileViewStat>>> result = new MutableLiveData<>();

        if (datePair == null || datePair.getStartDate() == null || datePair.getEndDate() == null) {
            result.setValue(Resource.error(ErrorType.CANNOT_LOAD_STATS_FOR_EMPTY_DATES, null));
            return result;
        }
        result.setValue(Resource.loading(null));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", dateFormat.format(datePair.getStartDate()));
        requestParams.put("end", dateFormat.format(datePair.getEndDate()));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<ProfileViewStat> profileViewStatList = new ArrayList<>();
                if (!response.isNull("AgentResult")) {
                    JSONArray agentResultArray = response.optJSONArray("AgentResult");
                    if (agentResultArray != null) {
                        for (int i = 0; i < agentResultArray.length(); i++) {
                            JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                            ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                            if (viewStat.isAgentProfileView()) {
                                profileViewStatList.add(viewStat);
                            }
                        }
                    }
                }
                result.setValue(Resource.success(profileViewStatList));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));
            }
        });

        return result;
    }

    /**
     * Requests listing_data for the current agentId rather than for one listing. Entries for all
     * of the agent's listings come back, and only the isListingView filter is applied.
     */
    public LiveData<Resource<List<ListingViewStat>>> fetchListingStats(HMDatePair datePair, String granularity) {

        MutableLiveData<Resource<List<ListingViewStat>>> result = new MutableLiveData<>();

        if (datePair == null || datePair.getStartDate() == null || datePair.getEndDate() == null) {
            result.setValue(Resource.error(ErrorType.CANNOT_LOAD_STATS_FOR_EMPTY_DATES, null));
            return result;
        }
        result.setValue(Resource.loading(null));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", dateFormat.format(datePair.getStartDate()));
        requestParams.put("end", dateFormat.format(datePair.getEndDate()));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(LISTING_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                List<ListingViewStat> listingViewStatList = new ArrayList<>();
                // A null or absent ListingResult gives a successful empty list.
                if (!response.isNull("ListingResult")) {
                    JSONArray listingResultArray = response.optJSONArray("ListingResult");
                    if (listingResultArray != null) {
                        for (int i = 0; i < listingResultArray.length(); i++) {
                            JSONObject listingViewJsonObj = listingResultArray.optJSONObject(i);
                            ListingViewStat listingViewStat = new ListingViewStat(listingViewJsonObj);
                            if (listingViewStat.isListingView()) {
                                listingViewStatList.add(listingViewStat);
                            }
                        }
                    }
                }
                result.setValue(Resource.success(listingViewStatList));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));
            }
        });

        return result;
    }

    /**
     * A null range or null main range calls onError synchronously. Otherwise the comparison
     * range, when present, is requested only after the main request succeeds. Then onLoaded
     * receives Pair(main, comparison).
     */
    public void loadAgentStatsForRange(HMDateRange range, DataLoader.LoadCallback callback) {

        if (range == null || range.getRange() == null) {
            callback.onError();
            return;
        }

        // getRange is known to be non-null here. getCompareRange may be null, and that selects the
        // single-request path.
        Pair<Date, Date> dates = range.getRange();
        Pair<Date, Date> compareDates = range.getCompareRange();

        // Granularity is taken from the main range only and reused for the comparison request.
        // Both requests therefore send the same value even when the comparison range has a
        // different length.
        String granularity = RangePeriod.periodName(dates);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", dateFormat.format(dates.first));
        // Unlike the LiveData methods, the end is moved forward one day. For example, a main range
        // from the 1st to the 7th of a month sends start ...-01 and end ...-08.
        requestParams.put("end", dateFormat.format(DateUtils.plusDays(dates.second, 1)));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<ViewStat> profileViewStatList = new ArrayList<>();
                // Unlike fetchAgentStats, a missing or null AgentResult here ends in onError
                // rather than an empty list.
                if (!response.isNull("AgentResult")) {
                    JSONArray agentResultArray = response.optJSONArray("AgentResult");
                    if (agentResultArray != null) {
                        for (int i = 0; i < agentResultArray.length(); i++) {
                            JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                            ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                            if (viewStat.isFaceView()) {
                                profileViewStatList.add(viewStat);
                            }
                        }
                    }
                    // Here the second element of the Pair is null. When a comparison is requested
                    // and has no entries, it is an empty list instead, so callers see two
                    // different shapes.
                    if (compareDates == null) {
                        Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(profileViewStatList, null);
                        callback.onLoaded(result);
                    } else {
                        // Load the comparison range with the same granularity
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("start", dateFormat.format(compareDates.first));
                        requestParams.put("end", dateFormat.format(DateUtils.plusDays(compareDates.second, 1)));
                        requestParams.put("granularity", granularity);

                        // agentId is read again when this nested request is built. A setAgentId
                        // call between the two requests would therefore point the comparison at
                        // another agent.
                        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                List<ViewStat> comparedProfileViewStatList = new ArrayList<>();
                                // There is no isNull check here. A missing AgentResult in the
                                // comparison response gives an empty comparison list, and onLoaded
                                // still fires.
                                JSONArray agentResultArray = response.optJSONArray("AgentResult");
                                if (agentResultArray != null) {
                                    for (int i = 0; i < agentResultArray.length(); i++) {
                                        JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                                        ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                                        if (viewStat.isFaceView()) {
                                            comparedProfileViewStatList.add(viewStat);
                                        }
                                    }
                                }
                                Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(profileViewStatList, comparedProfileViewStatList);
                                // profileViewStatList is the main list captured from the outer
                                // success handler, paired with the newly parsed comparison list.
                                callback.onLoaded(result);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // Any failure of the comparison request drops the main list that
                                // was already parsed and reports only onError.
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }
                        });
                    }
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Main request failures call onError without passing on the status code or body.
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }
        });
    }

    /**
     * Same flow as loadAgentStatsForRange: a null range or main range calls onError at once, and
     * the comparison follows the main success. Entries are kept when isAgentProfileView is true,
     * rather than isFaceView.
     */
    public void loadAgentStatsForRangeFiltered(HMDateRange range, DataLoader.LoadCallback callback) {

        if (range == null || range.getRange() == null) {
            callback.onError();
            return;
        }

        Pair<Date, Date> dates = range.getRange();
        Pair<Date, Date> compareDates = range.getCompareRange();

        String granularity = RangePeriod.periodName(dates);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", dateFormat.format(dates.first));
        requestParams.put("end", dateFormat.format(DateUtils.plusDays(dates.second, 1)));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<ViewStat> profileViewStatList = new ArrayList<>();
                // A null or absent AgentResult in the main response ends in onError before any
                // comparison request is made.
                if (!response.isNull("AgentResult")) {
                    JSONArray agentResultArray = response.optJSONArray("AgentResult");
                    if (agentResultArray != null) {
                        for (int i = 0; i < agentResultArray.length(); i++) {
                            JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                            ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                            if (viewStat.isAgentProfileView()) {
                                profileViewStatList.add(viewStat);
                            }
                        }
                    }
                    if (compareDates == null) {
                        Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(profileViewStatList, null);
                        callback.onLoaded(result);
                    } else {

                        RequestParams requestParams = new RequestParams();
                        requestParams.put("start", dateFormat.format(compareDates.first));
                        requestParams.put("end", dateFormat.format(DateUtils.plusDays(compareDates.second, 1)));
                        requestParams.put("granularity", granularity);

                        httpClient.get(String.format(AGENT_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                List<ViewStat> comparedProfileViewStatList = new ArrayList<>();
                                // As in the unfiltered method, a missing comparison AgentResult
                                // gives an empty list rather than an error.
                                JSONArray agentResultArray = response.optJSONArray("AgentResult");
                                if (agentResultArray != null) {
                                    for (int i = 0; i < agentResultArray.length(); i++) {
                                        JSONObject profileViewJsonObj = agentResultArray.optJSONObject(i);
                                        ProfileViewStat viewStat = new ProfileViewStat(profileViewJsonObj);
                                        if (viewStat.isAgentProfileView()) {
                                            comparedProfileViewStatList.add(viewStat);
                                        }
                                    }
                                }
                                Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(profileViewStatList, comparedProfileViewStatList);
                                callback.onLoaded(result);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }
                        });
                    }
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }
        });
    }

    /**
     * Follows the same two-step flow as the agent range methods but against listing_data. It keeps
     * only isListingView entries whose listingId matches the argument. The server is queried per
     * agent, so the listing filter runs entirely on the client.
     */
    public void loadListingStatsForRange(String listingId, HMDateRange range, DataLoader.LoadCallback callback) {

        if (range == null || range.getRange() == null) {
            callback.onError();
            return;
        }

        Pair<Date, Date> dates = range.getRange();
        Pair<Date, Date> compareDates = range.getCompareRange();

        String granularity = RangePeriod.periodName(dates);

        // One formatter per call, also captured by the nested handler to format the comparison
        // dates of this call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RequestParams requestParams = new RequestParams();
        requestParams.put("start", dateFormat.format(dates.first));
        requestParams.put("end", dateFormat.format(DateUtils.plusDays(dates.second, 1)));
        requestParams.put("granularity", granularity);

        httpClient.get(String.format(LISTING_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                List<ViewStat> listingViewStatList = new ArrayList<>();
                if (!response.isNull("ListingResult")) {
                    JSONArray listingResultArray = response.optJSONArray("ListingResult");
                    if (listingResultArray != null) {
                        for (int i = 0; i < listingResultArray.length(); i++) {
                            JSONObject listingViewJsonObj = listingResultArray.optJSONObject(i);
                            ListingViewStat listingViewStat = new ListingViewStat(listingViewJsonObj);
                            // contentEquals compares by characters, so an entry is kept when its
                            // listingId text equals the argument; entries of other listings are
                            // dropped. A response with no matching entries still succeeds with an
                            // empty list.
                            if (listingViewStat.isListingView() && listingViewStat.listingId.contentEquals(listingId)) {
                                listingViewStatList.add(listingViewStat);
                            }
                        }
                    }
                    // Without a comparison range the callback receives Pair(main, null).
                    if (compareDates == null) {
                        Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(listingViewStatList, null);
                        callback.onLoaded(result);
                    } else {
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("start", dateFormat.format(compareDates.first));
                        requestParams.put("end", dateFormat.format(DateUtils.plusDays(compareDates.second, 1)));
                        requestParams.put("granularity", granularity);

                        // Same listing_data URL, agentId and granularity as the main request; only
                        // start and end change.
                        httpClient.get(String.format(LISTING_DATA_URL_FORMAT, agentId), requestParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                List<ViewStat> comparedListingViewStatList = new ArrayList<>();
                                // Unlike the agent comparison requests, a null ListingResult in
                                // the comparison response ends in onError.
                                if (!response.isNull("ListingResult")) {
                                    JSONArray listingResultArray = response.optJSONArray("ListingResult");
                                    if (listingResultArray != null) {
                                        for (int i = 0; i < listingResultArray.length(); i++) {
                                            JSONObject listingViewJsonObj = listingResultArray.optJSONObject(i);
                                            ListingViewStat listingViewStat = new ListingViewStat(listingViewJsonObj);
                                            if (listingViewStat.isListingView() && listingViewStat.listingId.contentEquals(listingId)) {
                                                comparedListingViewStatList.add(listingViewStat);
                                            }
                                        }
                                    }
                                    // The comparison list uses the same listingId and
                                    // isListingView filter as the main list.
                                    Pair<List<ViewStat>, List<ViewStat>> result = new Pair<>(listingViewStatList, comparedListingViewStatList);
                                    callback.onLoaded(result);
                                } else {
                                    callback.onError();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callback.onError();
                            }
                        });
                    }
                } else {
                    // A main response without ListingResult calls onError, and no comparison
                    // request is sent.
                    callback.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError();
            }
        });

    }

}
