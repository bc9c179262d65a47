/*
 * Holds one TextView as its weighted child and paints a thin bar along its bottom edge, with the
 * bar's length following progress out of max. setEditor must be called to add the child and hook
 * its touch and focus listeners. setProgress only stores the value and invalidates. dispatchDraw
 * then paints the bar after the children, so the bar lies over them.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地址栏的输入框: 一个编辑框, 底部画出页面的加载进度
 */
public class ProgressTextView extends LinearLayout {
	static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
	static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_STATE_SET;

	private TextView editor;
	private int progress = 0;
	private int max = 100;
	private Paint paint = new Paint();

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups set the skip-drawing flag by default; clearing it lets this view take part in
		// the normal draw pass.
		setWillNotDraw(false);
		paint.setColor(Color.parseColor("#3d8fe0"));
	}

	public final void setEditor(TextView editor) {
		this.editor = editor;
		editor.setOnTouchListener(new ProgressTouchListener(this, null));
		// The editor's current focus listener is passed to ProgressFocusListener before being
		// replaced by it.
		editor.setOnFocusChangeListener(new ProgressFocusListener(this, editor.getOnFocusChangeListener()));
		// Width 0 with weight 1 gives the editor all horizontal space left over by other children.
		addView(editor, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
	}

	public final TextView getEditor() {
		return editor;
	}

	public final int getMax() {
		return max;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The bar shows only while loading is under way; nothing is drawn at 0, or at max or
		// beyond.
		if (progress > 0 && progress < max) {
			// The bar is 3 pixels high. E.g. width 600, progress 40, max 100 gives a right edge of
			// 600*40/100 = 240; multiplying before dividing keeps integer division from truncating
			// to zero.
			canvas.drawRect(0, getHeight() - 3, getWidth() * progress / max, getHeight(), paint);
		}
	}
}
