// Stands in for the app's backend, which can't be had: samples (issue 10).
// Each reply is computed from the state and the request.
package stubs.server;

class SamplesArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
