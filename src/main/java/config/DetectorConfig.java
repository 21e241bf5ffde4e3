package config;

/**
 * Settings handed to a text direction detector.
 */
public final class DetectorConfig {
}
