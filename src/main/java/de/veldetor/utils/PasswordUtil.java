package de.veldetor.utils;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.security.SecureRandom;

/**
 * Passwords are stored only as bcrypt hashes; the cost factor is part of each hash.
 */
public final class PasswordUtil {
    private static final int COST = 10;
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {}

    public static String hash(String password) {
        return BCrypt.withDefaults().hashToString(COST, password.toCharArray());
    }

    public static boolean verify(String password, String hash) {
        return BCrypt.verifyer().verify(password.toCharArray(), hash).verified;
    }

    /**
     * At least minLength characters, printable ones only (letters like ä too) and no white space.
     */
    public static boolean isValidPassword(String password, int minLength) {
        return password.length() >= minLength && password.codePoints().allMatch(c -> switch (Character.getType(c)) {
            case Character.CONTROL, Character.FORMAT, Character.PRIVATE_USE, Character.SURROGATE, Character.UNASSIGNED,
                    Character.SPACE_SEPARATOR, Character.LINE_SEPARATOR, Character.PARAGRAPH_SEPARATOR -> false;
            default -> true;
        });
    }

    public static String generateResetToken(int length) {
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        return token.toString();
    }
}
