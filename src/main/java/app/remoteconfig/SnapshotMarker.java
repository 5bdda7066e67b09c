package app.remoteconfig;

/**
 * Marker argument of SettingsSnapshot's constructor; nothing reads its members.
 */
final class SnapshotMarker {
}
