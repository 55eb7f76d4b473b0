package com.lidroid.xutils.a.a;

/**
 * Stand-in for the bundled image loader's "loaded from" type (a ProGuard name kept by the
 * callers): where a shown bitmap came from.
 */
public enum b_2 {
    MEMORY_CACHE, DISK_CACHE, URI
}
