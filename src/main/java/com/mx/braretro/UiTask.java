/*
 * Base class for a unit of UI work identified by a what code. When built with a Handler, it
 * reports start, stop and posted arguments as messages carrying that code. state starts at -1 and
 * becomes 1 or 0 through notifyStarted and notifyStopped. Subclasses supply execute2.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

public abstract class UiTask {
	private int state;
	protected boolean enabled;
	protected Handler handler;
	private Object payload;
	private int what;
	
	public UiTask(int what) {
		this(what, true);
	}
	
	
	/**
	 * This constructor leaves handler null, so the notify methods send nothing and postArg throws.
	 */
	public UiTask(int what, boolean enabled) {
		this.state = -1;
		this.enabled = true;
		this.handler = null;
		this.payload = null;
		this.what = 0;
		this.what = what;
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public final int getWhat() {
		return this.what;
	}
	
	/**
	 * Binds the task to a handler; enabled keeps its default of true.
	 */
	public UiTask(Handler handler, int what) {
		this.state = -1;
		this.enabled = true;
		this.handler = null;
		this.payload = null;
		this.what = 0;
		this.handler = handler;
		this.what = what;
	}
	
	final void notifyStarted() {
		this.state = 1;
		if (this.handler!=null) {
			// Start message: arg1 is 1, arg2 is 100, and obj carries any payload set through
			// setPayload.
			this.handler.obtainMessage(this.what, 1, 100, this.payload).sendToTarget();
		}
	}
	
	final void notifyStopped() {
		this.state = 0;
		if (this.handler!=null) {
			// Stop message: arg1 and arg2 are 0, with no payload.
			this.handler.obtainMessage(this.what, 0, 0).sendToTarget();
		}
	}
	
	protected abstract void execute2();
	
	protected final void setPayload(Object payload) {
		this.payload = payload;
	}
	
	/**
	 * Sends arg1 with an empty obj under the task's what code, and requires a handler.
	 */
	public final void postArg(int arg1) {
		 if (this.handler==null) {
			 throw new IllegalStateException("this task not associate with ui");
		 }
		 Message m = Message.obtain(this.handler, this.what);
		 m.arg1 = arg1;
		 m.obj = null;
		 m.sendToTarget();
	}
	
	/**
	 * Two tasks are equal when their what codes match, whatever their other fields.
	 */
	public boolean equals(Object o) {
        if (o!=null && o instanceof UiTask) {
                UiTask ut = (UiTask)o;
                return ut.what==this.what;
        }
        return false;
    }
}
