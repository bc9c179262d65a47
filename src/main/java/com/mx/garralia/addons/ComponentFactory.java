/*
 * Passed to AddonRegistry.init to build one extension-point entry for each scanned component
 * descriptor.
 */
package com.mx.garralia.addons;

public interface ComponentFactory {
	/**
	 * 根据组件描述，解析并创建组件entry
	 * @param descriptor
	 */
	
	public AddonExPoint createEntry(ComponentDescriptor descriptor);
}
