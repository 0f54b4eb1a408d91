/*
 * Passes a snapshot load result to the native side, logging it with the stored instance id before
 * queuing the hand-off through AppActivity.
 */
package com.privonex.store.aos;

import android.util.Log;

/**
 * Hands the saved-games results over to the game. The controllers call it from the UI thread, and
 * each result is posted to the GL thread, where the native side takes it.
 */
public class GodotCallbacksUtils
{
    private static final String TAG = "WaraAlone";

    private int godotInstanceId;

    public void setGodotInstanceId(int instanceId)
    {
        godotInstanceId = instanceId;
    }

    /**
     * Loaded save data reaches the game through the callback it already takes its save data from.
     * Nothing found gives false with "".
     */
    public void onSnapshotLoaded(final boolean found, final String data)
    {
        Log.d(TAG, "onSnapshotLoaded(" + godotInstanceId + ") : " + found);
        // found and data are final so the posted Runnable can still read them after this method
        // has returned.
        AppActivity.Instance().runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                FireBaseDbAccess.onSnapshotBackData(found, data);
            }
        });
    }
}
