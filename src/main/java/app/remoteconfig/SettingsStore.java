/*
 * Api client contract that can be cleared with reset or given a ConfigUpdate.
 */
package app.remoteconfig;

import com.google.android.gms.common.api.Api;
import config.ConfigUpdate;

public interface SettingsStore extends Api.Client {
    public abstract void reset();

    public abstract void applyUpdate(ConfigUpdate update);
}
