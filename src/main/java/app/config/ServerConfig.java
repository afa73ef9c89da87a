/*
 * Holds one process-wide set of an app token, event tokens and a registration URL, chosen by a
 * numeric environment. init builds the singleton already set to the default environment.
 * setEnvironment then stores the number and rewrites the public string fields for that
 * environment, and callers read those fields directly.
 */
package app.config;

/**
 * Global configuration of server environment to use.
 *
 */
public class ServerConfig {

    // Singleton instance
    private static ServerConfig instance;

    // Environment constants
    public static final Integer ENV_DEFAULT = 0;
    /**
     * Environment numbers run from 0 to 5; setEnvironment compares its int argument with these
     * Integer constants through unboxing, so each branch matches by value.
     */
    public static final Integer ENV_BETA = 1;
    public static final Integer ENV_AFFILIATE = 2;
    public static final Integer ENV_PARTNER = 3;
    public static final Integer ENV_ALTERNATE = 4;
    public static final Integer ENV_OTHER = 5;

    /**
     * Last value passed to setEnvironment, kept even when it matches no branch.
     */
    private int environment;

    /**
     * Initial values match the default branch of setEnvironment, so a fresh instance already
     * agrees with the environment its constructor sets.
     */
    public String appToken = "APP_TOKEN_0";

    /**
     * Every token field is public and mutable; readers see whatever the latest setEnvironment
     * call, or a direct assignment, left behind.
     */
    public String clientSecret = "EVENT_TOKEN_0_01";
    public String partnerCode = "EVENT_TOKEN_0_02";
    public String recordEventToken = "EVENT_TOKEN_0_03";
    public String loginEventToken = "EVENT_TOKEN_0_04";
    public String campaignCode = "EVENT_TOKEN_0_05";
    public String registrationKey = "EVENT_TOKEN_0_06";
    public String sessionKey = "EVENT_TOKEN_0_07";
    public String registrationPageEventToken = "EVENT_TOKEN_0_08";
    public String tokenCode = "EVENT_TOKEN_0_09";
    public String downloadCompleteEventToken = "EVENT_TOKEN_0_10";
    public String playbackCompleteEventToken = "EVENT_TOKEN_0_11";
    public String castEventToken = "EVENT_TOKEN_0_12";

    /**
     * Only the beta branch gives this URL a value of its own; affiliate and partner share one, and
     * default, alternate and other keep this initial one.
     */
    public String registrationUrl = "https://www.registration.example/obj/registration/RegPage1.cfm";

    public String registrationFormEventToken = "EVENT_TOKEN_0_13";
    public String purchaseStartEventToken = "EVENT_TOKEN_0_14";
    public String purchaseEventToken = "EVENT_TOKEN_0_15";
    public String downloadEventToken = "EVENT_TOKEN_0_16";
    public String playlistEventToken = "EVENT_TOKEN_0_17";
    public String playEventToken = "EVENT_TOKEN_0_18";
    public String playListEventToken = "EVENT_TOKEN_0_19";

    /**
     * Goes through setEnvironment so construction uses the same assignments as a later switch back
     * to the default.
     */
    private ServerConfig() {
        setEnvironment(ENV_DEFAULT);
    }

    // Initialize singleton
    public static void init() {
        // Each call replaces the singleton with a new default instance, dropping any environment
        // chosen on the old one; code still holding the old reference keeps using it.
        instance = new ServerConfig();
    }

    // Return singleton instance
    public static ServerConfig getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * Gets the environment
     * @return Current environment constant
     */
    public int getEnvironment() {
        // Returns the stored number even when no branch matched it, so it may not describe the
        // current token values.
        return this.environment;
    }

