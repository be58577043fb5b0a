// Stands in for the app's backend, which can't be had: media library and the send screen (issue 9).
// Each reply is computed from the state and the request.
package stubs.server;

class MediaSendArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
