/*
 * Sends events asynchronously in two hops. send moves the work onto the executor. sendRequest then
 * looks up the backend named by the event, lets it decorate the context, and hands writing and
 * storing to the scheduler. The callback receives null as soon as that work is scheduled, not when
 * it has run. An unregistered backend yields an IllegalArgumentException, and any other exception
 * raised during lookup, decoration or scheduling is passed to the callback.
 */
package app.transport;

import event.Event;
import event.EventContext;
import event.TransportRuntime;

import backend.BackendRegistry;
import backend.TransportBackend;

import store.EventStore;

import writer.EventWriter;

import scheduling.Scheduler;

import callback.Callback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultEventSender implements EventSender {

    /**
     * The logger is named after TransportRuntime, not this class, so warnings from here are filed
     * under that name.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final BackendRegistry backends;
    private final EventStore eventStore;
    private final EventWriter eventWriter;
    private final Scheduler scheduler;

    public DefaultEventSender(Executor executor, BackendRegistry backends,
                              EventStore eventStore, EventWriter eventWriter,
                              Scheduler scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.eventWriter = eventWriter;
        this.scheduler = scheduler;
    }

    private Object reportingTask(Event event, EventContext context) {
        // The event is written with the backend-decorated context before it is scheduled in the
        // event store.
        eventWriter.write(event, context);
        eventStore.schedule(event, 1);
        return null;
    }

    private void sendRequest(Event event, Callback callback, EventContext context) {
        try {
            final TransportBackend backend = backends.get(event.getBackendName());
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered", event.getBackendName());
                logger.warning(errorMessage);
                callback.onComplete(new IllegalArgumentException(errorMessage));
                return;
            }

            final EventContext eventContext = backend.decorate(context);
            // The lambda captures the decorated context, so the write uses what the backend
            // returned rather than the caller's context.
            scheduler.execute(() -> reportingTask(event, eventContext));
            callback.onComplete(null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onComplete(e);
        }
    }

    @Override
    public void send(final Event event, EventContext event_context, Callback callback) {
        executor.execute(() -> sendRequest(event, callback, event_context));
    }
}
