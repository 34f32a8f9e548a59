package com.quaronia.apc.encrypt;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Security;

import org.junit.jupiter.api.Test;

// The JDK reads crypto.policy once, at its first use of crypto: this class needs a JVM of its own,
// which Surefire gives each test class (reuseForks false in pom.xml).
public class EncryptDecryptPolicyTest {
    
    @Test
    public void refusesToRunUnderALimitedPolicy() {
        Security.setProperty("crypto.policy", "limited");
        EncryptDecryptException exc = assertThrows(EncryptDecryptException.class, () -> new EncryptDecrypt());
        assertTrue(exc.getMessage().contains("(" + System.getProperty("java.version") + ")"), exc.getMessage());
    }
}
