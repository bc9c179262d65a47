/*
 * isSubSection is an exact, case-sensitive match against ReaderConfig.sectionIds; null matches
 * none and gives false.
 */
package com.mx.garralia.navigation.reader;

/**
 * 分区工具
 */
public final class SectionUtils {

	/** 配置中的子分区使用自身图标，其余频道使用所属分区的图标 */
	public static boolean isSubSection(String sectionId) {
		for (String id : ReaderConfig.sectionIds) {
			if (id.equals(sectionId)) {
				return true;
			}
		}
		return false;
	}
}
