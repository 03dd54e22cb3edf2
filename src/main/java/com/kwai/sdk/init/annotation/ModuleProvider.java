package com.kwai.sdk.init.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in provider. The class is also listed in META-INF/services/&lt;interfaceClass&gt;
 * so that PluginManager finds it with ServiceLoader.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleProvider {

    /**
     * The plug-in interface this class provides.
     */
    Class<?> interfaceClass();

    /**
     * Index among providers of the same interface (e.g. the pay type).
     */
    int type() default 0;
}
