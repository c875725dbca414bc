package com.talvitia.ycy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvitia.ycy.activity.LoginActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The app as TestYcyApplication hosts it, against the stubs/ server, and the steps tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper while the tasks' threads work, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses the dialog's second button, "确定" or its like. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the app's own LoginActivity. */
	protected static LoginActivity login(String username, String password) throws Exception {
		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.usernameEdit)).setText(username);
		((TextView) login.findViewById(R.id.passwordEdit)).setText(password);
		click(login, R.id.loginButton);
		waitFor(() -> login.isFinishing() || toast() != null);
		return login;
	}

	/** Logs in from the user centre's name, and hands LoginActivity's result back to the centre. */
	protected static LoginActivity loginFromCentre(Activity main, String username, String password) throws Exception {
		click(main, R.id.usernameText);
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = login(username, password);
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		return login;
	}
}
