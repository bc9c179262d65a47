/*
 * Plain holder of a label, a URL and tokens for one resource.
 */
package com.mx.garralia;

	final class ResourceInfo{
		String label;
		String url;
		String[]tokens;

		private ResourceInfo(){
		}

		ResourceInfo(byte b){
			this();
		}
		
	};
