package com.xuexiang.xupdate;

import android.content.Context;

/**
 * Stand-in for XUpdate's entry point: only {@code newBuild(Context).updateUrl(String).update()},
 * which runs an update check against the given URL (see {@link UpdateManager}).
 */
public final class XUpdate {

    private XUpdate() {
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
