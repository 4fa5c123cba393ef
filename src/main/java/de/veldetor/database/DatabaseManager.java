/*
 * Maps the plugin's models to table rows and back. Public methods build one or a few SQL
 * statements and hand them, with their values, to update, insert, query or queryOne, which all run
 * through execute. execute picks the pooled or the single connection, binds the values in order
 * and turns any SQLException into a logged null. Callers therefore see 0, -1, an empty list or
 * null instead of an exception. initialize must run before any other call, because it opens the
 * connection and creates the tables; close releases whichever connection was opened.
 */
package de.veldetor.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import de.veldetor.VeldeTor;
import de.veldetor.models.ChestShop;
import de.veldetor.models.JailCell;
import de.veldetor.models.Mail;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Plot;
import de.veldetor.models.Portal;
import de.veldetor.models.ProtectedRegion;
import de.veldetor.models.Warp;
import de.veldetor.utils.ConfigManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Keeps all plugin data in SQLite (one connection to a file in the data folder) or, with database.type
 * mysql, in MySQL/MariaDB through a HikariCP pool. Both use one schema; only the auto-increment key
 * differs. Calls are serialized, because the inventory is also loaded off the server thread.
 */
public class DatabaseManager {

    private final VeldeTor plugin;
    /**
     * Set by initialize only in MySQL mode; execute takes a non-null value as the sign to borrow a
     * pooled connection for each statement and hand it back afterwards.
     */
    private HikariDataSource dataSource; // MySQL
    /**
     * Set only in SQLite mode and kept open across every statement until close; execute never
     * closes it.
     */
    private Connection connection;       // SQLite

    public DatabaseManager(VeldeTor plugin) {
        this.plugin = plugin;
    }

    // ── Verbindung ──────────────────────────────────────────────────────────

    public void initialize() {
        ConfigManager config = plugin.getConfigManager();
        try {
            if (config.isMysql()) {
                HikariConfig hikari = new HikariConfig();
                hikari.setPoolName("VeldeTor");
                hikari.setJdbcUrl(config.buildMysqlUrl());
                hikari.setUsername(config.getMysqlUsername());
                hikari.setPassword(config.getMysqlPassword());
                hikari.setMaximumPoolSize(config.getMysqlPoolSize());
                dataSource = new HikariDataSource(hikari);
            } else {
                // The configured SQLite file name is resolved against the plugin's data folder,
                // and mkdirs creates missing parent folders so the driver can create the file
                // there.
                File file = new File(plugin.getDataFolder(), config.getSqliteFile());
                file.getParentFile().mkdirs();
                connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            }
            // The id column type depends on the dialect: MySQL takes AUTO_INCREMENT, SQLite the
            // INTEGER PRIMARY KEY AUTOINCREMENT form.
            createTables(config.isMysql() ? "INT AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT");
        } catch (SQLException | RuntimeException e) {
            // A RuntimeException, such as a pool that cannot start, is wrapped together with SQL
            // errors, so a failed setup always surfaces as one unchecked IllegalStateException.
            throw new IllegalStateException("Datenbank konnte nicht initialisiert werden: " + e.getMessage(), e);
        }
    }

