/*
 * Value holder for one format's cache size and two thread counts; AdProviderParser fills it from
 * optInt reads, so absent fields arrive as 0.
 */
package co.welvito.common;

public class CacheSettings {

    private int cacheSize = 0;
    private int nthreads0 = 0;
    private int nthreads = 0;

    public CacheSettings(int cacheSize, int nthreads0, int nthreads){
        this.cacheSize = cacheSize;
        this.nthreads0 = nthreads0;
        this.nthreads = nthreads;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getNthreads0() {
        return nthreads0;
    }

    public int getNthreads() {
        return nthreads;
    }
}
