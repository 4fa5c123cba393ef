/*
 * Holds one player's account. Most fields are loaded from and written back to the database, while
 * the login flag and join time live only for the session and start as false and 0. Role gives an
 * ordered rank for permission checks. The helper methods derive lock and jail status by comparing
 * Unix timestamps in seconds against the current clock. The nullable Integer and Long fields use
 * null to mean "not set".
 */
package de.veldetor.models;

import java.util.UUID;

/**
 * Reprasentiert einen persistent gespeicherten Spieler-Account in der Datenbank.
 */
public class PlayerAccount {

    /**
     * Rollenhierarchie: GAST < BEWOHNER < INHABER.
     * Erlaubt Berechtigungsprufungen via isAtLeast().
     */
    public enum Role {
        /**
         * Declaration order defines the hierarchy through ordinal(), so reordering or inserting
         * constants changes every isAtLeast result.
         */
        GAST, BEWOHNER, INHABER;

        /**
         * Prueft ob dieser Rang mindestens so hoch wie der gegebene Rang ist.
         * Beispiel: BEWOHNER.isAtLeast(GAST) = true
         */
        public boolean isAtLeast(Role other) {
            // Equal ranks pass: INHABER.isAtLeast(INHABER) is true. GAST.isAtLeast(BEWOHNER)
            // compares 0 >= 1 and is false. Passing null throws NullPointerException.
            return this.ordinal() >= other.ordinal();
        }
    }

    // DB-persistierte Felder
    private final UUID uuid;
    private String username;
    private String passwordHash;
    private Role role;
    private double bankBalance;
    private boolean jailed;
    private Integer jailCellId;  // null wenn kein Jail-Platz zugewiesen
    private Long jailUntil;      // Unix-Timestamp, null wenn kein Ende gesetzt
    /**
     * Stores the count of failed logins; nothing in this class compares it to a limit or resets
     * it.
     */
    private int loginAttempts;
    private Long lockedUntil;    // Unix-Timestamp, null wenn nicht gesperrt
    private final long createdAt;

    // Temporare Session-Felder (nicht in der DB gespeichert)
    private boolean loggedIn = false;
    /**
     * Stays 0 until setJoinedAt is called and is never written to the database by this class.
     */
    private long joinedAt = 0L;

    public PlayerAccount(UUID uuid, String username, String passwordHash, Role role,
                         double bankBalance, boolean jailed, Integer jailCellId, Long jailUntil,
                         int loginAttempts, Long lockedUntil, long createdAt) {
        this.uuid = uuid;
        this.username = username;
        this.passwordHash = passwordHash;
        this.role = role;
        this.bankBalance = bankBalance;
        this.jailed = jailed;
        this.jailCellId = jailCellId;
        this.jailUntil = jailUntil;
        this.loginAttempts = loginAttempts;
        this.lockedUntil = lockedUntil;
        this.createdAt = createdAt;
    }

    // -------------------------------------------------------------------------
    // Getter
    // -------------------------------------------------------------------------

    public UUID getUuid() { return uuid; }
    public String getUsername() { return username; }
    public String getPasswordHash() { return passwordHash; }
    public Role getRole() { return role; }
    public double getBankBalance() { return bankBalance; }
    public boolean isJailed() { return jailed; }
    public Integer getJailCellId() { return jailCellId; }
    public Long getJailUntil() { return jailUntil; }
    public int getLoginAttempts() { return loginAttempts; }
    public Long getLockedUntil() { return lockedUntil; }
    public long getCreatedAt() { return createdAt; }

    // -------------------------------------------------------------------------
    // Session-Getter/Setter
    // -------------------------------------------------------------------------

    public boolean isLoggedIn() { return loggedIn; }
    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

    public long getJoinedAt() { return joinedAt; }
    public void setJoinedAt(long joinedAt) { this.joinedAt = joinedAt; }

    // -------------------------------------------------------------------------
    // DB-persistierte Setter
    // -------------------------------------------------------------------------

    public void setUsername(String username) { this.username = username; }
    public void setPasswordHash(String passwordHash) { this.passwordHash = passwordHash; }
    public void setRole(Role role) { this.role = role; }
    public void setBankBalance(double bankBalance) { this.bankBalance = bankBalance; }
    public void setJailed(boolean jailed) { this.jailed = jailed; }
    public void setJailCellId(Integer jailCellId) { this.jailCellId = jailCellId; }
    public void setJailUntil(Long jailUntil) { this.jailUntil = jailUntil; }
    public void setLoginAttempts(int loginAttempts) { this.loginAttempts = loginAttempts; }
    public void setLockedUntil(Long lockedUntil) { this.lockedUntil = lockedUntil; }

    // -------------------------------------------------------------------------
    // Hilfsmethoden
    // -------------------------------------------------------------------------

    /**
     * Prueft ob der Account aktuell aufgrund zu vieler Fehlversuche gesperrt ist.
     */
    public boolean isLocked() {
        if (lockedUntil == null) return false;
        // The clock is converted from milliseconds to whole seconds before comparing, so
        // lockedUntil must be in seconds. For example, at 1000 s with lockedUntil 1900 the account
        // is locked, and from second 1900 on it reads as unlocked.
        return System.currentTimeMillis() / 1000L < lockedUntil;
    }

    /**
     * Prueft ob ein Jail-Timer abgelaufen ist (Auto-Unjail-Check).
     */
    public boolean isJailExpired() {
        // An account that is not jailed, or is jailed with no end time, never counts as expired,
        // so an open-ended sentence is never released through this check.
        if (!jailed || jailUntil == null) return false;
        // Uses >=, so the sentence counts as expired in the exact second it ends: with jailUntil
        // 5000, a time of 5000 s already returns true.
        return System.currentTimeMillis() / 1000L >= jailUntil;
    }

    /**
     * Prueft ob dieser Spieler die Rolle INHABER hat.
     */
    public boolean isOwner() {
        // Uses exact equality. Because INHABER is the highest constant, this gives the same answer
        // as isAtLeast(INHABER).
        return role == Role.INHABER;
    }
}
