package app.config;

/**
 * Defaults
 *
 */
public abstract class EnvironmentDefaults {

    // Default environment
    public final static int DEFAULT_ENVIRONMENT = ServerConfig.ENV_DEFAULT;
}
