/*
 * Base class for script extensions: subclasses give the script object name and a match string, and
 * getJsObject returns the instance itself unless overridden.
 */
package com.mx.garralia;

import android.content.Context;

	public abstract class JsExtension {
		
		public abstract String getJsObjectName();
		
		public abstract String getMatchString();
		
		Context mContext = null;
		
		public JsExtension(Context context) {
			mContext = context;
		}
		
		public Context getContext(){
			return mContext;
		}
		
		public Object getJsObject(){
			return this;
		};
	}
