/*
 * Supplies an EventStore by reading four providers on each get call and passing their values to
 * EventStoreModule.createEventStore. The four values are an Android Context, an EventWriter, an
 * Environment2 and an ApplicationContext. The result goes through Preconditions.checkNotNull with
 * a fixed message. The field names do not match what is read: dependencyProvider must yield an
 * EventWriter and clockProvider an Environment2, and their order must match provideEventStore's
 * parameters.
 */
package app.transport;

import factory.Factory;
import factory.Preconditions;

import store.Environment2;
import store.EventStore;

import writer.EventWriter;

import appcontext.ApplicationContext;

import android.content.Context;

import provider.Provider;

public final class EventStoreFactory implements Factory {
    private final Provider contextProvider;
    private final Provider dependencyProvider;
    private final Provider clockProvider;
    private final Provider applicationContextProvider;

    public EventStoreFactory(Provider contextProvider, Provider dependencyProvider, Provider clockProvider, Provider applicationContextProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
        this.clockProvider = clockProvider;
        this.applicationContextProvider = applicationContextProvider;
    }

    @Override
    public EventStore get() {
        // Each provider's value is cast here, so a provider that supplies the wrong type throws a
        // ClassCastException on this call.
        return provideEventStore((Context) contextProvider.get(), (EventWriter) dependencyProvider.get(), (Environment2) clockProvider.get(), (ApplicationContext) applicationContextProvider.get());
    }

    public static EventStoreFactory create(Provider contextProvider, Provider dependencyProvider, Provider clockProvider, Provider applicationContextProvider) {
        return new EventStoreFactory(contextProvider, dependencyProvider, clockProvider, applicationContextProvider);
    }

    public static EventStore provideEventStore(Context context, EventWriter json, Environment2 clock, ApplicationContext applicationContext) {
        // The Environment2 parameter is named clock, but it is passed to the module unchanged as
        // the environment.
        return (EventStore) Preconditions.checkNotNull(EventStoreModule.createEventStore(context, json, clock, applicationContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
