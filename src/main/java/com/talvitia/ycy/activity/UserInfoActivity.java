/*
 * Shows the nickname and lets the user log out or pick a new avatar. A picked image is read fully
 * into memory and sent Base64-encoded through UploadAvatarTask. After a successful upload, the
 * avatar is downloaded again through ImageCache, shown, and reported to the caller with result
 * code 1006.
 */
package com.talvitia.ycy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitia.components.ImageLoader;
import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.ImageCache;
import com.talvitia.ycy.R;
import com.talvitia.ycy.UserContext;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.tasks.TaskListener;
import com.talvitia.ycy.tasks.UploadAvatarTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The profile editor: a new avatar, picked and uploaded, returns 1006; "退出登录" logs out.
 */
public class UserInfoActivity extends BaseActivity {
	private ImageView avatarImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		((TextView) findViewById(R.id.nicknameText)).setText(UserContext.getInstance().getNickname());
		avatarImage = (ImageView) findViewById(R.id.avatarImage);
		findViewById(R.id.changeAvatarButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			}
		});
		findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout clears every stored user key and closes without setting a result.
				UserContext.getInstance().logout();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or an empty result does nothing; the request code is not checked, since
		// only one request is started here.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// The stream is closed by try-with-resources even when reading fails.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				image.write(buf, 0, n);
			}
		} catch (IOException e) {
			MessageBox.show(this, "无法读取图片");
			return;
		}
		UploadAvatarTask task = new UploadAvatarTask();
		task.setTaskListener(new TaskListener(this) {
			@Override
			protected void doComplete(DataResult result) {
				if (isSuccess(result)) {
					ImageCache.getInstance().loadAvatar(UserInfoActivity.this, new ImageLoader.OnLoadListener() {
						@Override
						public void onComplete(Bitmap bmp, String cacheFile) {
							// bmp can be null, since ImageCache passes it on even then, and a null
							// clears the image.
							avatarImage.setImageBitmap(bmp);
							setResult(1006);
						}
					});
				}
			}
		});
		// NO_WRAP yields one line, with no line breaks inside the encoded string.
		task.execute(Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP));
	}
}