    /**
     * Builds every CREATE TABLE IF NOT EXISTS from shared column fragments, so tables that already
     * exist are left as they are and a restart changes nothing.
     */
    private void createTables(String id) throws SQLException {
        // Shared by regions, plots, jail cells and portals: two corner blocks in one world, which
        // the models treat as inclusive bounds.
        String bounds = "world VARCHAR(64) NOT NULL, min_x INT NOT NULL, min_y INT NOT NULL, min_z INT NOT NULL, "
                + "max_x INT NOT NULL, max_y INT NOT NULL, max_z INT NOT NULL";
        // One block position, shared by shops, mailboxes and post offices.
        String block = "world VARCHAR(64) NOT NULL, x INT NOT NULL, y INT NOT NULL, z INT NOT NULL";
        // The tables keyed by player uuid (players, inventories, reset_tokens, mailboxes) are the
        // ones deletePlayer clears; the other tables use an id or a name as key.
        String[] tables = {
                "players (uuid VARCHAR(36) PRIMARY KEY, username VARCHAR(16) NOT NULL, password_hash VARCHAR(60) NOT NULL, "
                        + "role VARCHAR(16) NOT NULL, bank_balance DOUBLE NOT NULL, jailed BOOLEAN NOT NULL, jail_cell_id INT, "
                        + "jail_until BIGINT, login_attempts INT NOT NULL, locked_until BIGINT, created_at BIGINT NOT NULL)",
                "inventories (uuid VARCHAR(36) PRIMARY KEY, inventory TEXT, armor TEXT)",
                "reset_tokens (uuid VARCHAR(36) PRIMARY KEY, token VARCHAR(32) NOT NULL, expires_at BIGINT NOT NULL)",
                "regions (id " + id + ", name VARCHAR(64) NOT NULL UNIQUE, " + bounds + ")",
                "plots (id " + id + ", name VARCHAR(64) NOT NULL UNIQUE, " + bounds + ", price DOUBLE NOT NULL, owner_uuid VARCHAR(36))",
                "jail_cells (id " + id + ", name VARCHAR(64) NOT NULL UNIQUE, " + bounds + ", spawn_x DOUBLE NOT NULL, "
                        + "spawn_y DOUBLE NOT NULL, spawn_z DOUBLE NOT NULL, spawn_yaw FLOAT NOT NULL, spawn_pitch FLOAT NOT NULL)",
                "warps (name VARCHAR(64) PRIMARY KEY, world VARCHAR(64) NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, "
                        + "z DOUBLE NOT NULL, yaw FLOAT NOT NULL, pitch FLOAT NOT NULL)",
                "portals (name VARCHAR(64) PRIMARY KEY, " + bounds + ", target_world VARCHAR(64) NOT NULL, "
                        + "target_x DOUBLE NOT NULL, target_y DOUBLE NOT NULL, target_z DOUBLE NOT NULL, target_yaw FLOAT NOT NULL)",
                "shops (id " + id + ", owner_uuid VARCHAR(36) NOT NULL, " + block + ", item_type VARCHAR(64) NOT NULL, "
                        + "item_amount INT NOT NULL, price DOUBLE NOT NULL)",
                "mails (id " + id + ", sender_uuid VARCHAR(36) NOT NULL, recipient_uuid VARCHAR(36) NOT NULL, "
                        + "message VARCHAR(256) NOT NULL, sent_at BIGINT NOT NULL, is_read BOOLEAN NOT NULL)",
                "mailboxes (uuid VARCHAR(36) PRIMARY KEY, " + block + ")",
                "post_offices (name VARCHAR(64) PRIMARY KEY, " + block + ")"
        };
        for (String table : tables) {
            // executeUpdate always yields a count, so null here can only mean execute caught a
            // failure and logged it; the SQLException then aborts initialize.
            if (execute("CREATE TABLE IF NOT EXISTS " + table, PreparedStatement::executeUpdate) == null)
                throw new SQLException("Tabelle nicht angelegt: " + table);
        }
    }

    /**
     * Only one of the two fields is ever set, and a failure while closing is logged rather than
     * thrown.
     */
    public void close() {
        try {
            if (dataSource != null) dataSource.close();
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Datenbank konnte nicht geschlossen werden", e);
        }
    }

    // ── Spieler ─────────────────────────────────────────────────────────────

    public PlayerAccount loadPlayer(UUID uuid) {
        // Null both when no row matches and when the query failed.
        return queryOne("SELECT * FROM players WHERE uuid = ?", this::mapPlayer, uuid.toString());
    }

    /**
     * Ignores case, like Bukkit.getPlayerExact whose names reach it.
     */
    public PlayerAccount loadPlayerByName(String name) {
        return queryOne("SELECT * FROM players WHERE LOWER(username) = LOWER(?)", this::mapPlayer, name);
    }

