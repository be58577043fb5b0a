// Stands in for the app's backend, which can't be had: alerts and My Day tasks (issue 8).
// Each reply is computed from the state and the request.
package stubs.server;

class AlertsArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
