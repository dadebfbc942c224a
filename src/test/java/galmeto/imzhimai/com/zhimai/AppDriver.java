package galmeto.imzhimai.com.zhimai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the user's place: accounts on the stand-in server, starting screens,
 * following the screen a screen starts, and letting the main thread and background work run.
 */
public final class AppDriver {

    public static final String PASSWORD = "123456";

    private AppDriver() {
    }

    /** Runs what was posted to the main thread (stand-in callbacks arrive that way). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and background threads run until the condition holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A registered user on the server with a name and a company of the given industry type (or
     * none when companyType is negative), logged out again.
     */
    public static AVUser newUser(String phone, String name, int companyType) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(PASSWORD);
        user.setMobilePhoneNumber(phone);
        final AVException[] error = new AVException[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        idle();
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        AVUser me = AVUser.getCurrentUser();
        if (name != null) {
            me.put("name", name);
        }
        if (companyType >= 0) {
            me.put("company", company(companyType));
        }
        try {
            me.save();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
        AVUser.logOut();
        return me;
    }

    /** Logs in as the user with this phone, as the login screen does. */
    public static AVUser logIn(String phone) {
        AVUser.logInInBackground(phone, PASSWORD, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if (e != null) {
                    throw new AssertionError(e);
                }
            }
        });
        idle();
        assertNotNull(AVUser.getCurrentUser());
        return AVUser.getCurrentUser();
    }

    /** A company of the seed data with the given industry type. */
    public static AVObject company(int type) {
        try {
            return new AVQuery<AVObject>("Company").whereEqualTo("type", type).getFirst();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen as the system does (create, start, resume) and lets its first work run. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** The screen `from` started last must be `next`; it is started the same way. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return start(next, intent);
    }

    /** `child`, started by `parent` for a result (via follow), has finished: its result goes back to `parent`. */
    public static void returnTo(Activity child, Activity parent) {
        assertTrue("screen not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
