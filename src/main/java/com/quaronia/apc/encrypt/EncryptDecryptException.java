/*
 * Checked exception carrying only a message, thrown by EncryptDecrypt for every failure.
 */
package com.quaronia.apc.encrypt;

public class EncryptDecryptException extends Exception {
    public EncryptDecryptException(String message) {
        super(message);
    }
}