    public boolean playerExists(UUID uuid) {
        // The mapper answers true for a found row, so a non-null result means the row exists, and
        // a failed query reads as false.
        return queryOne("SELECT 1 FROM players WHERE uuid = ?", rs -> true, uuid.toString()) != null;
    }

    public void createPlayer(PlayerAccount a) {
        // The role is stored by its enum name, which mapPlayer turns back with valueOf.
        update("INSERT INTO players (uuid, username, password_hash, role, bank_balance, jailed, jail_cell_id, jail_until, "
                        + "login_attempts, locked_until, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                a.getUuid().toString(), a.getUsername(), a.getPasswordHash(), a.getRole().name(), a.getBankBalance(),
                a.isJailed(), a.getJailCellId(), a.getJailUntil(), a.getLoginAttempts(), a.getLockedUntil(), a.getCreatedAt());
    }

    public void savePlayer(PlayerAccount a) {
        // created_at is not written, so it keeps its value from creation. The uuid is only the
        // WHERE key, so a player without a row changes nothing.
        update("UPDATE players SET username = ?, password_hash = ?, role = ?, bank_balance = ?, jailed = ?, jail_cell_id = ?, "
                        + "jail_until = ?, login_attempts = ?, locked_until = ? WHERE uuid = ?",
                a.getUsername(), a.getPasswordHash(), a.getRole().name(), a.getBankBalance(), a.isJailed(), a.getJailCellId(),
                a.getJailUntil(), a.getLoginAttempts(), a.getLockedUntil(), a.getUuid().toString());
    }

    /**
     * Also removes what belongs only to this account: inventory, reset token and mailbox.
     */
    public void deletePlayer(UUID uuid) {
        // Each table is cleared by its own statement, so a failure in one is logged and the
        // remaining deletes still run. Mails, shops and plots refer to players through other
        // columns and are left as they are.
        for (String table : new String[]{"players", "inventories", "reset_tokens", "mailboxes"}) {
            update("DELETE FROM " + table + " WHERE uuid = ?", uuid.toString());
        }
    }

    private PlayerAccount mapPlayer(ResultSet rs) throws SQLException {
        // The three nullable columns go through nullableInt and nullableLong, so SQL NULL becomes
        // a Java null rather than 0. An unknown role string makes valueOf throw
        // IllegalArgumentException, which execute does not catch.
        return new PlayerAccount(UUID.fromString(rs.getString("uuid")), rs.getString("username"),
                rs.getString("password_hash"), PlayerAccount.Role.valueOf(rs.getString("role")),
                rs.getDouble("bank_balance"), rs.getBoolean("jailed"), nullableInt(rs, "jail_cell_id"),
                nullableLong(rs, "jail_until"), rs.getInt("login_attempts"), nullableLong(rs, "locked_until"),
                rs.getLong("created_at"));
    }

    // ── Reset-Tokens ────────────────────────────────────────────────────────

    /**
     * One token per player; expiresAt is in seconds since the epoch.
     */
    public void saveResetToken(UUID uuid, String token, long expiresAt) {
        // REPLACE removes the row with the same uuid key before inserting, so a second token
        // simply replaces the first.
        update("REPLACE INTO reset_tokens (uuid, token, expires_at) VALUES (?, ?, ?)", uuid.toString(), token, expiresAt);
    }

    /**
     * Null when there is none or once expiresAt has passed.
     */
    public String getResetToken(UUID uuid) {
        // The current time is divided by 1000 to match the stored seconds. Because of >=, a token
        // stays valid through its whole expiry second: with expires_at 5000, any moment from
        // 5000000 to 5000999 ms still passes.
        return queryOne("SELECT token FROM reset_tokens WHERE uuid = ? AND expires_at >= ?",
                rs -> rs.getString("token"), uuid.toString(), System.currentTimeMillis() / 1000L);
    }

    public void deleteResetToken(UUID uuid) {
        update("DELETE FROM reset_tokens WHERE uuid = ?", uuid.toString());
    }

