/*
 * Repeating online-time report. Anonymous users are marked offline without reporting. Otherwise it
 * reports and reschedules itself, restoring the ten-minute default when the interval is not
 * positive.
 */
package com.mx.melberio;

/**
 * 执行在线时间统计的线程段
 */


final class ReportTask extends OnlineStatus {
	final AccountManager manager;

	ReportTask(AccountManager accountmanager) {
		super();
		manager = accountmanager;
	}

	@Override
	public final void run() {
		if (AccountManager.isCurrentUserAnonymous()) {
			onlineStatus = 0;
		} else {
			super.run();
			if (shouldReschedule()) {
				if (intervalMillis <= 0L) {
					intervalMillis = 600000L; // 10分钟
				}
				manager.scheduleReport(intervalMillis);
			}
		}
	}
}
