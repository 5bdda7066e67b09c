package app.remoteconfig;

import api.ClientApi;
import config.ConfigUpdate;

public interface SettingsStore extends ClientApi.ClientListener {
    public abstract void reset();

    public abstract void applyUpdate(ConfigUpdate update);
}
