// Stands in for the app's backend, which can't be had: web pages, alerts retrieval, profile, settings, notification settings, contact us and selfie messages (issue 5).
// Each reply is computed from the state and the request.
package stubs.server;

class PagesArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
