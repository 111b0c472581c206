/*
 * Parses a dotted version into three integers and orders versions part by part, major first. A
 * version made from no text is marked default and prints as 0.0.0.
 */
package com.dralatix.core.upgrade;

import com.dralatix.utility.TextUtility;

/**
 * A major.minor.patch version.
 */
public class AppVersion implements Comparable<AppVersion> {

    private final boolean mDefault;
    private final int[] mParts = new int[3];

    /**
     * @param version
     *            major.minor.patch; missing parts are 0, and no text makes the default version
     */
    public AppVersion(String version) {
        mDefault = TextUtility.isEmpty(version);
        if (!mDefault) {
            String[] parts = version.split("\\.");
            for (int i = 0; i < parts.length && i < mParts.length; i++) {
                mParts[i] = Integer.parseInt(parts[i].trim());
            }
        }
    }

    /**
     * @return true when made from no text
     */
    public boolean isDefault() {
        return mDefault;
    }

    public int getMajor() {
        return mParts[0];
    }

    public int getMinor() {
        return mParts[1];
    }

    @Override
    public int compareTo(AppVersion other) {
        for (int i = 0; i < mParts.length; i++) {
            if (mParts[i] != other.mParts[i]) {
                // 1.10.0 against 1.9.5 returns a positive value at the minor part. mDefault is
                // ignored, so a default version compares equal to 0.0.0.
                return Integer.compare(mParts[i], other.mParts[i]);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return mParts[0] + "." + mParts[1] + "." + mParts[2];
    }
}
