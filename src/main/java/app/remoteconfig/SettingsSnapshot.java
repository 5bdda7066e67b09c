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

    SettingsSnapshot(boolean debugMode, boolean verboseLogging, String ownerTag,
                     boolean cacheEnabled, String label, String source, boolean sessionStarted,
                     Long startTime, Long endTime, SnapshotMarker marker) {
        this.debugMode = false;
        this.verboseLogging = false;
        this.ownerTag = null;
        this.cacheEnabled = false;
        this.sessionStarted = false;
        this.label = null;
        this.source = null;
        this.startTime = null;
        this.endTime = null;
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
        return Objects.equal(null, null)
                && Objects.equal(null, null)
                && Objects.equal(null, null)
                && Objects.equal(null, null)
                && Objects.equal(null, null);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(false, false, null, false, false, null, null, null, null);
    }
}
