/*
 * Turns a list of direction codes into a dash-joined letter string and runs the command of the
 * first stored gesture whose summary matches it, ignoring case, then records that command for
 * statistics.
 */
package com.mx.garralia;

import com.mx.garralia.statistics.StatisticsManager;

import java.util.Iterator;
import java.util.List;

final class GestureSequenceHandler extends GestureSequenceListener {
	final MainViewLayer owner;

	private GestureSequenceHandler(MainViewLayer layer) {
		this.owner = layer;
	}

	GestureSequenceHandler(MainViewLayer layer, byte unused) {
		this(layer);
	}

	private static void appendDirection(StringBuffer buffer,
			char symbolCode) {
		// Separators go only between letters, so R followed by D gives R-D.
		if (buffer.length() > 0) {
			buffer.append('-');
		}

		buffer.append(symbolCode);
	}

	@Override
	public final void onSequence(List seq) {
		int gestureSteps = 0;
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = seq.iterator(); it.hasNext();) {
			// Codes 0 to 3 map to R, L, D and U; any other code is skipped and not counted, so [0,
			// 9, 2] yields R-D with two steps.
			switch (((Integer) it.next()).intValue()) {
			case 0:
				appendDirection(buffer, 'R');
				gestureSteps++;
				break;

			case 1:
				appendDirection(buffer, 'L');
				gestureSteps++;
				break;

			case 2:
				appendDirection(buffer, 'D');
				gestureSteps++;
				break;

			case 3:
				appendDirection(buffer, 'U');
				gestureSteps++;
				break;
			}
		}

		// A single stroke or none is never matched.
		if (gestureSteps < 2) {
			return;
		}
		List record = GestureManager.getGestures();
		for (Iterator it = record.iterator(); it.hasNext();) {
			EntryRecord eRecord = (EntryRecord) it.next();
			if (buffer.toString().equalsIgnoreCase(eRecord.summary)) {
				owner.activity.handleCommand(
						eRecord.code, owner.gestureView);
				StatisticsManager.getInstance().recordUiCommand(5,
						eRecord.code);
				break;
			}
		}
	}
}
