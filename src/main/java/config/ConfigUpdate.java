package config;

/**
 * A settings update handed to SettingsStore.applyUpdate; nothing reads its members.
 */
public interface ConfigUpdate {
}
