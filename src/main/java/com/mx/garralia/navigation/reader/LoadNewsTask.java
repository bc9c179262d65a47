/*
 * AsyncTask that takes a direction string and an Integer count and passes them to the view's data
 * provider; a negative result shows the list's error state.
 */
package com.mx.garralia.navigation.reader;

import android.os.AsyncTask;

/**
 * 从服务器加载频道文章；成功后 NewsDataHelper 广播数据变化，失败时显示错误
 */
final class LoadNewsTask extends AsyncTask<Object, Void, Integer> {

	final MxReaderChannelNewsClientView view;

	LoadNewsTask(MxReaderChannelNewsClientView view) {
		this.view = view;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return view.dataProvider.load((String) params[0], (Integer) params[1]);
	}

	@Override
	protected void onPostExecute(Integer count) {
		if (count < 0) {
			view.newsList.showError();
		}
	}
}
