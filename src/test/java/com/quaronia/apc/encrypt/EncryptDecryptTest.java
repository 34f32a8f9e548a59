/*
 * Checks EncryptDecrypt against a fixed ciphertext, by round trips and with bad input, each test
 * building its own instance. The known answer also appears in the failure test, so a change of
 * cipher or key derivation must update both strings.
 */
package com.quaronia.apc.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class EncryptDecryptTest {
    
    @Test
    public void encryptGivesTheKnownAnswer() throws EncryptDecryptException {
        // Computed with openssl: AES-192-CBC, key and IV from the SHA-384 of the passphrase
        assertEquals("uvhWuiTVBeb3BwoRqyFiMzR9SwHH202q5hhmALxo4C0=", new EncryptDecrypt().encrypt("hola mundo"));
    }
    
    @Test
    public void decryptGivesTheTextBack() throws EncryptDecryptException {
        EncryptDecrypt crypto = new EncryptDecrypt();
        // Covers plain ASCII, non-ASCII letters, and the empty string, which must still come back
        // empty.
        for (String text : new String[] {"hola mundo", "año, acción", ""}) {
            assertEquals(text, crypto.decrypt(crypto.encrypt(text)));
        }
    }
    
    @Test
    public void failuresComeAsEncryptDecryptException() throws EncryptDecryptException {
        EncryptDecrypt crypto = new EncryptDecrypt();
        // Any failure in decrypt must surface with the method name as its message prefix.
        EncryptDecryptException exc = assertThrows(EncryptDecryptException.class, () -> crypto.decrypt("abc"));
        assertTrue(exc.getMessage().startsWith("EncryptDecrypt.decrypt:"), exc.getMessage());
        // A whole block that is no ciphertext fails its padding, and the next decrypt still gives the text
        assertThrows(EncryptDecryptException.class, () -> crypto.decrypt("AAAAAAAAAAAAAAAAAAAAAA=="));
        assertEquals("hola mundo", crypto.decrypt("uvhWuiTVBeb3BwoRqyFiMzR9SwHH202q5hhmALxo4C0="));
        // A null plaintext must fail as EncryptDecryptException, not another exception type.
        exc = assertThrows(EncryptDecryptException.class, () -> crypto.encrypt(null));
        assertTrue(exc.getMessage().startsWith("EncryptDecrypt.encrypt:"), exc.getMessage());
    }
}
