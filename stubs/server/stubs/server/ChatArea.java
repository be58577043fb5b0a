// Stands in for the app's backend, which can't be had: chat permission, member picker and groups (issue 13).
// Each reply is computed from the state and the request.
package stubs.server;

class ChatArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
