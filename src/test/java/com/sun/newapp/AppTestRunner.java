/*
 * Test runner that widens the set of classes Robolectric loads into its instrumented sandbox, so
 * the app classes see the shadowed Android framework. It wraps the default class-loading
 * configuration in an otherwise identical configuration whose acquire rule adds the app's package.
 * All test classes in this package run with it.
 */
package com.sun.newapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes named com.sun.* into its sandbox; this runner lets it load the app's
 * classes (com.sun.newapp.*), but not the runner itself.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder is seeded from the default configuration, and its fields are copied one by
        // one into a new anonymous configuration, so every default rule is kept and only
        // shouldAcquire changes.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // && binds before ||: an app class is acquired unless its name starts with the
                // runner's own name, which also excludes the runner's nested and anonymous classes
                // such as this one. Every other name falls back to the default rule.
                return name.startsWith("com.sun.newapp.") && !name.startsWith(AppTestRunner.class.getName())
                        || super.shouldAcquire(name);
            }
        };
    }
}
