/*
 * Starts WebViewActivity through Robolectric with a title and a URL in its intent extras. It
 * checks that the title reaches the support action bar and that the web_view widget was asked to
 * load that exact URL.
 */
package nz.co.selvevan.agent.android.common.widget;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nz.co.selvevan.agent.android.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Terms").putExtra("url", "https://agency.example/terms/");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Terms", activity.getSupportActionBar().getTitle().toString());
        // The WebView shadow records the last URL passed to a load call, so this checks the
        // request itself without any network fetch.
        assertEquals("https://agency.example/terms/", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
