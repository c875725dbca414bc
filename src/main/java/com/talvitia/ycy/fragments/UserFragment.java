/*
 * Builds the user tab: initView looks up every row of the layout, attaches its click action and
 * starts three loads: cache size, avatar image and server account data. Actions that need an
 * account check UserContext.isLogged first and otherwise show a login prompt. Screens opened with
 * startActivityForResult come back through onActivityResult, which uses the request code to decide
 * what to refresh. The sign-in icon's tag holds today's sign-in state and is shared by the click
 * handler and both task listeners. The money label is written by both listeners and reset on
 * logout.
 */
package com.talvitia.ycy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitia.components.ImageLoader;
import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.ImageCache;
import com.talvitia.ycy.ImageManager;
import com.talvitia.ycy.R;
import com.talvitia.ycy.UserContext;
import com.talvitia.ycy.activity.AboutActivity;
import com.talvitia.ycy.activity.FeedbackActivity;
import com.talvitia.ycy.activity.GameActivity;
import com.talvitia.ycy.activity.LoginActivity;
import com.talvitia.ycy.activity.MyContentsActivity;
import com.talvitia.ycy.activity.MyFavoritesActivity;
import com.talvitia.ycy.activity.MyMessagesActivity;
import com.talvitia.ycy.activity.UpgradeVipActivity;
import com.talvitia.ycy.activity.UserInfoActivity;
import com.talvitia.ycy.controls.DialogBox;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.tasks.GetUserInfoTask;
import com.talvitia.ycy.tasks.SignInTask;
import com.talvitia.ycy.tasks.TaskListener;

import java.io.File;

