/*
 * Builds a short-lived logger per call. with or tag sets the tag, key adds process markers, and
 * each level method prefixes the message with the app id and the markers before passing it to
 * android.util.Log.
 */
package com.dralatix.core.tools.log;

import android.util.Log;

import com.dralatix.core.QMContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs through android.util.Log, with the quick event's app id and any keys in the message.
 */
public class QL {

    /**
     * Keys that mark a log line as part of a process.
     */
    public enum LOG_KEY {
        DatabaseUpdate, DatabaseSwap
    }

    private final QMContext mQMContext;
    private final String mTag;
    private final List<LOG_KEY> mKeys = new ArrayList<LOG_KEY>();

    private QL(QMContext qmContext, String tag) {
        mQMContext = qmContext;
        mTag = tag;
    }

    /**
     * @return a logger tagged with the caller's class name
     */
    public static QL with(QMContext qmContext, Object caller) {
        return new QL(qmContext, caller.getClass().getSimpleName());
    }

    public static QL tag(QMContext qmContext, String tag) {
        return new QL(qmContext, tag);
    }

    public QL key(LOG_KEY key) {
        // Changes this logger and returns it for chaining. Keys never carry over between calls,
        // because with and tag always make a new logger.
        mKeys.add(key);
        return this;
    }

    public void d(String message) {
        Log.d(mTag, format(message));
    }

    public void d(String message, Throwable throwable) {
        Log.d(mTag, format(message), throwable);
    }

    public void i(String message) {
        Log.i(mTag, format(message));
    }

    public void w(String message) {
        Log.w(mTag, format(message));
    }

    private String format(String message) {
        // App id A with key DatabaseSwap and message done gives [A][DatabaseSwap] done. With no
        // keys, the list prints as [].
        return "[" + mQMContext.getAppId() + "]" + mKeys + " " + message;
    }
}
