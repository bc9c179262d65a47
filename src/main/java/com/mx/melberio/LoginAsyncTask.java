/*
 * Runs login off the UI thread and reports each stage through AccountManager's notify methods.
 * doInBackground publishes Integer pairs of stage and value. onProgressUpdate runs on the UI
 * thread and routes each pair to status, user or result notifications unless the task is
 * cancelled.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import com.mx.calnovan.Logger;

/**
 * 用户登录异步任务处理类
 */

final class LoginAsyncTask extends AsyncTask {
	final AccountManager manager;
	private final int PROGRESS_START = 0;
	private final int PROGRESS_VERIFIED = 1;
	private final int PROGRESS_FINISHED = 2;

	LoginAsyncTask(AccountManager accountmanager) {
		super();
		manager = accountmanager;
	}

	@Override
	protected final Object doInBackground(Object... aobj) {
		// Two arguments mean user name and password; any other count goes whole to
		// requestSnsLogin. A non-String argument makes copyOf throw ArrayStoreException.
		String as[] = java.util.Arrays.copyOf(aobj, aobj.length, String[].class);

		Logger.info("MxAccount", "开始登录验证");

		int rlt = PROGRESS_START;

		if (2 == as.length) {
			rlt = AccountManager.requestLogin(as[0], as[1], AppConfig
					.getInstance().getDeviceToken());
		} else {
			rlt = AccountManager.requestSnsLogin(AppConfig.getInstance().getDeviceToken(),as);
		}

		publishProgress(new Integer[] {PROGRESS_START, rlt});

		publishProgress(new Integer[] {PROGRESS_FINISHED, 31});

		// Trace with login and user info both 1: result 30 from onPreExecute, status 1, results 31
		// and 32, user 1, result 33, result 34, the avatar code as a user update, then result 35.
		// A login result other than 1 stops after 31.
		if (1 == rlt && !isCancelled()) {

			publishProgress(new Integer[] {PROGRESS_FINISHED, 32});

			rlt = manager.queryUserInfo();

			publishProgress(new Integer[] {PROGRESS_VERIFIED, rlt});

			publishProgress(new Integer[] {PROGRESS_FINISHED, 33});

			if (rlt == 1  && !isCancelled()) {

				manager.saveUsers();

				publishProgress(new Integer[] {PROGRESS_FINISHED, 34});

				int avatarRlt = AccountManager
						.downloadAvatar(AccountManager.currentUser.avatarUrl);

				// 同步头像到这里。

				publishProgress(new Integer[] {PROGRESS_VERIFIED, avatarRlt});

				publishProgress(new Integer[] {PROGRESS_FINISHED, 35});
			}
		}

		// Returns the user-info result when login succeeded, otherwise the login result. The
		// avatar code is only published.
		return rlt;
	}

	@Override
	protected final void onPostExecute(Object obj) {

	}

	@Override
	protected final void onProgressUpdate(Object... aobj) {
		// Each publishProgress passes its Integer[] as the varargs array itself, so this cast
		// holds.
		Integer[] progress = (Integer[])aobj;
		if (!isCancelled()) {
			Logger.info(
					"MxAccount",
					String.valueOf("更新进度++++++++++++++++"
							+ progress[0] + ":"
							+ progress[1]));

			switch (progress[0]) {

			case PROGRESS_START: // 开始登录。
				manager.notifyStatusChanged(progress[1]);
				manager.notifyStatusDone(progress[1]);
				break;

			case PROGRESS_VERIFIED: // 登录验证结束

				manager.notifyUserChanged(progress[1]);
				manager.notifyUserDone(progress[1]); // 仅通知用户信息已获取
				break;

			case PROGRESS_FINISHED: // 完成登录任务
				manager.notifyResult(progress[1]);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		if (!isCancelled()) {
			manager.notifyResult(30);
		}
	}

} // LoginAsyncTask