public class UserFragment extends BaseFragment {
	/**
	 * These views are assigned in initView and read later by listeners and onActivityResult, so
	 * they are null until initView has run.
	 */
	private View rootView;
	private View moneyLayout;
	private View moneyIntro;
	private View vipLayout;
	private View clearCacheLayout;
	private View myContentLayout;
	private View myFavoriteLayout;
	private View myMessageLayout;
	private View gameLayout;
	private View commentLayout;
	private View aboutLayout;
	private ImageView avatarImage;
	private TextView usernameText;
	private ImageView bianjiImage;
	private ImageView qiandaoImage;
	private TextView moneyText;
	private TextView cacheSizeText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_user;
	}

	/**
	 * Each row is looked up and wired in turn; the order only matters for updateUserView, which
	 * needs usernameText, qiandaoImage and bianjiImage assigned before it is called.
	 */
	@Override
	protected void initView(View rootView) {
		// 如果金币提示从未显示过
		boolean isTipShown = Global.getInstance()
				.getSwitchData("switch_moneytip");
		// The tip is requested by broadcast, so whatever receiver handles that action decides how
		// it is shown; this code only reads the switch and does not set it.
		if (!isTipShown) {
			Intent intent = new Intent();
			intent.putExtra("kind", "moneytip");
			intent.setAction("com.talvitia.ycy.broadcast.showTips");
			getActivity().sendBroadcast(intent);
		}

		vipLayout = rootView.findViewById(R.id.vipLayout);
		vipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserContext.getInstance().isLogged())
					upgrade();
				else
					MessageBox.show(getActivity(), "请先登录。");
			}
		});

		moneyIntro = rootView.findViewById(R.id.moneyIntro);
		moneyLayout = rootView.findViewById(R.id.moneyLayout);
		moneyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moneyIntro.setVisibility(View.VISIBLE);
				// The intro stays visible for 3000 ms after the tap, then becomes INVISIBLE, so it
				// keeps its space in the layout.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						moneyIntro.setVisibility(View.INVISIBLE);
					}
				}, 3000);
			}
		});

		final ImageView cacheSwitchImage = (ImageView) rootView
				.findViewById(R.id.cacheSwitchImage);
		cacheSwitchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleSwitchData returns the new state, so the icon shows the value just stored
				// rather than the old one.
				boolean isCacheEnabled = Global.getInstance().toggleSwitchData(
						"switch_cache");
				cacheSwitchImage
						.setImageResource(isCacheEnabled ? R.drawable.kaiguan_kai
								: R.drawable.kaiguan_guan);
			}
		});

		// Sets the icon from the stored switch on first display; after that only the click handler
		// above changes it.
		boolean isCacheEnabled = Global.getInstance().getSwitchData(
				"switch_cache");
		cacheSwitchImage
				.setImageResource(isCacheEnabled ? R.drawable.kaiguan_kai
						: R.drawable.kaiguan_guan);

		clearCacheLayout = rootView.findViewById(R.id.clearCacheLayout);
		cacheSizeText = (TextView) rootView.findViewById(R.id.cacheSizeText);
		clearCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogBox.show(
						getActivity(),
						"清除缓存",
						"你确定要清除缓存吗？（该操作不会删除已下载的表情包。）",
						new String[] { "取消", "确定" }, new DialogBox.OnClickListener() {
							@Override
							public void onClick(View v, int choice) {
								// Choice is the index in the button array, so 1 is the second
								// (confirm) button and 0 does nothing.
								if (choice == 1) {
									clearCache();
								}
							}
						});
			}
		});

		myContentLayout = rootView.findViewById(R.id.myContentLayout);
		myContentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserContext.getInstance().isLogged()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MyContentsActivity.class);
					startActivity(intent);
				} else
					MessageBox.show(getActivity(), "请先登录。");
			}
		});

		myFavoriteLayout = rootView.findViewById(R.id.myFavoriteLayout);
		myFavoriteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyFavoritesActivity.class);
				startActivity(intent);
			}
		});

		myMessageLayout = rootView.findViewById(R.id.myMessageLayout);
		myMessageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserContext.getInstance().isLogged()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MyMessagesActivity.class);
					startActivity(intent);
				} else
					MessageBox.show(getActivity(), "请先登录。");
			}
		});

		gameLayout = rootView.findViewById(R.id.gameLayout);
		gameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GameActivity.class);
				startActivity(intent);
			}
		});

		commentLayout = rootView.findViewById(R.id.commentLayout);
		commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FeedbackActivity.class);
				startActivity(intent);
			}
		});

		aboutLayout = rootView.findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		// Runs off the main thread because summing the cache may touch many files; the result is
		// written into cacheSizeText when it finishes.
		GetCacheSizeTask task = new GetCacheSizeTask(cacheSizeText);
		task.execute();
		
		avatarImage = (ImageView) rootView.findViewById(R.id.avatarImage);
		// Avatar and name share one listener, which only opens the login screen while logged out.
		avatarImage.setOnClickListener(loginListener);

		usernameText = (TextView) rootView.findViewById(R.id.usernameText);
		usernameText.setOnClickListener(loginListener);

		bianjiImage = (ImageView) rootView.findViewById(R.id.bianjiImage);
		bianjiImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserInfoActivity.class);
				startActivityForResult(intent, 105);
			}
		});
		
		qiandaoImage = (ImageView) rootView.findViewById(R.id.qiandaoImage);
		// Tag 0 means not yet signed in today and 1 means signed; GetUserInfoListener and
		// SignInListener overwrite it from server replies.
		qiandaoImage.setTag(0);
		qiandaoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer signedState = (Integer)qiandaoImage.getTag();
				// The tag is unboxed to int here, so it must always hold an Integer, as every
				// setTag call in this class provides.
				if (signedState == 1) {
					MessageBox.show(getActivity(),
							"今天已领金币，明天再来吧。");
					return;
				}
				
				// The icon is disabled while the request runs so a second tap cannot send another
				// one; SignInListener enables it again on every outcome.
				if (UserContext.getInstance().isVip()) {
					qiandaoImage.setEnabled(false);
					SignInTask task = new SignInTask();
					task.setTaskListener(new SignInListener(getActivity()));
					task.execute();
				} else {
					DialogBox.show(getActivity(), "升级VIP会员，每天领取一个金币！",
							new String[] { "取消", "升级" },
							new DialogBox.OnClickListener() {
								@Override
								public void onClick(View v, int choice) {
									if (choice == 1) {
										upgrade();
									}
								}
							});
				}
			}
		});
		
		moneyText = (TextView) rootView.findViewById(R.id.moneyText);
		// Called only after moneyText and the other views exist, since it changes their text and
		// visibility.
		updateUserView();

		// 头像下载
		ImageLoader loader = new ImageLoader(getActivity());
		loader.load(Global.getInstance().getSmallAvatarUrl(), false,
				new ImageLoader.OnLoadListener() {
					@Override
					public void onComplete(Bitmap bmp, String fileName) {
						// Registering the downloaded file under the avatar URL lets
						// onActivityResult later load the same image from ImageCache without
						// downloading it again.
						if (bmp != null) {
							ImageCache.getInstance().addImage(
									Global.getInstance().getSmallAvatarUrl(),
									fileName);
							avatarImage.setImageBitmap(bmp);
						}
					}
				});

		// Fetches money, VIP and sign-in state from the server; GetUserInfoListener applies them
		// to the views.
		GetUserInfoTask userInfoTask = new GetUserInfoTask();
		userInfoTask.setTaskListener(new GetUserInfoListener(getActivity()));
		userInfoTask.execute();
	}

	/**
	 * Request code 103 makes onActivityResult refresh user info after a successful upgrade.
	 */
	private void upgrade() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), UpgradeVipActivity.class);
		startActivityForResult(intent, 103);
	}
	
	private void clearCache() {
		// When external storage is not mounted nothing is cleared and the label keeps its old
		// size. On success the label is set to 0KB directly, without running GetCacheSizeTask
		// again.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ImageManager.clearCache();
			cacheSizeText.setText("0KB");
		}
	}

	/**
	 * Logged-out users see neither the sign-in nor the edit icon, so those handlers only run for a
	 * logged-in account.
	 */
	private void updateUserView() {
		if (UserContext.getInstance().isLogged()) {
			usernameText.setText(UserContext.getInstance().getNickname());
			qiandaoImage.setVisibility(View.VISIBLE);
			bianjiImage.setVisibility(View.VISIBLE);
		} else {
			qiandaoImage.setVisibility(View.GONE);
			bianjiImage.setVisibility(View.GONE);
			usernameText.setText("点击登录");
		}
	}

	/**
	 * Does nothing once logged in; request code 101 routes the result to the login branch of
	 * onActivityResult.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!UserContext.getInstance().isLogged()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 101);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 101, 103 and 105 match the startActivityForResult calls in this class; 101 and 103
		// act only on RESULT_OK.
		if (101 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				updateUserView();

				File file = ImageCache.getInstance().getCachedImage(
						Global.getInstance().getSmallAvatarUrl());
				if (file != null)
					avatarImage.setImageURI(Uri.fromFile(file));
				
				GetUserInfoTask task = new GetUserInfoTask();
				task.setTaskListener(new GetUserInfoListener(getActivity()));
				task.execute();
			}
		} else if (105 == requestCode) {
			// Runs for any result code, so the name and icons follow the login state whatever the
			// info screen did, including logging out.
			updateUserView();
			// Only result code 1006 reloads the avatar from the cache; if no file is cached the
			// current image is kept.
			if (1006 == resultCode) {
				File file = ImageCache.getInstance().getCachedImage(
						Global.getInstance().getSmallAvatarUrl());
				if (file != null)
					avatarImage.setImageURI(Uri.fromFile(file));
			}
			
			// 注销登录后
			if (!UserContext.getInstance().isLogged()) {
				avatarImage.setImageResource(R.drawable.avatar);
				moneyText.setText("0");
			}
		} else if (102 == requestCode) {
		} else if (103 == requestCode) {
			// A successful upgrade changes VIP and money on the server, so they are fetched again
			// rather than changed locally.
			if (Activity.RESULT_OK == resultCode) {
				// 从服务器更新信息
				GetUserInfoTask task = new GetUserInfoTask();
				task.setTaskListener(new GetUserInfoListener(getActivity()));
				task.execute();
			}
		}
	}

	/**
	 * Applies a user-info reply only when both state and error code are 0; any other reply leaves
	 * the views and UserContext unchanged, with no message.
	 */
	private class GetUserInfoListener extends TaskListener {
		public GetUserInfoListener(Activity activity) {
			super(activity);
		}

		@Override
		protected void doComplete(DataResult dataResult) {
			if (dataResult.state == 0) {
				if (dataResult.getErrCode() == 0) {
					// 从服务器更新信息
					moneyText.setText(dataResult.getInt("Money")+"");
					int isVip = dataResult.getInt("IsVip");
					String endTime = dataResult.getString("VipEndTime");
					UserContext.getInstance().updateVipInfo(isVip, endTime);
					
					int issign = dataResult.getInt("SignIn");
					// A SignIn value of 1 marks today as not signed, as initView starts it, and 2 as
					// signed; any other value leaves the tag as it is.
					if(issign==1)
						qiandaoImage.setTag(0);
					else if(issign==2)
						qiandaoImage.setTag(1);
				}
			}
		}
	}

	/**
	 * Handles the reply to a sign-in request. It shows the new money total and marks today as
	 * signed on success, or shows the server's or a generic error otherwise.
	 */
	private class SignInListener extends TaskListener {
		public SignInListener(Activity activity) {
			super(activity);
		}

		@Override
		protected void doComplete(DataResult dataResult) {
			if (dataResult.state == 0) {
				if (dataResult.getErrCode() == 0) {
					MessageBox.show(getActivity(), "获得1个金币");
					moneyText.setText(dataResult.getInt("Money")+"");
					qiandaoImage.setTag(1);
				} else {
					MessageBox.show(getActivity(), dataResult.getErrMsg());
				}
			} else {
				MessageBox.show(getActivity(), "访问异常，请重试");
			}
			// Placed after all branches so the icon is enabled again even when the request fails.
			qiandaoImage.setEnabled(true);
		}
	}
	
	/**
	 * Formats the total cache size as text for the label. The size is read in the background and
	 * the text is set on the main thread in onPostExecute.
	 */
	public class GetCacheSizeTask extends AsyncTask<Integer, String, String>
	{
		private TextView view;
		
		public GetCacheSizeTask(TextView view) {
			this.view = view;
		}
		
		protected String doInBackground(Integer... params) {
			long bytes = ImageManager.getCacheSize();

			String value;
			String unit;
			// Sizes above 1 MiB or 1 KiB are rounded to two decimals: 1572864 bytes gives
			// round(150.0)/100 = 1.5, so "1.5MB", and 2048 bytes gives "2.0KB". Exactly 1024 is
			// not greater than 1024, so it shows "1024B".
			if (bytes > 1024L * 1024L) {
				value = String.valueOf(Math.round(bytes * 100d / 1024d / 1024d) / 100d);
				unit = "MB";
			} else if (bytes > 1024L) {
				value = String.valueOf(Math.round(bytes * 100d / 1024d) / 100d);
				unit = "KB";
			} else {
				value = String.valueOf(bytes);
				unit = "B";
			}
			
			return value + unit;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The view is passed in by the caller, so it is checked for null before its text is
			// set.
			if(view != null) {
				view.setText(result);
			}
		}
	}
}
