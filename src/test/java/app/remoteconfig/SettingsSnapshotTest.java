package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SettingsSnapshotTest {

    @Test
    public void defaultEqualsItselfAndHashesAlike() {
        SettingsSnapshot other = new SettingsSnapshot(true, true, "owner", true, "label", "source", true, 1L, 2L, null);
        assertEquals(SettingsSnapshot.DEFAULT, SettingsSnapshot.DEFAULT);
        assertEquals(SettingsSnapshot.DEFAULT, other);
        assertEquals(SettingsSnapshot.DEFAULT.hashCode(), other.hashCode());
        assertNotEquals(SettingsSnapshot.DEFAULT, "DEFAULT");
    }
}
