// Stands in for the app's backend, which can't be had: events and three-way calls (issue 7).
// Each reply is computed from the state and the request.
package stubs.server;

class EventsArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
