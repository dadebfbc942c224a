package galmeto.imzhimai.com.zhimai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher would, under Robolectric, and prints each screen it reaches
 * with the texts it shows. Not a test (Surefire's default names leave it out); run it with
 * mvn -B -ntp -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dphone=13900000001 -Dpassword=123456 -Dname=张三]. With a phone, password and name, that user
 * is first registered on the fresh in-process server (with the seed data's first company) and
 * logged in, so the start ends on the main screen; without, on the login/register chooser. A
 * first start shows the guide, whose last page's button is pressed as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone");
        if (phone != null && !phone.isEmpty()) {
            register(phone, System.getProperty("password", AppDriver.PASSWORD), System.getProperty("name", phone));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = AppDriver.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
        print(screen);
        while (true) {
            final Activity current = screen;
            AppDriver.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                return;
            }
            screen = AppDriver.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            settle();
            print(screen);
            ViewPager guide = (ViewPager) screen.findViewById(R.id.lead_viewpager);
            if (guide == null) {
                return;
            }
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle();
            for (int i = 0; i < guide.getChildCount(); i++) {
                View button = guide.getChildAt(i).findViewById(R.id.lead_page_bt_start);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }
        }
    }

    private static void register(String phone, String password, String name) throws Exception {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        user.put("name", name);
        user.put("company", new AVQuery<AVObject>("Company").getFirst());
        final AVException[] error = new AVException[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        AppDriver.idle();
        AVUser.logOut();
        AVUser.logInInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                error[0] = e;
            }
        });
        AppDriver.idle();
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Lets the screen's first loads (posted and background work) run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            AppDriver.idle();
            Thread.sleep(50);
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        List<String> texts = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
        System.out.println("  " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  popup: " + String.join(" | ", texts(popup.getContentView(), new ArrayList<String>())));
        }
    }

    /** The texts of the views on screen, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
