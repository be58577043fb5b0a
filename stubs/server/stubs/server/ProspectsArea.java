// Stands in for the app's backend, which can't be had: prospects: list, add, details, modify, delete, history, tags, reminders (issue 6).
// Each reply is computed from the state and the request.
package stubs.server;

class ProspectsArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
