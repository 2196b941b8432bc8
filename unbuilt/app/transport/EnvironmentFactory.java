/*
 * Supplies an Environment2 by reading the ApplicationContext provider on each get call and passing
 * the result to EnvironmentModule.createEnvironment. The result goes through
 * Preconditions.checkNotNull with a fixed message, so a null from the module is reported at this
 * point rather than surfacing later in the code that uses it.
 */
package app.transport;

import factory.Factory;
import factory.Preconditions;

import store.Environment2;

import appcontext.ApplicationContext;

import provider.Provider;

public final class EnvironmentFactory implements Factory {
    private final Provider applicationContextProvider;

    public EnvironmentFactory(Provider applicationContextProvider) {
        this.applicationContextProvider = applicationContextProvider;
    }

    @Override
    public Environment2 get() {
        return provideEnvironment((ApplicationContext) applicationContextProvider.get());
    }

    public static EnvironmentFactory create(Provider applicationContextProvider) {
        return new EnvironmentFactory(applicationContextProvider);
    }

    public static Environment2 provideEnvironment(ApplicationContext applicationContext) {
        // The static form lets callers build the environment without creating a factory instance.
        return (Environment2) Preconditions.checkNotNull(EnvironmentModule.createEnvironment(applicationContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
