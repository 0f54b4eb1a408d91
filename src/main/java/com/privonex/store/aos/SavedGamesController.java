/*
 * Reads and writes Play Games snapshots as UTF-8 strings for whichever account
 * ConnectionController reports at the moment of each call. Create and save share one path that
 * opens the snapshot, creating it if needed, then writes and commits. A load opens without
 * creating and answers through GodotCallbacksUtils when there is no account, on success and on
 * failure. Every client call is asynchronous, so results arrive in listeners after the public
 * method has returned.
 */
package com.privonex.store.aos;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.StandardCharsets;

/**
 * Play Games saved games for the account that ConnectionController gives. The chooser's answer
 * comes back to AppActivity.onActivityResult with RC_SAVED_GAMES.
 */
public class SavedGamesController
{
    private static final String TAG = "WaraAlone";

    /**
     * onActivityResult compares the request code with this value to tell the chooser's answer
     * apart from other results.
     */
    public static final int RC_SAVED_GAMES = 9009;

    private final Activity activity;
    private final GodotCallbacksUtils godotCallbacksUtils;
    private final ConnectionController connectionController;

    public SavedGamesController(Activity activity, GodotCallbacksUtils godotCallbacksUtils, ConnectionController connectionController)
    {
        this.activity = activity;
        this.godotCallbacksUtils = godotCallbacksUtils;
        this.connectionController = connectionController;
    }

    public void showSavedGamesUI(String title, GoogleSignInAccount account, boolean allowAdd, boolean allowDelete, int maxSnapshots)
    {
        // The caller's account is used as given, without asking ConnectionController. A failed
        // intent request starts no activity and reports nothing.
        Games.getSnapshotsClient(activity, account).getSelectSnapshotIntent(title, allowAdd, allowDelete, maxSnapshots)
                .addOnSuccessListener(new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        activity.startActivityForResult(intent, RC_SAVED_GAMES);
                    }
                });
    }

    public void createNewSnapshot(String name)
    {
        // Null data leaves the new snapshot's contents as opened, and the commit gets a null
        // description. The tests show such a snapshot loads back as found with an empty string.
        write(name, null, null);
    }

    public void saveSnapshot(String name, String data, String description)
    {
        write(name, data, description);
    }

    public void load_snapshot(final String name)
    {
        SnapshotsClient client = client();
        if (client == null)
        {
            // With no signed-in account the game still gets an answer, false with an empty string,
            // so it is never left waiting on a load that was not started.
            godotCallbacksUtils.onSnapshotLoaded(false, "");
            return;
        }
        // Passing false keeps a missing name from being created. On a conflict, the most recently
        // modified version is taken.
        client.open(name, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>()
        {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result)
            {
                // The bytes are decoded as UTF-8, the same charset write encodes with, so
                // "coins=10;level=3" comes back unchanged.
                byte[] data = result.getData().getSnapshotContents().readFully();
                godotCallbacksUtils.onSnapshotLoaded(true, new String(data, StandardCharsets.UTF_8));
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                // A failed open, for example of a name never saved, also answers false with an
                // empty string.
                Log.d(TAG, "load_snapshot failed : " + name, e);
                godotCallbacksUtils.onSnapshotLoaded(false, "");
            }
        });
    }

    /**
     * Opens the named snapshot, creating it if missing, writes data when given and commits it with
     * the description when given.
     */
    private void write(final String name, final String data, final String description)
    {
        final SnapshotsClient client = client();
        if (client == null)
        {
            // Unlike a load, a write with no account gives the game no answer; only the log
            // records it.
            Log.d(TAG, "snapshot not written, no account : " + name);
            return;
        }
        // Passing true creates the snapshot when the name is new, so a first save needs no
        // separate create step.
        client.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>()
        {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result)
            {
                Snapshot snapshot = result.getData();
                if (data != null)
                {
                    snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
                }
                SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(description).build();
                // The commit's outcome is only logged with the snapshot's unique name; the game is
                // not told.
                client.commitAndClose(snapshot, change).addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>()
                {
                    @Override
                    public void onSuccess(SnapshotMetadata metadata)
                    {
                        Log.d(TAG, "snapshot committed : " + metadata.getUniqueName());
                    }
                });
            }
        });
    }

    /**
     * null when no account is signed in.
     */
    private SnapshotsClient client()
    {
        // The account is looked up on every call, so signing out between calls makes the next call
        // see null.
        GoogleSignInAccount account = connectionController.getSignedInAccount();
        return account == null ? null : Games.getSnapshotsClient(activity, account);
    }
}
