/*
 * Base class for upload tasks run through UiTask. It keeps the transfer, does nothing in execute2
 * unless overridden, and always reports itself as not enabled.
 */
package com.mx.garralia.cloud;

import com.mx.braretro.UiTask;

class TransferTask extends UiTask {
	final MxFileTransfer transfer;
	
	public TransferTask(MxFileTransfer transfer) {
		super(0x80002C);
		this.transfer = transfer;
	}
	
	@Override
	protected void execute2() {
		
	}
	
	@Override
	public final boolean isEnabled() {
		return false;
	}
}
