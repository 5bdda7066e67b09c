/*
 * Immutable option set used as API options. DEFAULT is the all-false, all-null instance, and
 * equality and hashing cover every stored field, so two snapshots built from the same values are
 * interchangeable.
 */
package app.remoteconfig;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SettingsSnapshot implements Api.ApiOptions.Optional {
    public static final SettingsSnapshot DEFAULT = new SettingsSnapshot(false, false, null, false, null, null, false, null, null, null);

    private final boolean debugMode;
    private final boolean verboseLogging;
    private final String ownerTag;
    private final boolean cacheEnabled;
    private final boolean sessionStarted;
    private final String label;
    private final String source;
    private final Long startTime;
    private final Long endTime;

    /**
     * The parameter order differs from the field order: label and source come before
     * sessionStarted, so callers must pass arguments by this signature.
     */
    SettingsSnapshot(boolean debugMode, boolean verboseLogging, String ownerTag,
                     boolean cacheEnabled, String label, String source, boolean sessionStarted,
                     Long startTime, Long endTime, SnapshotMarker marker) {
        this.debugMode = debugMode;
        this.verboseLogging = verboseLogging;
        this.ownerTag = ownerTag;
        this.cacheEnabled = cacheEnabled;
        this.sessionStarted = sessionStarted;
        this.label = label;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SettingsSnapshot)) {
            return false;
        }
        SettingsSnapshot that = (SettingsSnapshot) other;
        // Booleans are compared directly and nullable fields through Objects.equal, which treats
        // two nulls as equal.
        return debugMode == that.debugMode && verboseLogging == that.verboseLogging
                && cacheEnabled == that.cacheEnabled && sessionStarted == that.sessionStarted
                && Objects.equal(ownerTag, that.ownerTag)
                && Objects.equal(label, that.label)
                && Objects.equal(source, that.source)
                && Objects.equal(startTime, that.startTime)
                && Objects.equal(endTime, that.endTime);
    }

    @Override
    public final int hashCode() {
        // Uses the same nine fields as equals, so equal snapshots hash equally; a new field must
        // be added to both methods.
        return Objects.hashCode(debugMode, verboseLogging, ownerTag, cacheEnabled, sessionStarted, label, source, startTime, endTime);
    }
}
