// Stand-in for Yoda's util.Supplier (the maker's hybrid web container library, not served by any Maven
// registry): a lazily asked value provider, as YodaInitializer passes its settings to YodaInitConfig.
package com.kwai.yoda.util;

public interface Supplier<T> {
    T get();
}
