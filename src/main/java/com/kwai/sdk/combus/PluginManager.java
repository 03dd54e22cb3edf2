/*
 * Resolves an interface to an implementation found by ServiceLoader, falling back to the
 * interface's EMPTY constant. getPlugin asks the singleton's find, which on first use loads every
 * provider of that interface and indexes them by annotation type. It caches that map, so later
 * calls for any type of the same interface only read it. init clears the cache so the next lookup
 * scans again. Lookups and the clear share the instance lock, so neither sees a half-filled map.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.init.annotation.ModuleProvider;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 插件管理：按接口（和类型）查找插件实现。
 * <p>
 * Providers are found with {@link ServiceLoader} (META-INF/services/&lt;interface&gt;) and indexed by
 * the {@link ModuleProvider#type()} of their annotation (0 when not annotated). When no provider is
 * registered for an interface and type, the interface's own {@code EMPTY} constant is returned.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PluginManager instance;

    /**
     * interface -> (type -> provider), filled lazily once per interface.
     */
    private final Map<Class<?>, Map<Integer, Object>> providers = new HashMap<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops what was discovered so far, so providers are looked up again on the next getPlugin.
     */
    public synchronized void init() {
        providers.clear();
        Logger.debug(TAG, "init()");
    }

    public static <T> T getPlugin(Class<T> clazz) {
        return getPlugin(clazz, 0);
    }

    /**
     * Example: with only one provider, annotated type 2, getPlugin(clazz, 2) returns that
     * provider, while getPlugin(clazz, 0) returns the interface's EMPTY.
     */
    public static <T> T getPlugin(Class<T> clazz, int type) {
        Object provider = getInstance().find(clazz, type);
        if (provider != null) {
            return clazz.cast(provider);
        }
        return getEmpty(clazz);
    }

    private synchronized Object find(Class<?> clazz, int type) {
        Map<Integer, Object> byType = providers.get(clazz);
        if (byType == null) {
            // An interface with no providers still gets an empty map cached, so ServiceLoader runs
            // once per interface, not on every miss.
            byType = load(clazz);
            providers.put(clazz, byType);
        }
        return byType.get(type);
    }

    /**
     * The first provider listed for a type wins; later ones of the same type are logged and skipped.
     */
    private static Map<Integer, Object> load(Class<?> clazz) {
        Map<Integer, Object> byType = new HashMap<>();
        ServiceLoader<?> loader = ServiceLoader.load(clazz, clazz.getClassLoader());
        for (Object provider : loader) {
            ModuleProvider annotation = provider.getClass().getAnnotation(ModuleProvider.class);
            // A provider whose annotation names another interface is skipped even though it is
            // listed under this one. A provider with no annotation is accepted as type 0.
            if (annotation != null && annotation.interfaceClass() != clazz) {
                Logger.info(TAG, provider.getClass().getName() + " is registered for "
                        + annotation.interfaceClass().getName() + ", not " + clazz.getName());
                continue;
            }
            int type = annotation == null ? 0 : annotation.type();
            if (byType.containsKey(type)) {
                Logger.info(TAG, "duplicate provider " + provider.getClass().getName()
                        + " for " + clazz.getName() + " type " + type);
                continue;
            }
            byType.put(type, provider);
            Logger.debug(TAG, "found " + provider.getClass().getName() + " for "
                    + clazz.getName() + " type " + type);
        }
        return byType;
    }

    /**
     * Reads the interface's static EMPTY constant.
     */
    private static <T> T getEmpty(Class<T> clazz) {
        try {
            // getField sees only public fields, and interface constants are static, which is why
            // get(null) works. A missing EMPTY becomes an IllegalArgumentException, so getPlugin
            // either returns an object or throws.
            Field field = clazz.getField("EMPTY");
            return clazz.cast(field.get(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("no provider and no EMPTY for " + clazz.getName(), e);
        }
    }
}
