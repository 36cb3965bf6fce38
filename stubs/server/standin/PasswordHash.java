/*
 * Part of the server stand-in: the hash the app sends for a password
 * (Base64 of SHA-256(password + SHA-256(lower-cased login))), as a server would check it.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

final class PasswordHash {

    private PasswordHash() {
    }

    static String hash(String password, String login) {
        try {
            byte[] salt = MessageDigest.getInstance("SHA-256")
                    .digest(login.toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(salt));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
