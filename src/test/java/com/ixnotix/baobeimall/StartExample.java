package com.ixnotix.baobeimall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.js.AppPackage;
import com.ixnotix.baobeimall.js.module.NativeVideoModule;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The start command (mvn -B test -Pstart): the app as its host starts it here. Robolectric creates
 * MainApplication (as TestMainApplication, which gives the shadow media player its video lengths);
 * this example plays the JS side's part (NativeVideoModule.openVideo with a token and member id)
 * with the API stand-in running, lets the Recommend feed load and play, prints what each tab shows
 * and writes target/start-video-home.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly. An unreferenced
     * logger can be collected, and the level set on it lost.
     */
    private static final Logger OKHTTP = Logger.getLogger("okhttp3");

    @Test
    public void start() throws Exception {
        OKHTTP.setLevel(Level.WARNING); // the app logs every request body
        // Started before any page is built, so the page's first requests get an answer.
        ApiServer.start();

        // The JS side: NativeVideoModule from the AppPackage that MainApplication registers, with a
        // plain activity as the current one (MainActivity, a ReactActivity, cannot run on a JVM).
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Makes host the current activity; the intent openVideo starts is read back from host.
        context.onHostResume(host);
        for (NativeModule module : new AppPackage().createNativeModules(context)) {
            if (module instanceof NativeVideoModule) {
                ((NativeVideoModule) module).openVideo(JavaOnlyMap.of("access_token", "token2", "member_id", "2"));
            }
        }
        VideoHomePageActivity home = Robolectric.buildActivity(VideoHomePageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // The media player is one shared instance, so this watches whichever page plays.
        waitFor("the Recommend feed to load and play", () -> MediaPlayerTool.getInstance().isPlaying());
        // Three more seconds of looper time, so the screen is past its first frames when drawn.
        idle(3000);
        View screen = home.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand at the display size from @Config:
        // 360x640 dp at xhdpi (2x) gives 720x1280 px. NATIVE graphics mode makes draw produce real
        // pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path resolves against the working directory. FileOutputStream throws if the
        // target folder does not exist.
        File png = new File("target/start-video-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder report = new StringBuilder("\n== Video home page of member 2 (token2)\n");
        // Recommend shows its videos in R.id.recycler; the other two tabs use video_list_recycler.
        report.append(show(home, R.id.tv_recommend, R.id.recycler));
        report.append(show(home, R.id.tv_focus, R.id.video_list_recycler));
        report.append(show(home, R.id.tv_optimization, R.id.video_list_recycler));
        System.out.println(report.append("== Screenshot: ").append(png.getAbsolutePath()));
    }

    /** Opens a tab and lists what its list holds and what its rows on screen show. */
    private static String show(VideoHomePageActivity home, int tab, int listId) {
        home.findViewById(tab).performClick();
        // One-element array so the lambda can hand the found list back, since lambdas capture only
        // effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the " + text(home.findViewById(tab)) + " tab to load", () -> {
            // The pager's page on screen (FragmentPagerAdapter tags its fragments by pager id and position).
            ViewPager pager = home.findViewById(R.id.view_pager);
            Fragment page = home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
            // Null until the current page's fragment exists and has a view; the condition then
            // simply polls again.
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(listId);
            // Waits for a bound row (one with tv_content), not just any child, so the printed
            // texts are filled in.
            return list[0] != null && list[0].getChildCount() > 0 && list[0].getChildAt(0).findViewById(R.id.tv_content) != null;
        });
        // The count is the adapter's whole list; only the rows laid out on screen are printed
        // below.
        StringBuilder out = new StringBuilder(text(home.findViewById(tab)) + ": "
                + list[0].getAdapter().getItemCount() + " videos in the list\n");
        for (int i = 0; i < list[0].getChildCount(); i++) {
            out.append("   ").append(String.join(" | ", texts(list[0].getChildAt(i)))).append('\n');
        }
        return out.toString();
    }

    /**
     * Collects non-blank texts depth-first. A view that is not VISIBLE drops its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && text(view).trim().length() > 0) {
            texts.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Throws ClassCastException for a view that is not a TextView; texts calls it only on
     * TextViews.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s of wall time, while each round moves the looper on by only 100 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The video home page did not load: waited in vain for " + what);
            }
            idle(100);
        }
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within that span of looper time. The short real sleep gives
        // background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
