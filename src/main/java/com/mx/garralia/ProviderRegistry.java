/*
 * Keeps named query providers and forwards queries to whichever one was last selected.
 */
package com.mx.garralia;

import java.util.HashMap;
import java.util.List;

/**
 * 记录跨Viewmanager的用于查询的类
 */
public final class ProviderRegistry {
    private static ProviderRegistry instance;
    private QueryProvider currentProvider = null;

    /**
     * 所有查询类
     */
    private HashMap providers = new HashMap();

    private ProviderRegistry() {
    }

    /**
     * @return shared provider registry singleton
     */
    public static synchronized ProviderRegistry getInstance() {
        if (instance == null) {
            instance = new ProviderRegistry();
        }
        return instance;
    }

    public final List queryProvider(final String cmd,
                                    final String term) {
        if (this.currentProvider == null) {
            return null;
        }
        // Returns null when no provider is selected, including after selecting an unknown name.
        return this.currentProvider.query2(cmd, term);
    }

    public final void setCurrentProvider(String providerId) {
        // An unregistered id sets the current provider to null rather than keeping the previous
        // one.
        this.currentProvider = (QueryProvider) this.providers
                .get(providerId);
    }

    // 同名的查询类只注册一次
    public final void registerProvider(String name, QueryProvider queryProvider) {
        // The first provider registered under a name stays; later ones with that name are dropped
        // without notice.
        if (!this.providers.containsKey(name)) {
            this.providers.put(name, queryProvider);
        }
    }
}
