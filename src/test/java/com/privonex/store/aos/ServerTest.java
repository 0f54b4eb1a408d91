/*
 * Runs FireBaseDbAccess and AppActivity against the Firebase Realtime Database that the test setup
 * provides, and checks the native callbacks each request produces. serverHas and whenServerAnswers
 * write and read the database directly, while called runs steps and returns what NativeCalls
 * recorded. Read answers come in the order they were asked for, which the last test relies on.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Network;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ServerTest extends AppTestCase {
    /** The server's side, as its console would write it. */
    private static void serverHas(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** Asks the server for path; its answer comes in order, after the answers asked for before it. */
    private static void whenServerAnswers(String path, Consumer<DataSnapshot> answer) {
        // A single-value listener fires once with the current value; onCancelled is empty, so a
        // cancelled read delivers no answer at all.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                answer.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static Object serverValue(String path) {
        // A one-slot array lets the lambda store the result; it stays null if no answer comes, and
        // getValue gives null for a path that holds nothing.
        final Object[] value = new Object[1];
        whenServerAnswers(path, snapshot -> value[0] = snapshot.getValue());
        idle();
        return value[0];
    }

    private static List<String> called(Runnable... steps) {
        // Clears earlier entries, then idles after each step so its answers come in and are
        // recorded before the next step runs; the returned copy keeps later calls out of the
        // comparison.
        NativeCalls.calls.clear();
        for (Runnable step : steps) {
            step.run();
            idle();
        }
        return new ArrayList<>(NativeCalls.calls);
    }

    @Test
    public void networkStateFollowsTheMonitor() {
        Network network = ShadowNetwork.newInstance(1);
        AppActivity.mFireBaseDbAccess.onAvailable(network);
        assertTrue(FireBaseDbAccess.isNetworkConnected());
        AppActivity.mFireBaseDbAccess.onLost(network);
        assertFalse(FireBaseDbAccess.isNetworkConnected());
    }

    @Test
    public void mapDataUploadsAndDownloads() {
        // The save reports 1; loading the saved shop-1 gives 1 with its name and data, the unsaved
        // shop-2 gives 0 with empty strings, and the target load repeats this for map-user and an
        // id with no data.
        assertEquals(Arrays.asList("DataUpLoading(1)", "DataDownLoading(1, shop-1, {\"shelves\":3})",
                        "DataDownLoading(0, , )", "TargetDataDownLoading(1, map-user, shop-1, {\"shelves\":3})",
                        "TargetDataDownLoading(0, , , )"),
                called(() -> FireBaseDbAccess.setSaveMapData("map-user", "shop-1", "{\"shelves\":3}"),
                        () -> {
                            FireBaseDbAccess.getLoadMapData("map-user", "shop-1");
                            FireBaseDbAccess.getLoadMapData("map-user", "shop-2");
                        },
                        () -> {
                            FireBaseDbAccess.getTargetLoadMapData("map-user", "shop-1");
                            FireBaseDbAccess.getTargetLoadMapData("nobody", "shop-1");
                        }));
    }

    @Test
    public void saveLoadsBackAndCheckTellsWhoHasData() {
        // Six steps give five entries: both saved values come back as found, an unsaved id gives
        // false with an empty value, and the check is true only for the saved id.
        assertEquals(Arrays.asList("onSnapshotBackData(true, level=4)", "onSnapshotBackData(true, level=9)",
                        "onSnapshotBackData(false, )", "onFireBaseCheck(true)", "onFireBaseCheck(false)"),
                called(() -> FireBaseDbAccess.fireBaseSave("save-user", "level=4"),
                        () -> FireBaseDbAccess.fireBaseSave("save-user-2", "level=9"),
                        () -> {
                            FireBaseDbAccess.fireBaseLoad("save-user");
                            FireBaseDbAccess.fireBaseLoad("save-user-2");
                        },
                        () -> FireBaseDbAccess.fireBaseLoad("nobody"),
                        () -> FireBaseDbAccess.fireBaseCheck("save-user"),
                        () -> FireBaseDbAccess.fireBaseCheck("nobody")));
    }

    @Test
    public void versionsComeFromTheServer() {
        // With the version node removed, the server version is reported empty beside the local
        // 1.0.0, and the store version lookup reports false.
        FirebaseDatabase.getInstance().getReference("version").removeValue();
        assertEquals(Arrays.asList("onUpdateLoadVersion(1.0.0, )", "getLoadVersion(false)"),
                called(FireBaseDbAccess::UpdateVersionCheck, AppActivity::getPlayStoreVersion));

        serverHas("version", "1.2.0");
        assertEquals(Arrays.asList("onUpdateLoadVersion(1.0.0, 1.2.0)", "getLoadVersion(true)"),
                called(FireBaseDbAccess::UpdateVersionCheck, AppActivity::getPlayStoreVersion));
        // Called with no idle, so the value must already be held from the round above.
        assertEquals("1.2.0", AppActivity.getPlayStoreVersion());
    }

    @Test
    public void facebookConnectBonusIsGivenOnce() {
        // The first ask for each user gives the bonus; asking again for bonus-user gives nothing,
        // hence two entries.
        assertEquals(Arrays.asList("FaceBookConnectBonus()", "FaceBookConnectBonus()"),
                called(() -> {
                            FireBaseDbAccess.isGetFaceBookConnectBonus("bonus-user");
                            FireBaseDbAccess.isGetFaceBookConnectBonus("other-user");
                        },
                        () -> FireBaseDbAccess.isGetFaceBookConnectBonus("bonus-user")));
    }

    @Test
    public void friendsInfoAndRubyGifts() {
        serverHas("userInfo/friend-1/Info/Name", "Kim");
        serverHas("userInfo/friend-1/Info/Level", 7);
        // An unknown id gives an empty id and name with level 1. Of the five later steps only two
        // record anything: the gift of 5 shown as sent to friend-1, and one shown as received from
        // me-1.
        assertEquals(Arrays.asList("setFriendInfo(friend-1, Kim, 7)", "setFriendInfo(, , 1)",
                        "SetFriendSendRuby(friend-1, 5, 1)", "SetFriendGetRuby(me-1, 1)"),
                called(() -> {
                            FireBaseDbAccess.getFriendInfo("friend-1");
                            FireBaseDbAccess.getFriendInfo("nobody");
                        },
                        () -> FireBaseDbAccess.sendRuby("me-1", "friend-1", 5),
                        () -> FireBaseDbAccess.getMyInfo("me-1"),
                        () -> FireBaseDbAccess.getMyInfo("friend-1"),
                        () -> FireBaseDbAccess.getRuby("friend-1", "me-1"),
                        () -> FireBaseDbAccess.getMyInfo("friend-1")));
    }

    @Test
    public void removeDefaultDataRemovesTheGuestEntry() {
        serverHas("userID/GuestID/guest-1", "x");
        FireBaseDbAccess.removeDefaultData("guest-1");
        idle();
        assertEquals(null, serverValue("userID/GuestID/guest-1"));
    }

    @Test
    public void rankListIsTheTopHundredByPointWithTheirGifts() {
        // Points run from 10 to 1010, so key1 at 10 is the lowest of 101 and the only one outside
        // the top hundred.
        for (int i = 1; i <= 101; i++) {
            FireBaseDbAccess.setRank("season-1", "name" + i, "key" + i, i * 10);
        }
        // Marks key101, which shows as 1 in the last field of its AddRanker.
        FireBaseDbAccess.setGet("key101", "season-1");
        List<String> calls = called(() -> {
            FireBaseDbAccess.getRankList("season-1");
            FireBaseDbAccess.getRankList("season-1");
            FireBaseDbAccess.getRankList("season-2");
        });
        assertEquals("WaitRanker()", calls.get(0));
        // One WaitRanker, a hundred AddRanker and two EndRanker: 1 + 100 + 2 = 103 for the three
        // requests.
        assertEquals(103, calls.size());
        // The list rises by point: index 1 holds key2 at 20, the lowest kept, and index 100 holds
        // key101 at 1010.
        assertEquals("AddRanker(season-1, key2, name2, 20, 0)", calls.get(1));
        assertEquals("AddRanker(season-1, key101, name101, 1010, 1)", calls.get(100));
        assertEquals(Arrays.asList("EndRanker()", "EndRanker()"), calls.subList(101, 103));
    }

    @Test
    public void rubyAndRankAnswersWaitForTheGameThread() {
        FireBaseDbAccess.sendRuby("me-2", "friend-2", 3);
        idle();
        NativeCalls.calls.clear();
        FireBaseDbAccess.getMyInfo("me-2");
        FireBaseDbAccess.getRankList("season-3");
        // by this answer the two asked for before it have been handled
        final List<String> told = new ArrayList<>();
        whenServerAnswers("version", snapshot -> told.addAll(NativeCalls.calls));
        idle();
        // Empty: when the version answer runs, the two earlier answers are in but their native
        // calls have not been made yet; they come later within the same idle.
        assertEquals(Collections.emptyList(), told);
        assertEquals(Arrays.asList("SetFriendSendRuby(friend-2, 3, 1)", "EndRanker()"), NativeCalls.calls);
    }
}
