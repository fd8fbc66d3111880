/*
 * Ties a cache entry id and a CacheManager to a mode. RequestConfig reads the mode: DEFAULT makes
 * the cache readable and writable, FORCE_UPDATE makes it writable only, and DISABLED turns it off.
 */
package com.nornera.android.core.private_;

public class CacheConfig
{
    private CacheMode mode;
    private String id;
    private CacheManager cache;

    public enum CacheMode
    {
        DISABLED,
        DEFAULT,
        FORCE_UPDATE
    }

    /**
     * Used only by createDisabled, which leaves id and cache null.
     */
    private CacheConfig(CacheMode mode)
    {
        this.mode = mode;
    }

    public CacheConfig(String id, CacheMode cacheMode, CacheManager cacheManager)
    {
        this.id = id;
        this.mode = cacheMode;
        this.cache = cacheManager;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public CacheMode getMode()
    {
        return mode;
    }

    public void setMode(CacheMode mode)
    {
        this.mode = mode;
    }

    public CacheManager getCache()
    {
        return cache;
    }

    public boolean isDefault()
    {
        return getMode() == CacheMode.DEFAULT;
    }

    public static CacheConfig createDisabled()
    {
        return new CacheConfig(CacheMode.DISABLED);
    }

}
