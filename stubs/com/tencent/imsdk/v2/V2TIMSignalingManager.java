// Stand-in for Tencent's IM SDK (served only as a native Android library): signalling of the in-process
// IM service, routing invitations between its signed-in clients and timing them out.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Routes invitations among the clients signed in within this process, using one static map of open
 * invitations that all clients share. Each event is posted to the main looper and goes to whoever
 * holds that user id when it runs, so a user who is not signed in at that moment never hears it.
 */
public class V2TIMSignalingManager {

    public static final int ERR_INVALID_INVITE_ID = 8010;

    private static final Map<String, Invitation> invitations = new HashMap<>();
    private static int lastID = 0;

    private final V2TIMManager client;
    private final List<V2TIMSignalingListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMSignalingManager(V2TIMManager client) {
        this.client = client;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        listeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        listeners.remove(listener);
    }

    public String invite(String invitee, String data, int timeout, V2TIMCallback callback) {
        return inviteInGroup(null, Collections.singletonList(invitee), data, timeout, callback);
    }

    /** Returns the invitation's id, or null when refused; unanswered invitees time out after timeout seconds. */
    public String inviteInGroup(final String groupID, List<String> inviteeList, final String data, int timeout, V2TIMCallback callback) {
        if (!client.isSignedIn()) {
            V2TIMManager.answer(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (inviteeList.isEmpty() || inviteeList.contains(null)) {
            V2TIMManager.answer(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no invitee");
            return null;
        }
        final String id = "invite-" + (++lastID);
        final Invitation invitation = new Invitation(client.userID, inviteeList);
        invitations.put(id, invitation);
        for (String invitee : inviteeList) {
            deliver(invitee, l -> l.onReceiveNewInvitation(id, invitation.inviter, groupID, invitation.invitees, data));
        }
        // A timeout of 0 posts this with no delay, so the invitation times out at once in this
        // stub; in Tencent's SDK a timeout of 0 turns timeout checking off.
        V2TIMManager.post(() -> {
            if (invitations.remove(id, invitation)) {
                List<String> late = invitation.pending;
                deliver(invitation.inviter, l -> l.onInvitationTimeout(id, late));
                for (String invitee : late) {
                    deliver(invitee, l -> l.onInvitationTimeout(id, late));
                }
            }
        }, timeout * 1000L);
        V2TIMManager.answer(callback, 0, null);
        return id;
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answerInvitation(inviteID, data, true, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answerInvitation(inviteID, data, false, callback);
    }

    /** Only the inviter cancels; the invitees who have not answered hear it. */
    public void cancel(final String inviteID, final String data, V2TIMCallback callback) {
        final Invitation invitation = invitations.get(inviteID);
        if (invitation == null || !invitation.inviter.equals(client.userID)) {
            V2TIMManager.answer(callback, ERR_INVALID_INVITE_ID, "no such invitation of yours");
            return;
        }
        invitations.remove(inviteID);
        for (String invitee : invitation.pending) {
            deliver(invitee, l -> l.onInvitationCancelled(inviteID, invitation.inviter, data));
        }
        V2TIMManager.answer(callback, 0, null);
    }

    // An invitee's answer reaches the inviter and the other invitees.
    private void answerInvitation(final String inviteID, final String data, boolean accept, V2TIMCallback callback) {
        Invitation invitation = invitations.get(inviteID);
        final String me = client.userID;
        if (invitation == null || !invitation.pending.remove(me)) {
            V2TIMManager.answer(callback, ERR_INVALID_INVITE_ID, "no such invitation to answer");
            return;
        }
        if (invitation.pending.isEmpty()) {
            invitations.remove(inviteID);
        }
        List<String> others = new ArrayList<>(invitation.invitees);
        others.add(invitation.inviter);
        others.remove(me);
        for (String other : others) {
            deliver(other, accept ? l -> l.onInviteeAccepted(inviteID, me, data)
                    : l -> l.onInviteeRejected(inviteID, me, data));
        }
        V2TIMManager.answer(callback, 0, null);
    }

    // Posts the event to the listeners of whoever is signed in as userID when it is delivered.
    private static void deliver(final String userID, final Consumer<V2TIMSignalingListener> event) {
        V2TIMManager.post(() -> {
            V2TIMManager receiver = V2TIMManager.online.get(userID);
            if (receiver != null) {
                receiver.getSignalingManager().listeners.forEach(event);
            }
        }, 0);
    }

    private static class Invitation {
        final String inviter;
        final List<String> invitees;
        final List<String> pending;

        Invitation(String inviter, List<String> invitees) {
            this.inviter = inviter;
            this.invitees = new ArrayList<>(invitees);
            this.pending = new ArrayList<>(invitees);
        }
    }
}
