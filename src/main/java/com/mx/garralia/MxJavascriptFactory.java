package com.mx.garralia;

import android.webkit.WebView;

public class MxJavascriptFactory {
	protected final static String LOGTAG = "WebViewJavascriptObject";
	
	/**
	 * Holds the name a bridge object is exposed under to page script, the script text and the
	 * bridge object.
	 */
	public static class WebViewJavascriptObject {
		public String mJavascriptName;
		public String mJavascript;
		public Object mWebViewObject;
		public WebView mCurrentWebView;
	}
	
	public static class AutoFormerWriterJavascriptObject extends WebViewJavascriptObject {
		public String mJavascriptName = "autoFormerWriter";
		public String mJavascrpit = "javascript: function start() { var form1=document.forms; for(i=0;i<form1.length;i++) { var x=form1[i]; var tmp=x.name; window.autoFormerWriter.writeFormer(tmp);return false; }};start();";
		public Object mWebViewObject = new Object() {
			
			public void writeFormer(String value) {
			}
		}; 
	}
	
	public static class AutoFormerReaderJavascriptObject extends WebViewJavascriptObject {
		
		private AutoFormerReaderImpl autoFormerReaderImpl;
		public void setAutoFormerReaderImpl(AutoFormerReaderImpl autoFormerReaderImpl) {
			this.autoFormerReaderImpl = autoFormerReaderImpl;
		}
		public interface AutoFormerReaderImpl {
			public void readFormParams(String params);
		}
		
		public String mJavascriptName = "autoFormerReader";
		/**
		 * On each form submit, builds "formName:formName," plus "field:value," per element and
		 * passes it to readFormParames. For example, form login with user=a gives
		 * "login:login,user:a,". Returning true lets the submit continue.
		 */
		public String mJavascript = "javascript: (function() { var form1=document.forms; for(i=0;i<form1.length;i++) { var x=form1[i]; form1[i].onsubmit =(function(xx) { return  function() { var tmp=xx.name;tmp=tmp+':'+xx.name+','; for(j=0;j<xx.elements.length;j++) { tmp=tmp+xx.elements[j].name+':'+xx.elements[j].value+',';} window.autoFormerReader.readFormParames(tmp);return true; }})(x);}})();";
		public Object mWebViewObject = new Object() {
			
			// The name must match the call in mJavascript. With no impl set, values are dropped.
			public void readFormParames(String values) {
				if (autoFormerReaderImpl != null) {
					autoFormerReaderImpl.readFormParams(values);
				}
			}
		};
	}
	
	public static class RssWebViewJavascriptObject extends WebViewJavascriptObject {
		
		private SniffRssImpl sniffRssImpl;
		public void setSniffRssImpl(SniffRssImpl sniffRssImpl) {
			this.sniffRssImpl = sniffRssImpl;
		}
		public interface SniffRssImpl {
			public void sniffRss(String title, String url);
		}
		
		public String mJavascriptName = "rssWebViewJavascriptObject";
		/**
		 * Reports the title and href of every link with rel alternate and type
		 * application/rss+xml.
		 */
		public String mJavascript = "javascript: function start() { var objLink=document.getElementsByTagName(\"link\"); for(var j=0;j<objLink.length;j++) {  if (objLink[j].rel=='alternate' && objLink[j].type=='application/rss+xml') {var tmp=objLink[j].title+\":\"+objLink[j].href;window.rssWebViewJavascriptObject.sniffRss(objLink[j].title,objLink[j].href);}}};start();";
		public Object mWebViewObject = new Object() {
			
			public void sniffRss(String title, String url) {
				// Calls with a null title or url are dropped.
				if (sniffRssImpl != null && title!=null && url!=null) {
					sniffRssImpl.sniffRss(title, url);
				}
			}
		};
		
	}
	
	public static class NextpageWebViewJavascriptObject extends WebViewJavascriptObject {
		
		private SniffNextpageImpl sniffNextpageImpl;
		public void setSniffNextpageImpl(SniffNextpageImpl sniffNextpageImpl) {
			this.sniffNextpageImpl = sniffNextpageImpl;
		}
		public interface SniffNextpageImpl {
			public void sniffNextpage(String url);
		}
		
		public String mJavascriptName = "nextpageWebViewJavascriptObject";
		/**
		 * Reports the href of every anchor whose trimmed innerHTML equals one of the strings in
		 * txt. It may report several.
		 */
		public String mJavascript = "(function(){var links = document.getElementsByTagName(\"a\");i=0;txt = [\"下一页\", \"下一章\", \"下页\", \"下章\", \"\\u4E0B\\u4E00\\u9875\"];res = [];if(!links || !links.length){return false;};for(;i<links.length;i++){if(txt.indexOf(links[i].innerHTML.replace(/^\\s+|\\s+$/g,'')) >= 0){res.push(links[i].href);window.nextpageWebViewJavascriptObject.findNextpage(links[i].href);};};})();";
		public Object mWebViewObject = new Object() {

			// The name must match the call in mJavascript. Null urls are dropped.
			public void findNextpage(String url) {
				if (sniffNextpageImpl != null && url !=null) {
					sniffNextpageImpl.sniffNextpage(url);
				}
			}
		};
	}
}
