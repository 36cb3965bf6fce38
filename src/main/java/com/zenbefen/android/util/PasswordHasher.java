/*
 * Produces a fixed-length text digest from a password and a login in two SHA-256 rounds; the
 * second round runs over the password bytes followed by the first digest.
 */
package com.zenbefen.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hashes a password before it is sent to the server, so the plain password never leaves the phone.
 * The salt is the SHA-256 of the lower-cased login, so the same password gives a different hash
 * for every account.
 */
public final class PasswordHasher {

    private static final String ALGORITHM = "SHA-256";

    private PasswordHasher() {
    }

    /**
     * Base64 (no wrap) of SHA-256(password bytes + SHA-256(lower-cased salt)).
     */
    public static String hash(String password, String salt) {
        try {
            MessageDigest saltDigest = MessageDigest.getInstance(ALGORITHM);
            // Null counts as empty. Locale.ENGLISH keeps lower-casing the same whatever the device
            // locale, so "USER" and "user" give the same salt.
            byte[] saltHash = saltDigest.digest(
                    (salt == null ? "" : salt.toLowerCase(Locale.ENGLISH)).getBytes(StandardCharsets.UTF_8));

            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            // digest(saltHash) appends the salt digest after the password bytes and finishes the
            // hash. The 32-byte result encodes to 44 Base64 characters with no line break.
            byte[] result = digest.digest(saltHash);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide SHA-256
            throw new IllegalStateException(e);
        }
    }

}
