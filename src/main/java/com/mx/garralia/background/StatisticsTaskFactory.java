package com.mx.garralia.background;

import android.content.Context;
import android.os.Handler;

import com.mx.braretro.TaskFactory;
import com.mx.braretro.UiTask;

/**
 * The task the scheduler runs when it starts. The statistics themselves are loaded and uploaded
 * by StatisticsManager.loadFlags(), so there is no start task of its own.
 */
public final class StatisticsTaskFactory implements TaskFactory {

	@Override
	public UiTask createTask(Context ctx, Handler handler) {
		return null;
	}
}
