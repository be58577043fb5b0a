// Stands in for the app's backend, which can't be had: training program (issue 11).
// Each reply is computed from the state and the request.
package stubs.server;

class TrainingArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