    // ── Inventare ───────────────────────────────────────────────────────────

    public void saveInventory(UUID uuid, String inventory, String armor) {
        // One row per player, overwritten by REPLACE on each save. Both strings are stored exactly
        // as passed.
        update("REPLACE INTO inventories (uuid, inventory, armor) VALUES (?, ?, ?)", uuid.toString(), inventory, armor);
    }

    public String loadInventoryData(UUID uuid) {
        // Null both when the player has no row and when the column holds NULL; the query itself
        // does not tell the two apart.
        return queryOne("SELECT inventory FROM inventories WHERE uuid = ?", rs -> rs.getString("inventory"), uuid.toString());
    }

    public String loadArmorData(UUID uuid) {
        return queryOne("SELECT armor FROM inventories WHERE uuid = ?", rs -> rs.getString("armor"), uuid.toString());
    }

    // ── Schutz-Regionen ─────────────────────────────────────────────────────

    public List<ProtectedRegion> loadAllRegions() {
        // The id only orders the rows, so regions come back in the order they were inserted; the
        // ProtectedRegion itself gets no id.
        return query("SELECT * FROM regions ORDER BY id", rs -> new ProtectedRegion(rs.getString("name"),
                rs.getString("world"), rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"),
                rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z")));
    }

    /**
     * Null when the name is taken, ignoring case.
     */
    public ProtectedRegion saveRegion(String name, String world,
                                      int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // nameTaken compares in lower case, so an existing "Spawn" blocks a new "spawn".
        if (nameTaken("regions", name)) return null;
        // insert answers -1 on failure, so a region object is only returned once its row exists.
        if (insert("INSERT INTO regions (name, world, min_x, min_y, min_z, max_x, max_y, max_z) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                name, world, minX, minY, minZ, maxX, maxY, maxZ) < 0) return null;
        return new ProtectedRegion(name, world, minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void deleteRegion(String name) {
        // Removes every row whose name matches ignoring case; an unknown name deletes nothing.
        update("DELETE FROM regions WHERE LOWER(name) = LOWER(?)", name);
    }

    // ── Grundstücke ─────────────────────────────────────────────────────────

    public List<Plot> loadAllPlots() {
        // A NULL owner_uuid comes back as null from getString, which Plot reads as for sale.
        return query("SELECT * FROM plots ORDER BY id", rs -> new Plot(rs.getInt("id"), rs.getString("name"),
                rs.getString("world"), rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"),
                rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z"),
                rs.getDouble("price"), rs.getString("owner_uuid")));
    }

    /**
     * Null when the name is taken, ignoring case. A new plot has no owner.
     */
    public Plot savePlot(String name, String world,
                         int minX, int minY, int minZ, int maxX, int maxY, int maxZ, double price) {
        if (nameTaken("plots", name)) return null;
        // The generated id goes into the Plot, and updatePlotOwner later addresses the row by that
        // id.
        int id = insert("INSERT INTO plots (name, world, min_x, min_y, min_z, max_x, max_y, max_z, price) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", name, world, minX, minY, minZ, maxX, maxY, maxZ, price);
        return id < 0 ? null : new Plot(id, name, world, minX, minY, minZ, maxX, maxY, maxZ, price, null);
    }

    /**
     * A null owner clears it.
     */
    public void updatePlotOwner(int id, String ownerUuid) {
        // Matches by id, so a plot renamed or deleted meanwhile just updates no row.
        update("UPDATE plots SET owner_uuid = ? WHERE id = ?", ownerUuid, id);
    }

    public void deletePlot(String name) {
        update("DELETE FROM plots WHERE LOWER(name) = LOWER(?)", name);
    }

    // ── Gefängniszellen ─────────────────────────────────────────────────────

    public List<JailCell> loadAllJailCells() {
        return query("SELECT * FROM jail_cells ORDER BY id", rs -> new JailCell(rs.getInt("id"), rs.getString("name"),
                rs.getString("world"), rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"),
                rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z"),
                rs.getDouble("spawn_x"), rs.getDouble("spawn_y"), rs.getDouble("spawn_z"),
                rs.getFloat("spawn_yaw"), rs.getFloat("spawn_pitch")));
    }

    /**
     * Null when the name is taken, ignoring case.
     */
    public JailCell saveJailCell(String name, String world,
                                 int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                 double spawnX, double spawnY, double spawnZ, float yaw, float pitch) {
        if (nameTaken("jail_cells", name)) return null;
        int id = insert("INSERT INTO jail_cells (name, world, min_x, min_y, min_z, max_x, max_y, max_z, spawn_x, spawn_y, "
                        + "spawn_z, spawn_yaw, spawn_pitch) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                name, world, minX, minY, minZ, maxX, maxY, maxZ, spawnX, spawnY, spawnZ, yaw, pitch);
        // A negative id means the insert failed, and then no cell is returned.
        return id < 0 ? null : new JailCell(id, name, world, minX, minY, minZ, maxX, maxY, maxZ, spawnX, spawnY, spawnZ, yaw, pitch);
    }

    // ── Warps ───────────────────────────────────────────────────────────────

    public List<Warp> loadAllWarps() {
        // Ordered by name, so the list comes back in the database's name order rather than insert
        // order.
        return query("SELECT * FROM warps ORDER BY name", rs -> new Warp(rs.getString("name"), rs.getString("world"),
                rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("yaw"), rs.getFloat("pitch")));
    }

    /**
     * Replaces a warp of the same name, ignoring case.
     */
    public Warp saveWarp(String name, String world, double x, double y, double z, float yaw, float pitch) {
        // Deleting first, ignoring case, lets a new "Home" take the place of an existing "home"
        // instead of sitting beside it or clashing with the key.
        deleteWarp(name);
        // update also answers 0 for a failed statement, so both no row and an error return null
        // here, after the old warp was already deleted.
        if (update("INSERT INTO warps (name, world, x, y, z, yaw, pitch) VALUES (?, ?, ?, ?, ?, ?, ?)",
                name, world, x, y, z, yaw, pitch) == 0) return null;
        return new Warp(name, world, x, y, z, yaw, pitch);
    }

    public void deleteWarp(String name) {
        update("DELETE FROM warps WHERE LOWER(name) = LOWER(?)", name);
    }

    // ── Portale ─────────────────────────────────────────────────────────────

    public List<Portal> loadAllPortals() {
        return query("SELECT * FROM portals ORDER BY name", rs -> new Portal(rs.getString("name"), rs.getString("world"),
                rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"), rs.getInt("max_x"), rs.getInt("max_y"),
                rs.getInt("max_z"), rs.getString("target_world"), rs.getDouble("target_x"), rs.getDouble("target_y"),
                rs.getDouble("target_z"), rs.getFloat("target_yaw")));
    }

    /**
     * Replaces a portal of the same name, ignoring case.
     */
    public Portal savePortal(String name, String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                             String targetWorld, double tx, double ty, double tz, float tyaw) {
        // Same delete-then-insert as saveWarp, so the name lookup ignores case.
        deletePortal(name);
        if (update("INSERT INTO portals (name, world, min_x, min_y, min_z, max_x, max_y, max_z, target_world, target_x, "
                        + "target_y, target_z, target_yaw) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                name, world, minX, minY, minZ, maxX, maxY, maxZ, targetWorld, tx, ty, tz, tyaw) == 0) return null;
        return new Portal(name, world, minX, minY, minZ, maxX, maxY, maxZ, targetWorld, tx, ty, tz, tyaw);
    }

    public void deletePortal(String name) {
        update("DELETE FROM portals WHERE LOWER(name) = LOWER(?)", name);
    }

    // ── Kistenshops ─────────────────────────────────────────────────────────

    public List<ChestShop> loadAllShops() {
        // Shops have no name; they are told apart by their block and loaded in insert order. The
        // id is not kept in ChestShop.
        return query("SELECT * FROM shops ORDER BY id", rs -> new ChestShop(UUID.fromString(rs.getString("owner_uuid")),
                rs.getString("world"), rs.getInt("x"), rs.getInt("y"), rs.getInt("z"),
                rs.getString("item_type"), rs.getInt("item_amount"), rs.getDouble("price")));
    }

    public ChestShop saveShop(UUID owner, String world, int x, int y, int z, String itemType, int amount, double price) {
        // The generated id only signals success here: -1 means the insert failed.
        if (insert("INSERT INTO shops (owner_uuid, world, x, y, z, item_type, item_amount, price) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                owner.toString(), world, x, y, z, itemType, amount, price) < 0) return null;
        return new ChestShop(owner, world, x, y, z, itemType, amount, price);
    }

    public void deleteShop(String world, int x, int y, int z) {
        // The position is not a key, so this removes every shop row on that block.
        update("DELETE FROM shops WHERE world = ? AND x = ? AND y = ? AND z = ?", world, x, y, z);
    }

    // ── Post ────────────────────────────────────────────────────────────────

    /**
     * The send time is stored in seconds.
     */
    public void saveMail(UUID sender, UUID recipient, String message) {
        // The time is taken here rather than passed in, and every new mail starts unread.
        update("INSERT INTO mails (sender_uuid, recipient_uuid, message, sent_at, is_read) VALUES (?, ?, ?, ?, ?)",
                sender.toString(), recipient.toString(), message, System.currentTimeMillis() / 1000L, false);
    }

    /**
     * The recipient's mails, oldest first.
     */
    public List<Mail> loadMailsForPlayer(UUID uuid) {
        // Sorting by id after sent_at keeps mails from the same second in the order they were
        // inserted.
        return query("SELECT * FROM mails WHERE recipient_uuid = ? ORDER BY sent_at, id", rs -> new Mail(rs.getInt("id"),
                UUID.fromString(rs.getString("sender_uuid")), UUID.fromString(rs.getString("recipient_uuid")),
                rs.getString("message"), rs.getLong("sent_at"), rs.getBoolean("is_read")), uuid.toString());
    }

    public void markMailRead(int id) {
        update("UPDATE mails SET is_read = ? WHERE id = ?", true, id);
    }

    /**
     * One mailbox per player; a new one replaces the old.
     */
    public void saveMailbox(UUID uuid, String world, int x, int y, int z) {
        // REPLACE on the uuid key means saving a new position moves the player's only mailbox.
        update("REPLACE INTO mailboxes (uuid, world, x, y, z) VALUES (?, ?, ?, ?, ?)", uuid.toString(), world, x, y, z);
    }

    public void deleteMailbox(UUID uuid) {
        update("DELETE FROM mailboxes WHERE uuid = ?", uuid.toString());
    }

    public boolean isMailboxAt(String world, int x, int y, int z) {
        // Any mailbox row on that block counts, whoever owns it.
        return mailboxOwnerAt(world, x, y, z) != null;
    }

    /**
     * Answers the former owner, or null when there was no mailbox.
     */
    public UUID deleteMailboxByLocation(String world, int x, int y, int z) {
        // The position is not the table's key, so the owner is looked up first and the row is then
        // deleted by uuid.
        UUID owner = mailboxOwnerAt(world, x, y, z);
        if (owner != null) deleteMailbox(owner);
        return owner;
    }

    private UUID mailboxOwnerAt(String world, int x, int y, int z) {
        // Only the first matching row is used.
        return queryOne("SELECT uuid FROM mailboxes WHERE world = ? AND x = ? AND y = ? AND z = ?",
                rs -> UUID.fromString(rs.getString("uuid")), world, x, y, z);
    }

    public void savePostOffice(String name, String world, int x, int y, int z) {
        // Keyed by the exact name, so saving the same name again moves that post office.
        update("REPLACE INTO post_offices (name, world, x, y, z) VALUES (?, ?, ?, ?, ?)", name, world, x, y, z);
    }

    public boolean isPostOffice(String world, int x, int y, int z) {
        return queryOne("SELECT 1 FROM post_offices WHERE world = ? AND x = ? AND y = ? AND z = ?",
                rs -> true, world, x, y, z) != null;
    }

    // ── Hilfsmethoden ───────────────────────────────────────────────────────

    private interface Work<T> {
        /**
         * Lets the lambdas passed to execute call JDBC methods directly; their SQLException is
         * caught in execute.
         */
        T apply(PreparedStatement statement) throws SQLException;
    }

    private interface RowMapper<T> {
        /**
         * Turns the current row into one value and must not call next itself, because query steps
         * through the rows.
         */
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * Runs one statement with its values as parameters. A failure is logged and answers null.
     */
    private synchronized <T> T execute(String sql, Work<T> work, Object... params) {
        // Declared outside the try so that finally can give a pooled connection back even when
        // prepareStatement fails.
        Connection con = null;
        try {
            // With a pool each call borrows its own connection; in SQLite mode all calls share the
            // one connection, used by one thread at a time because the method is synchronized.
            con = dataSource != null ? dataSource.getConnection() : connection;
            // Only statements starting with INSERT ask for generated keys, which insert reads;
            // REPLACE, UPDATE, DELETE and SELECT do not.
            int keys = sql.startsWith("INSERT") ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS;
            try (PreparedStatement statement = con.prepareStatement(sql, keys)) {
                // JDBC parameters count from 1, so params[0] binds the first question mark, and
                // setObject leaves the SQL type to the driver.
                for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
                // The statement closes when this block ends, so work must read any ResultSet
                // completely before it returns.
                return work.apply(statement);
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; a RuntimeException from a mapper leaves the method
            // after finally has run.
            plugin.getLogger().log(Level.SEVERE, "Datenbankfehler bei: " + sql, e);
            return null;
        } finally {
            // Only pooled connections are closed, which hands them back to the pool; the SQLite
            // connection must stay open for the next call.
            if (dataSource != null && con != null) {
                try { con.close(); } catch (SQLException ignored) { }
            }
        }
    }

    private int update(String sql, Object... params) {
        Integer rows = execute(sql, PreparedStatement::executeUpdate, params);
        // The row count, with 0 also standing for a failed statement.
        return rows == null ? 0 : rows;
    }

    /**
     * Answers the generated id, or -1 when the insert failed.
     */
    private int insert(String sql, Object... params) {
        Integer id = execute(sql, statement -> {
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // Reads the first generated key; when the driver returns none, the result is -1
                // just as for a failure.
                return keys.next() ? keys.getInt(1) : -1;
            }
        }, params);
        return id == null ? -1 : id;
    }

    private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        // Collects every row through the mapper into a new list.
        List<T> rows = execute(sql, statement -> {
            List<T> list = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) list.add(mapper.map(rs));
            }
            return list;
        }, params);
        // A failed query yields a fresh empty list, so callers never receive null.
        return rows == null ? new ArrayList<>() : rows;
    }

    private <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
        List<T> rows = query(sql, mapper, params);
        // Returns the first row or null. The existence checks map a row to true so that a match is
        // never mistaken for no row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean nameTaken(String table, String name) {
        // The table name is placed into the SQL as text, and every caller passes a fixed table
        // name; only the name value is bound as a parameter.
        return queryOne("SELECT 1 FROM " + table + " WHERE LOWER(name) = LOWER(?)", rs -> true, name) != null;
    }

    private static Integer nullableInt(ResultSet rs, String column) throws SQLException {
        // getInt answers 0 for SQL NULL, and wasNull, checked right after the read, separates that
        // from a stored 0: NULL gives null, 0 gives 0.
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    private static Long nullableLong(ResultSet rs, String column) throws SQLException {
        // Same NULL check as nullableInt, for BIGINT columns such as jail_until and locked_until.
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }
}
