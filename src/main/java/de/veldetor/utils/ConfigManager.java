/*
 * Reads typed settings from the plugin's Bukkit configuration on every call and falls back to a
 * built-in default when a key is missing. Because nothing is cached, values follow whatever
 * configuration is currently loaded. The database getters feed buildMysqlUrl, which joins host,
 * port, database name and a merged parameter map into a JDBC URL. The other groups return
 * tag-formatted message strings, auth limits, economy values, a clamped plot refund, per-role rank
 * prefixes and colors, and jail, teleport and shop settings.
 */
package de.veldetor.utils;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class ConfigManager {
    private final VeldeTor plugin;

    public ConfigManager(VeldeTor plugin) {
        this.plugin = plugin;
    }

    // Datenbank
    public String getDatabaseType() { return plugin.getConfig().getString("database.type", "sqlite").toLowerCase().trim(); }
    public boolean isMysql() { return "mysql".equals(getDatabaseType()); }
    public String getSqliteFile() { return plugin.getConfig().getString("database.sqlite.file", "database.db"); }
    public String getMysqlHost() { return plugin.getConfig().getString("database.mysql.host", "localhost"); }
    public int getMysqlPort() { return plugin.getConfig().getInt("database.mysql.port", 3306); }
    public String getMysqlDatabase() { return plugin.getConfig().getString("database.mysql.database", "veldetor"); }
    public String getMysqlUsername() { return plugin.getConfig().getString("database.mysql.username", "root"); }
    public String getMysqlPassword() { return plugin.getConfig().getString("database.mysql.password", ""); }
    public int getMysqlPoolSize() { return plugin.getConfig().getInt("database.mysql.pool_size", 3); }
    /**
     * Builds a fresh map on each call, so changes to the returned map do not affect later URLs.
     */
    public Map<String, String> getMysqlParams() {
        Map<String, String> params = new HashMap<>();
        ConfigurationSection s = plugin.getConfig().getConfigurationSection("database.mysql.params");
        // Only direct children of the section are read, since getKeys is called with false. A key
        // with no string value maps to an empty string.
        if (s != null) for (String k : s.getKeys(false)) params.put(k, s.getString(k, ""));
        // The defaults fill only keys that are still absent, so a configured useSSL of true
        // overrides the default false.
        params.putIfAbsent("useSSL", "false");
        params.putIfAbsent("serverTimezone", "UTC");
        params.putIfAbsent("characterEncoding", "utf8");
        params.putIfAbsent("allowPublicKeyRetrieval", "true");
        params.putIfAbsent("autoReconnect", "true");
        return params;
    }
    public String buildMysqlUrl() {
        StringBuilder url = new StringBuilder("jdbc:mysql://")
                .append(getMysqlHost()).append(":").append(getMysqlPort()).append("/")
                .append(getMysqlDatabase()).append("?");
        getMysqlParams().forEach((k, v) -> url.append(k).append("=").append(v).append("&"));
        String r = url.toString();
        // The map always holds at least five entries, so the last "&" is cut here. A string ending
        // in "?" would be returned unchanged.
        return r.endsWith("&") ? r.substring(0, r.length() - 1) : r;
    }

    // Nachrichten
    public String getPrefix() { return plugin.getConfig().getString("messages.prefix", "<gray>[<gold>VeldeTor</gold>]</gray> "); }
    public String getWelcomeMessage() { return plugin.getConfig().getString("messages.welcome", "<yellow>Willkommen!</yellow>"); }
    public String getLoginSuccessMessage() { return plugin.getConfig().getString("messages.login_success", "<green>Eingeloggt!</green>"); }
    public String getLogoutSuccessMessage() { return plugin.getConfig().getString("messages.logout_success", "<yellow>Ausgeloggt.</yellow>"); }
    public String getRegisterSuccessMessage() { return plugin.getConfig().getString("messages.register_success", "<green>Registriert!</green>"); }
    public String getNotLoggedInMessage() { return plugin.getConfig().getString("messages.not_logged_in", "<red>Bitte einloggen!</red>"); }
    public String getNoPermissionMessage() { return plugin.getConfig().getString("messages.no_permission", "<red>Keine Berechtigung!</red>"); }

    // Auth
    public int getLoginTimeoutSeconds() { return plugin.getConfig().getInt("auth.login_timeout_seconds", 60); }
    public int getMaxLoginAttempts() { return plugin.getConfig().getInt("auth.max_login_attempts", 5); }
    public int getLockoutMinutes() { return plugin.getConfig().getInt("auth.lockout_minutes", 15); }
    public int getMinPasswordLength() { return plugin.getConfig().getInt("auth.min_password_length", 6); }
    public int getResetTokenExpiryMinutes() { return plugin.getConfig().getInt("auth.reset_token_expiry_minutes", 10); }

    // Wirtschaft
    public double getStartingBalance() { return plugin.getConfig().getDouble("economy.starting_balance", 500.0); }
    public String getCurrencySymbol() { return plugin.getConfig().getString("economy.currency_symbol", "€"); }
    public String getCurrencyName() { return plugin.getConfig().getString("economy.currency_name", "Euro"); }

    // Grundstuecke
    public int getPlotSellRefundPercent() {
        // Clamped to 0..100: a configured 150 becomes 100 and -10 becomes 0, so callers can use
        // the result directly as a percentage.
        int val = plugin.getConfig().getInt("plot.sell_refund_percent", 50);
        return Math.max(0, Math.min(100, val));
    }

    // Range
    public String getRankPrefix(PlayerAccount.Role r) {
        // This switch expression must cover every Role. Adding a role fails compilation until a
        // case is added here and in getRankColor. A null role throws NullPointerException.
        return switch (r) {
            case GAST -> plugin.getConfig().getString("ranks.GAST.prefix", "<gray>[Gast]</gray>");
            case BEWOHNER -> plugin.getConfig().getString("ranks.BEWOHNER.prefix", "<green>[Bewohner]</green>");
            case INHABER -> plugin.getConfig().getString("ranks.INHABER.prefix", "<gold>[Inhaber]</gold>");
        };
    }
    public String getRankColor(PlayerAccount.Role r) {
        return switch (r) {
            case GAST -> plugin.getConfig().getString("ranks.GAST.color", "<gray>");
            case BEWOHNER -> plugin.getConfig().getString("ranks.BEWOHNER.color", "<green>");
            case INHABER -> plugin.getConfig().getString("ranks.INHABER.color", "<gold>");
        };
    }

    // Gefaengnis
    public int getDefaultJailDurationMinutes() { return plugin.getConfig().getInt("jail.default_duration_minutes", 30); }

    // Teleport
    public int getTpaTimeoutSeconds() { return plugin.getConfig().getInt("teleport.tpa_timeout_seconds", 60); }
    public int getTpaWarmupSeconds()  { return plugin.getConfig().getInt("teleport.tpa_warmup_seconds", 3); }

    // Shop
    public double getMaxShopReachBlocks() { return plugin.getConfig().getDouble("shop.max_reach_blocks", 5.0); }
}
