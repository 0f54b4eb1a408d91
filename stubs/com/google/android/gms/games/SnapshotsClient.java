// Stand-in for Play Games saved games (a game's cloud save, not served). Snapshots are kept by
// account and name for the process. The chooser is an Intent that the caller starts for a result;
// the screen's answer carries SNAPSHOT_METADATA (a snapshot picked) or SNAPSHOT_NEW (add chosen).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, Snapshot> SAVED = new HashMap<>();

    private final String accountId;

    SnapshotsClient(String accountId) {
        this.accountId = accountId;
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    /**
     * The conflict policy is ignored here and the answer is never a conflict, whereas Play Games
     * can return a conflict under its manual resolution policy.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (SAVED) {
            Snapshot saved = SAVED.get(accountId + "/" + fileName);
            if (saved == null && !createIfNotFound) {
                return Tasks.forException(new FileNotFoundException("no snapshot " + fileName));
            }
            Snapshot opened = saved == null
                    ? new Snapshot(new SnapshotMetadata(fileName, ""), new byte[0])
                    : new Snapshot(saved.getMetadata(), saved.getSnapshotContents().readFully());
            return Tasks.forResult(new DataOrConflict<>(opened));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().getUniqueName();
        String description = metadataChange.getDescription() != null
                ? metadataChange.getDescription() : snapshot.getMetadata().getDescription();
        SnapshotMetadata metadata = new SnapshotMetadata(name, description);
        synchronized (SAVED) {
            SAVED.put(accountId + "/" + name, new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
        }
        return Tasks.forResult(metadata);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }
}
