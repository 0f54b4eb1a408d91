// Stand-in for the Cocos2d-x engine's activity (not served; the engine and its GL renderer are not
// rebuilt here). There is no GL thread: runOnGLThread runs the task on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Cocos2d-x itself queues runOnGLThread tasks on its GL surface view's render thread.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(final Runnable pRunnable) {
        glHandler.post(pRunnable);
    }
}
