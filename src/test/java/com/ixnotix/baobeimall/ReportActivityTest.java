/*
 * Drives the report screen as member 1 for video "4". Submitting with no reason chosen must only
 * show a toast, send nothing and leave the screen open. After a reason row is tapped, submit must
 * send one report carrying the video, the member and the reason text, show the success toast and
 * close the screen.
 */
package com.ixnotix.baobeimall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void aChosenReasonIsReportedForTheVideoAndNoneIsRefused() {
        ApiTestSupport.signIn(1);
        // as the share sheet's report option opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("video_id", "4");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // No row is selected yet, so the click must be refused before any request to
        // video/v1/reportVideo is made.
        report.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiServer.calls("video/v1/reportVideo"));
        assertFalse(report.isFinishing());

        RecyclerView reasons = report.findViewById(R.id.rv_reason);
        // Index 3 is the fourth row; its text is what the report must carry as its reason.
        reasons.getChildAt(3).performClick(); // 虚假广告
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) reasons.getChildAt(3).findViewById(R.id.rb)).isChecked());
        report.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the server answers, so this idles until isFinishing
        // instead of waiting a fixed time.
        ApiTestSupport.idleUntil("the answer", report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ApiServer.reports().size());
        Map<String, Object> sent = ApiServer.reports().get(0);
        // Joined into one string so that one assertion shows all three fields at once; member_id 1
        // comes from signIn(1).
        assertEquals("4|1|虚假广告", sent.get("video_id") + "|" + sent.get("member_id") + "|" + sent.get("reason"));
    }
}
