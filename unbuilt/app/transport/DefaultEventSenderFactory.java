/*
 * Builds DefaultEventSender instances from five Providers, for the executor, backend registry,
 * event store, event writer and scheduler. Each get call reads every provider afresh, casts each
 * result to the expected type and constructs a new sender, so any sharing depends on what the
 * providers return. The static create and createSender let callers build the factory or the sender
 * directly without an instance.
 */
package app.transport;

import factory.Factory;

import store.EventStore;

import writer.EventWriter;

import scheduling.Scheduler;

import backend.BackendRegistry;

import provider.Provider;

import java.util.concurrent.Executor;

public final class DefaultEventSenderFactory implements Factory {
    private final Provider executorProvider;
    private final Provider backendsProvider;
    private final Provider eventStoreProvider;
    private final Provider eventWriterProvider;
    private final Provider schedulerProvider;

    public DefaultEventSenderFactory(Provider executorProvider, Provider backendsProvider, Provider eventStoreProvider, Provider eventWriterProvider, Provider schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.eventWriterProvider = eventWriterProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public DefaultEventSender get() {
        // Providers are read in constructor order; one that returns the wrong type fails here with
        // a ClassCastException.
        return createSender((Executor) executorProvider.get(), (BackendRegistry) backendsProvider.get(), (EventStore) eventStoreProvider.get(), (EventWriter) eventWriterProvider.get(), (Scheduler) schedulerProvider.get());
    }

    public static DefaultEventSenderFactory create(Provider executorProvider, Provider backendsProvider, Provider eventStoreProvider, Provider eventWriterProvider, Provider schedulerProvider) {
        return new DefaultEventSenderFactory(executorProvider, backendsProvider, eventStoreProvider, eventWriterProvider, schedulerProvider);
    }

    /**
     * Creates a sender directly from ready-made parts, without going through any provider.
     */
    public static DefaultEventSender createSender(Executor executor, BackendRegistry backends, EventStore eventStore, EventWriter eventWriter, Scheduler scheduler) {
        return new DefaultEventSender(executor, backends, eventStore, eventWriter, scheduler);
    }
}
