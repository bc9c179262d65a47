/*
 * Turns the tag events of the quick-dial XML into QuickDialItem objects. A start tag named item
 * builds a new current item from its attributes, with defaults for missing ones, and numbers items
 * in parse order. The matching end tag appends the item to the manager's list only when its
 * minimum app version and minimum SDK do not exceed the running ones. The resource's saved
 * language is read once at construction and stamped on every item.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.ResourceManager;
import com.mx.braretro.xml.XmlTreeParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析quickdial资源文件中的item项
 */
final class QuickDialXmlHandler extends XmlTreeParser {
	final QuickDialManager owner;
	String configUrl;
	QuickDialItem currentItem;
	int itemIndex;
	//构造函数
	protected QuickDialXmlHandler(QuickDialManager ownnerManager) {
		this.currentItem = null;
		this.configUrl = null;
		this.itemIndex = -1;
		this.owner = ownnerManager;
		ResourceManager.getInstance();
		this.configUrl = ResourceManager.getSavedLanguage("quickdial");
	}

	@Override
	public final void onEvent(XmlPullParser parser, int event_Type) {
		// 开始标签
		if (event_Type == 2) {
				// 判断标签名称是否为item(网址图标描述)
				if (parser.getName().equals("item")) {
					// 生成一个快捷拨号内部实例对象
					currentItem = new QuickDialItem();
					
					currentItem.source = 1;//配置文件标识
					
					currentItem.title = parser.getAttributeValue("", "title");//网站简称
					currentItem.url = parser.getAttributeValue("", "url");//网站url
					currentItem.iconUrl = parser.getAttributeValue("", "iconurl");//网站图标url
					String supprtFrm = parser.getAttributeValue("", "support_from");//支持的最低版本
					String supprtsdk = parser.getAttributeValue("", "support_sdk");//支持的最低sdk
					if (TextUtils.isEmpty(supprtFrm)) {//为空时默认为0
						supprtFrm = "0";
					}
					if(TextUtils.isEmpty(supprtsdk))
					{
						supprtsdk = "0";
					}
					
					// Empty version attributes were set to 0 just above, so they pass any version
					// check. A non-numeric value makes parseInt throw.
					currentItem.supportFrom = Integer.parseInt(supprtFrm);//支持的最低版本
					currentItem.supportSdk = Integer.parseInt(supprtsdk);//支持的最低sdk

					String quickdialid = parser
							.getAttributeValue("", "quickdialid");//快捷拨号id
					String screen = parser.getAttributeValue("", "screen");///screen字段的内容：normal、fullh、fullv
					String is_delete = parser.getAttributeValue("", "is_delete");//手动删除标识
					String align = parser.getAttributeValue("", "align");//对齐方式：top\end
					String sort = parser.getAttributeValue("","sort");

					//判断字符串是否为null或""
					if (TextUtils.isEmpty(quickdialid)) {
						// Every item without a quickdialid gets -1, so all such items share that
						// one key in the manager's merge maps.
						currentItem.quickDialId = -1;
					} else {
						currentItem.quickDialId = Integer.parseInt(quickdialid);//快捷拨号id
					}

					// Any screen value other than fullh or fullv, including a missing one, falls
					// back to normal.
					if ("fullh".equals(screen)) {
						currentItem.screen = "fullh";
					} else if ("fullv".equals(screen)) {
						currentItem.screen = "fullv";
					} else {
						currentItem.screen = "normal";
					}

					if (TextUtils.isEmpty(is_delete)) {
						currentItem.deletable = true;//未指定时默认可删除
					} else {
						// Boolean.valueOf returns true only for "true", ignoring case, so any
						// other non-empty value makes the item non-deletable.
						currentItem.deletable = Boolean.valueOf(is_delete).booleanValue();
					}

					//对齐方式：top\end
					if ("top".equals(align)) {
						currentItem.align = "top";
					} else {
						currentItem.align = "end";
					}
					// itemIndex starts at -1, so the first item gets 0. The third item gets
					// position 2 and, without a sort attribute, sort 2.
					itemIndex++;
					// sort falls back to the parse index only when the attribute is absent. A
					// present value must parse as an integer.
					if (null == sort) {
						currentItem.sort = itemIndex;
					} else {
						currentItem.sort = Integer.parseInt(sort);
					}
					currentItem.position = this.itemIndex;//按解析顺序给位置
					currentItem.language = this.configUrl;//资源语言
				}
		
		} else if (event_Type == 3 && 
				   parser.getName().equalsIgnoreCase("item")
				&& currentItem.supportFrom <= AppConfig.versionCode
				&& currentItem.supportSdk <= AppConfig.sdkInt) {
			this.owner.quickDialList.add(this.currentItem);
		}
	}
}
