/*
 * Contract for sending an event with its context, with the outcome reported through a callback.
 */
package app.transport;

import event.Event;
import event.EventContext;

import callback.Callback;

public interface EventSender {
    void send(
            Event event, EventContext context, Callback callback);
}
