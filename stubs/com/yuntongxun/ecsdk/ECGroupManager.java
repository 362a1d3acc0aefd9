/*
 * Stand-in for the Yuntongxun IM SDK's ECGroupManager: asks the IM relay of the backend
 * replacement (/im/group) for a group's members, to create a group or to add members, and answers
 * the listener on the main thread (ECError 200, or a failure code).
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<String> members);
    }

    public interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    public interface OnInviteJoinGroupListener {
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    /** Called on the main thread with the relay's answer, or with a failure code and null. */
    private abstract static class Answer {
        abstract void done(ECError error, JSONObject res) throws Exception;
    }

    ECGroupManager() {
    }

    public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
        call(new String[]{"action", "members", "groupId", groupId}, new Answer() {
            @Override
            void done(ECError error, JSONObject res) throws Exception {
                List<String> members = null;
                if (res != null) {
                    members = new ArrayList<String>();
                    JSONArray a = res.getJSONArray("members");
                    for (int i = 0; i < a.length(); i++) {
                        members.add(a.getString(i));
                    }
                }
                listener.onQueryGroupMembersComplete(error, members);
            }
        });
    }

    /** Creates the group with the logged-in user as its owner and only member. */
    public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
        call(new String[]{"action", "create", "owner", RelayClient.user(), "name", group.getName()}, new Answer() {
            @Override
            void done(ECError error, JSONObject res) throws Exception {
                if (res != null) {
                    group.setGroupId(res.getString("groupId"));
                }
                listener.onCreateGroupComplete(error, group);
            }
        });
    }

    /** Adds the members to the group at once (confirm is not asked for here). */
    public void inviteJoinGroup(final String groupId, String declare, final String[] members, int confirm,
                                final OnInviteJoinGroupListener listener) {
        StringBuilder ids = new StringBuilder();
        for (String m : members) {
            ids.append(m).append(',');
        }
        call(new String[]{"action", "invite", "groupId", groupId, "members", ids.toString()}, new Answer() {
            @Override
            void done(ECError error, JSONObject res) throws Exception {
                listener.onInviteJoinGroupComplete(error, groupId, members);
            }
        });
    }

    private static void call(final String[] fields, final Answer answer) {
        new Thread("ECGroupManager") {
            @Override
            public void run() {
                JSONObject res = null;
                int code;
                try {
                    res = RelayClient.post("/im/group", fields, null, null);
                    code = "1".equals(res.optString("result")) ? 200 : RelayClient.REFUSED;
                } catch (Exception e) {
                    code = RelayClient.NO_RELAY;
                }
                final int c = code;
                final JSONObject r = code == 200 ? res : null;
                RelayClient.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            answer.done(new ECError(c), r);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
}
