// Stands in for the app's backend, which can't be had: challenges and campaigns (issue 12).
// Each reply is computed from the state and the request.
package stubs.server;

class ChallengesCampaignsArea {

    static void register(MessageHandlers h, StandInState st) {
    }
}
