package com.ixledor.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixledor.application.activity.NewsDetail;
import com.ixledor.application.activity.ParagraphHelp;
import com.ixledor.application.activity.SubscriptionExplain;
import com.ixledor.application.activity.WalkWithMeHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Opens every activity of the manifest as a logged-in user who granted the app's permissions: guards each layout against its code. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WalkWithMeHome.WalkerService.class),
                Robolectric.setupService(WalkWithMeHome.WalkerService.class).onBind(null));
        List<String> failures = new ArrayList<>();
        for (ActivityInfo activity : info.activities) {
            if (!activity.name.startsWith(app.getPackageName())) {
                continue;
            }
            try {
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class), intentAsItsCallersGive(activity.name)).setup();
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failures.add(activity.name + ":" + trace.toString().lines().limit(12).reduce("", (a, b) -> a + "\n" + b));
            }
        }
        assertTrue(String.join("\n\n", failures), failures.isEmpty());
    }

    /** The extras that the screens needing them are always started with. */
    private static Intent intentAsItsCallersGive(String activity) {
        Intent intent = new Intent();
        if (activity.equals(NewsDetail.class.getName())) {
            intent.putExtra("title", "Stay safe").putExtra("summary", "Text").putExtra("date", "05 Mar 2025")
                    .putExtra("imageURL", "null").putExtra("id", "1").putExtra("likes", "0").putExtra("comments", "0")
                    .putExtra("creatorID", "2").putExtra("shares", "0");
        } else if (activity.equals(ParagraphHelp.class.getName())) {
            intent.putExtra("title", "How do I cancel an alert?").putExtra("content", "Text");
        } else if (activity.equals(SubscriptionExplain.class.getName())) {
            intent.putExtra("title", "info_my_circles");
        }
        return intent;
    }
}
