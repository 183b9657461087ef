/*
 * Holds the app's service addresses as constants, computed once when the class loads.
 */
package nz.co.selvevan.agent.android.helpers;

/**
 * Every address the app talks to. Setting the system property "backend.url" (for example
 * "http://127.0.0.1:45678") sends them all to that server: each URL keeps its path, the image
 * service moves to "/images/" and the Auth0 domain becomes the server itself.
 */
public class AppConfig {

    /**
     * Read once at class load. When it is null, every constant below keeps its literal.
     */
    private static final String BACKEND = System.getProperty("backend.url");

    public static final String API_URL = url("https://api.listings.example/");
    public static final String ANALYTICS_URL = url("https://analytics.listings.example/");
    public static final String propertyServiceUrl = url("https://property-service.listings.example/");
    public static final String addressSearchUrl = url("https://address-search.listings.example/");
    public static final String suburbServiceUrl = url("https://the-esplanade.listings.example/");
    public static final String listingServiceUrl = url("https://listing-service.listings.example/");
    public static final String resolutionServiceUrl = url("https://resolution-service.listings.example/");
    public static final String saleServiceUrl = url("https://sale-service.listings.example/");
    public static final String gatewayUrl = url("https://gateway.listings.example");
    // No trailing slash: the install id is appended after a "/".
    public static final String USER_ACTIONS_URL = url("https://tracking.listings.example/v1/user_actions");
    public static final String websiteUrl = url("https://www.listings.example/");
    public static final String imageServiceUrl = BACKEND == null ? "https://images.listings.example/" : BACKEND + "/images/";

    /**
     * The client id stays the same with or without a backend.
     */
    public static final String auth0ClientId = "agent-app-client-id";
    public static final String auth0Domain = BACKEND == null ? "auth.listings.example" : BACKEND;
    // The API audience the access token is issued for.
    public static final String baseUrl = url("https://api.listings.example/");

    private static String url(String url) {
        // The regex strips the scheme and host and keeps the rest. With a backend B, a URL whose
        // path is /v1/user_actions becomes B + "/v1/user_actions", and one ending in "/" becomes B
        // + "/". gatewayUrl, which has no path, becomes B itself. B is joined as given, so it
        // should carry no trailing slash.
        return BACKEND == null ? url : BACKEND + url.replaceFirst("^https?://[^/]+", "");
    }
}
