/*
 * Answers a command and a term with a result list for ProviderRegistry.
 */
package com.mx.garralia;

import java.util.List;

/**
 * 查询接口
 * @see ProviderRegistry
 */
public interface QueryProvider {
    public List query2(String s, String s1);
}
