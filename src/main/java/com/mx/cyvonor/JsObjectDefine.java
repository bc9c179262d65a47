/*
 * Names shared between registration and lookup. Interface names are how objects appear to page
 * script. Code names serve as JsInterface keys and, for LocalJsCode, name the asset js/<name>.js.
 */
package com.mx.cyvonor;

public final class JsObjectDefine {

	/*
	 * Interface Define
	 */
	public static final String JS_OBJECT_GUEST = "guest";
	/**
	 * Page script reaches the object by this exact string, so the value must match the name
	 * scripts use.
	 */
	public static final String JS_OBJECT_MXBROWSER = "mmbrowser";
	public static final String JS_OBJECT_READ_MODE_READ_HTML = "readmode";
	
	public static final String JS_CALLBACK_APPCENTER_LOCALIMPL = "MXJSObject"; 
	public static final String JS_CALLBACK_NEXT_PAGE = "nextpage"; 
	
	/*
	 * JsCode Define
	 */	
	public static final String JS_CODE_SHOW_UNDERLINE = "showunderline";
	/**
	 * As a code name this selects js/hiderunderline.js, so the value, not the constant's name,
	 * must match the asset file.
	 */
	public static final String JS_CODE_HIDE_UNDERLINE = "hiderunderline";
	public static final String JS_CODE_APPLICATIONCENTER = "applicationcenter";

	public static final String JS_CODE_DAYTIMEMODE = "daytimemode";
	public static final String JS_CODE_NIGHTMODE = "nightmode";
	
	public static final String JS_CODE_READ_MODE_UTILS = "readutils";
	public static final String JS_CALLBACK_READ_MODE_DETECT = "readdetect";
	public static final String JS_CODE_READ_MODE_CORE_MOB = "readmobile";
	public static final String JS_CODE_READ_MODE_CORE_PC = "readpc";
	public static final String JS_CALLBACK_READ_MODE_NEXT = "readnext";
	public static final String JS_CODE_READ_MODE_NIGHT = "readnight";
	
	public static final String JS_CODE_WEBVIEWINIT = "webviewinit";
}