    /**
     * Sets the environment
     * @param environment Environment constant
     */
    public void setEnvironment(int environment) {
        // Stored before the branches, so an unknown value such as 9 is recorded while every token
        // keeps its previous value.
        this.environment = environment;

        // Default
        if (environment == ENV_DEFAULT) {
            // All twenty token fields plus the URL are assigned here, so switching to the default
            // from any other environment restores every field.
            appToken = "APP_TOKEN_0";
            clientSecret = "EVENT_TOKEN_0_01";
            partnerCode = "EVENT_TOKEN_0_02";
            recordEventToken = "EVENT_TOKEN_0_03";
            loginEventToken = "EVENT_TOKEN_0_04";
            campaignCode = "EVENT_TOKEN_0_05";
            registrationPageEventToken = "EVENT_TOKEN_0_08";
            tokenCode = "EVENT_TOKEN_0_09";
            downloadCompleteEventToken = "EVENT_TOKEN_0_10";
            playbackCompleteEventToken = "EVENT_TOKEN_0_11";
            castEventToken = "EVENT_TOKEN_0_12";
            downloadEventToken = "EVENT_TOKEN_0_16";
            playlistEventToken = "EVENT_TOKEN_0_17";
            playEventToken = "EVENT_TOKEN_0_18";
            playListEventToken = "EVENT_TOKEN_0_19";
            registrationKey = "EVENT_TOKEN_0_06";
            sessionKey = "EVENT_TOKEN_0_07";
            registrationFormEventToken = "EVENT_TOKEN_0_13";
            purchaseStartEventToken = "EVENT_TOKEN_0_14";
            purchaseEventToken = "EVENT_TOKEN_0_15";

            registrationUrl = "https://www.registration.example/obj/registration/RegPage1.cfm";
        }

        // Beta
        else if (environment == ENV_BETA) {
            // This branch leaves registrationKey, sessionKey, registrationFormEventToken,
            // purchaseStartEventToken and purchaseEventToken as they were before the call.
            appToken = "APP_TOKEN_1";

            // Fifteen of the twenty token fields, counting appToken, are set here, so the result
            // after a switch depends on which environment was active before it.
            clientSecret = "EVENT_TOKEN_1_01";
            partnerCode = "EVENT_TOKEN_1_02";
            recordEventToken = "EVENT_TOKEN_1_03";
            loginEventToken = "EVENT_TOKEN_1_04";
            campaignCode = "EVENT_TOKEN_1_05";
            registrationPageEventToken = "EVENT_TOKEN_1_08";
            tokenCode = "EVENT_TOKEN_1_09";
            downloadCompleteEventToken = "EVENT_TOKEN_1_10";
            playbackCompleteEventToken = "EVENT_TOKEN_1_11";
            castEventToken = "EVENT_TOKEN_1_12";
            downloadEventToken = "EVENT_TOKEN_1_16";
            playlistEventToken = "EVENT_TOKEN_1_17";
            playEventToken = "EVENT_TOKEN_1_18";
            playListEventToken = "EVENT_TOKEN_1_19";

            // A registration URL that no other branch uses.
            registrationUrl = "http://www.partner.example/rel/index.cfm?ATP=444250";
        }

        // Affiliate
        else if (environment == ENV_AFFILIATE) {

            // Like the default and other branches, this one assigns all twenty token fields, so
            // its result does not depend on the previous environment.
            appToken = "APP_TOKEN_2";

            clientSecret = "EVENT_TOKEN_2_01";
            partnerCode = "EVENT_TOKEN_2_02";
            recordEventToken = "EVENT_TOKEN_2_03";
            loginEventToken = "EVENT_TOKEN_2_04";
            campaignCode = "EVENT_TOKEN_2_05";
            registrationPageEventToken = "EVENT_TOKEN_2_08";
            tokenCode = "EVENT_TOKEN_2_09";
            downloadCompleteEventToken = "EVENT_TOKEN_2_10";
            playbackCompleteEventToken = "EVENT_TOKEN_2_11";
            castEventToken = "EVENT_TOKEN_2_12";
            downloadEventToken = "EVENT_TOKEN_2_16";
            playlistEventToken = "EVENT_TOKEN_2_17";
            playEventToken = "EVENT_TOKEN_2_18";
            playListEventToken = "EVENT_TOKEN_2_19";
            registrationKey = "EVENT_TOKEN_2_06";
            sessionKey = "EVENT_TOKEN_2_07";
            registrationFormEventToken = "EVENT_TOKEN_2_13";
            purchaseStartEventToken = "EVENT_TOKEN_2_14";
            purchaseEventToken = "EVENT_TOKEN_2_15";

            // Same registration URL as the partner branch.
            registrationUrl = "http://www.partner.example/rel/index.cfm?RST=PRT&ATP=443189";
        }

        // Partner
        else if (environment == ENV_PARTNER) {
            // This branch leaves registrationKey, sessionKey, registrationFormEventToken,
            // purchaseStartEventToken and purchaseEventToken as they were before the call.
            appToken = "APP_TOKEN_3";
            // For example, setEnvironment(ENV_BETA) followed by setEnvironment(ENV_PARTNER) leaves
            // registrationKey holding the value it had before the beta call, since neither branch
            // assigns it.
            clientSecret = "EVENT_TOKEN_3_01";
            partnerCode = "EVENT_TOKEN_3_02";
            recordEventToken = "EVENT_TOKEN_3_03";
            loginEventToken = "EVENT_TOKEN_3_04";
            campaignCode = "EVENT_TOKEN_3_05";
            registrationPageEventToken = "EVENT_TOKEN_3_08";
            tokenCode = "EVENT_TOKEN_3_09";
            downloadCompleteEventToken = "EVENT_TOKEN_3_10";
            playbackCompleteEventToken = "EVENT_TOKEN_3_11";
            castEventToken = "EVENT_TOKEN_3_12";
            downloadEventToken = "EVENT_TOKEN_3_16";
            playlistEventToken = "EVENT_TOKEN_3_17";
            playEventToken = "EVENT_TOKEN_3_18";
            playListEventToken = "EVENT_TOKEN_3_19";

            registrationUrl = "http://www.partner.example/rel/index.cfm?RST=PRT&ATP=443189";
        }

        // Alternate
        else if (environment == ENV_ALTERNATE) {
            // This branch leaves registrationFormEventToken, purchaseStartEventToken and
            // purchaseEventToken as they were before the call.
            appToken = "APP_TOKEN_4";
            // Seventeen token fields are set here; unlike beta and partner, this branch includes
            // registrationKey and sessionKey.
            clientSecret = "EVENT_TOKEN_4_01";
            partnerCode = "EVENT_TOKEN_4_02";
            recordEventToken = "EVENT_TOKEN_4_03";
            loginEventToken = "EVENT_TOKEN_4_04";
            campaignCode = "EVENT_TOKEN_4_05";
            registrationPageEventToken = "EVENT_TOKEN_4_08";
            tokenCode = "EVENT_TOKEN_4_09";
            downloadCompleteEventToken = "EVENT_TOKEN_4_10";
            playbackCompleteEventToken = "EVENT_TOKEN_4_11";
            castEventToken = "EVENT_TOKEN_4_12";
            downloadEventToken = "EVENT_TOKEN_4_16";
            playlistEventToken = "EVENT_TOKEN_4_17";
            playEventToken = "EVENT_TOKEN_4_18";
            playListEventToken = "EVENT_TOKEN_4_19";
            registrationKey = "EVENT_TOKEN_4_06";
            sessionKey = "EVENT_TOKEN_4_07";

            // Shares the initial registration URL with the default and other branches.
            registrationUrl = "https://www.registration.example/obj/registration/RegPage1.cfm";
        }

        // Other
        else if (environment == ENV_OTHER) {
            // Assigns all twenty token fields, as the default and affiliate branches do.
            appToken = "APP_TOKEN_5";
            clientSecret = "EVENT_TOKEN_5_01";
            partnerCode = "EVENT_TOKEN_5_02";
            recordEventToken = "EVENT_TOKEN_5_03";
            loginEventToken = "EVENT_TOKEN_5_04";
            campaignCode = "EVENT_TOKEN_5_05";
            registrationPageEventToken = "EVENT_TOKEN_5_08";
            tokenCode = "EVENT_TOKEN_5_09";
            downloadCompleteEventToken = "EVENT_TOKEN_5_10";
            playbackCompleteEventToken = "EVENT_TOKEN_5_11";
            castEventToken = "EVENT_TOKEN_5_12";
            downloadEventToken = "EVENT_TOKEN_5_16";
            playlistEventToken = "EVENT_TOKEN_5_17";
            playEventToken = "EVENT_TOKEN_5_18";
            playListEventToken = "EVENT_TOKEN_5_19";
            registrationKey = "EVENT_TOKEN_5_06";
            sessionKey = "EVENT_TOKEN_5_07";
            registrationFormEventToken = "EVENT_TOKEN_5_13";
            purchaseStartEventToken = "EVENT_TOKEN_5_14";
            purchaseEventToken = "EVENT_TOKEN_5_15";

            registrationUrl = "https://www.registration.example/obj/registration/RegPage1.cfm";
        }
    }
}
