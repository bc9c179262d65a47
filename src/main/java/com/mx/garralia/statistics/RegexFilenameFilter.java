package com.mx.garralia.statistics;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters by name alone; the dir argument is never consulted.
 */
final class RegexFilenameFilter implements FilenameFilter {

    RegexFilenameFilter(String regex) {
        super();
        pattern = regex;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // 文件名需完整匹配正则表达式
        return name.matches(pattern);
    }

    final String pattern;
}
