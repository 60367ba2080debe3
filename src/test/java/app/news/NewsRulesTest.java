package app.news;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirotra.customer.core.news.activities.NewsActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;

/** News the server doesn't have: the details screen shows the server's error. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsRulesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void unknownNewsShowsTheServersError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        intent.putExtra("ex_news_id", "n-missing");
        intent.putExtra("ex_news_name", "Gone");
        try (ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup()) {
            View error = controller.get().findViewById(R.id.error_ui);
            assertTrue("error shown", Host.idleUntil(() -> error.isShown() && Host.text(error).contains("No news n-missing")));
        }
    }
}
