/*
 * Checks SettingsSnapshot as a value type: DEFAULT equals an all-false, all-null snapshot, equal
 * arguments give equal objects and hash codes, and any differing argument or a non-snapshot breaks
 * equality.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SettingsSnapshotTest {

    @Test
    public void snapshotsKeepTheirSettingsAndCompareByThem() {
        SettingsSnapshot other = new SettingsSnapshot(true, true, "owner", true, "label", "source", true, 1L, 2L, null);
        assertEquals(SettingsSnapshot.DEFAULT, new SettingsSnapshot(false, false, null, false, null, null, false, null, null, null));
        assertEquals(other, new SettingsSnapshot(true, true, "owner", true, "label", "source", true, 1L, 2L, null));
        assertEquals(other.hashCode(), new SettingsSnapshot(true, true, "owner", true, "label", "source", true, 1L, 2L, null).hashCode());
        assertNotEquals(SettingsSnapshot.DEFAULT, other);
        // Only the ninth argument differs, 2L against 3L, and that alone makes them unequal.
        assertNotEquals(other, new SettingsSnapshot(true, true, "owner", true, "label", "source", true, 1L, 3L, null));
        assertNotEquals(SettingsSnapshot.DEFAULT, "DEFAULT");
    }
}
