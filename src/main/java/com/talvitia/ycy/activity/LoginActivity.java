/*
 * Checks the two fields, runs LoginTask with user name and password, and on success stores the
 * returned UserId, Token and Nickname in UserContext. It then refreshes the avatar through
 * ImageCache and closes only once that load reports back; on failure the screen stays open.
 */
package com.talvitia.ycy.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvitia.components.ImageLoader;
import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.ImageCache;
import com.talvitia.ycy.R;
import com.talvitia.ycy.UserContext;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.tasks.LoginTask;
import com.talvitia.ycy.tasks.TaskListener;

/**
 * Logs in with user name and password; returns RESULT_OK once the user and the avatar are kept.
 */
public class LoginActivity extends BaseActivity {
	private EditText usernameEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEdit = (EditText) findViewById(R.id.usernameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Only the user name is trimmed; the password goes out exactly as typed.
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			MessageBox.show(this, "请输入用户名和密码。");
			return;
		}
		LoginTask task = new LoginTask();
		task.setTaskListener(new TaskListener(this) {
			@Override
			protected void doComplete(DataResult result) {
				if (isSuccess(result)) {
					UserContext.getInstance().login(result.getInt("UserId"), result.getString("Token"),
							result.getString("Nickname"));
					// Set now, before the avatar load, so the result is already OK when finish
					// runs.
					setResult(RESULT_OK);
					ImageCache.getInstance().loadAvatar(LoginActivity.this, new ImageLoader.OnLoadListener() {
						@Override
						public void onComplete(Bitmap bmp, String cacheFile) {
							// Runs whether or not the avatar decoded, so a failed avatar download
							// still closes the screen.
							finish();
						}
					});
				}
			}
		});
		task.execute(username, password);
	}
}
