/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, deriving both the 24-byte
 * key and the 16-byte IV from a SHA-384 digest of a passphrase. The constructor first rejects
 * runtimes whose AES key-length limit is 128 bits or less. It then calls generateKey to fill the
 * key and vector fields, and initializes one encrypting and one decrypting Cipher from them.
 * encrypt turns text into UTF-16LE bytes, encrypts them and Base64-encodes the result; decrypt
 * reverses those steps, re-initializing its cipher each time. Every failure surfaces as
 * EncryptDecryptException.
 */
package com.quaronia.apc.encrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptDecrypt {
    
    /**
     * Kept for the instance's lifetime; encrypt reuses it because doFinal returns it to its
     * initialized state.
     */
    private Cipher ecipher;
    private Cipher dcipher;
    /**
     * 24 bytes make a 192-bit AES key, which is why the constructor demands a key-length limit
     * above 128.
     */
    private byte[] key = new byte[24];
    /**
     * 16 bytes, matching the AES block size that CBC requires for the IV.
     */
    private byte[] vector = new byte[16];
    
    /**
     * Uses a fixed passphrase, so every instance derives the same key and IV and can decrypt
     * another instance's output.
     */
    public EncryptDecrypt() throws EncryptDecryptException {
        this("PASSPHRASE_PLACEHOLDER", "AES");
    }
    
    private EncryptDecrypt(String passPhrase, String algorithm) throws EncryptDecryptException {
        try {
            // check if needed to install unlimited policy
            int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
            // A limit of 128 bits cannot accept the 192-bit key used below, so construction fails
            // early with install guidance chosen by the java.version prefix.
            if (maxKeyLen <= 128) {
                String version = System.getProperty("java.version");
                String message = "";
                if (version.startsWith("1.6")) {
                    message = "El límite de la llave de encriptación por defecto no es válido. \n" +
                            "Para solucionar este error debe descargar el archivo zip de la siguiente dirección:\n" +
                            " http://www.oracle.com/technetwork/java/javase/downloads/jce-6-download-429243.html \n" +
                            " Una vez descargado el archivo debe seguir las siguientes instrucciones:\n" +
                            "\t 1. Descomprimir el archivo Zip descargado\n" +
                            "\t 2. Copiar los archivos local_policy.jar y US_export_policy.jar\n" +
                            "\t 3. Pegar los archivos en la ruta C:\\Program Files\\Java\\jdk1.6.*\\jre\\lib\\security\n" +
                            "\t 4. Volver a ejecutar la aplicación.";
                    throw new EncryptDecryptException(message);
                } else if (version.startsWith("1.7")) {
                    message = "El límite de la llave de encriptación por defecto no es válido. \n" +
                            "Para solucionar este error debe descargar el archivo zip de la siguiente dirección:\n" +
                            " http://www.oracle.com/technetwork/java/javase/downloads/jce-7-download-432124.html \n" +
                            " Una vez descargado el archivo debe seguir las siguientes instrucciones:\n" +
                            "\t 1. Descomprimir el archivo Zip descargado\n" +
                            "\t 2. Copiar los archivos local_policy.jar y US_export_policy.jar\n" +
                            "\t 3. Pegar los archivos en la ruta C:\\Program Files\\Java\\jdk1.7.*\\jre\\lib\\security\n" +
                            "\t 4. Volver a ejecutar la aplicación.";
                    throw new EncryptDecryptException(message);
                }  else if (version.startsWith("1.8")) {
                    message = "El límite de la llave de encriptación por defecto no es válido. \n" +
                            "Para solucionar este error debe descargar el archivo zip de la siguiente dirección:\n" +
                            " http://www.oracle.com/technetwork/java/javase/downloads/jce8-download-2133166.html \n" +
                            " Una vez descargado el archivo debe seguir las siguientes instrucciones:\n" +
                            "\t 1. Descomprimir el archivo Zip descargado\n" +
                            "\t 2. Copiar los archivos local_policy.jar y US_export_policy.jar\n" +
                            "\t 3. Pegar los archivos en la ruta C:\\Program Files\\Java\\jdk1.8.*\\jre\\lib\\security\n" +
                            "\t 4. Volver a ejecutar la aplicación.";
                    throw new EncryptDecryptException(message);
                } else {
                    message = "El límite de la llave de encriptación por defecto no es válido en la versión de java (" +
                            version + ") \n" +
                            "que esta utilizando. \n" +
                            "Comuniquese con el equipo de APC para dar solución a este problema.";
                    throw new EncryptDecryptException(message);
                }
            }
            // Defino 24 bytes para generar una cadena en base a la contraseña
            // dada como parametros.
            generateKey(passPhrase);
            SecretKey skeySpec = new SecretKeySpec(key, algorithm);
            IvParameterSpec iv = new IvParameterSpec(vector);
            // Both ciphers share one key and IV, so decrypt accepts exactly what encrypt produced.
            ecipher = Cipher.getInstance(algorithm+"/CBC/PKCS5Padding");
            ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            dcipher = Cipher.getInstance(algorithm+"/CBC/PKCS5Padding");
            dcipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        }
        catch (Exception exc) {
            // The key-limit exceptions thrown above are also caught here and rethrown with only
            // their message kept.
            throw new EncryptDecryptException(exc.getMessage());
        }
    }
    
    /**
     * Example: "ab" becomes 4 UTF-16LE bytes, PKCS5 pads them to one 16-byte block, and Base64
     * turns that block into 24 characters. A null message throws NullPointerException, which is
     * wrapped like any other failure.
     */
    public String encrypt(String message) throws EncryptDecryptException {
        try {
            // Encode the string into bytes using utf-16le (UCS Transformation Format)
            byte[] encrypted = ecipher.doFinal(message.getBytes("UTF-16LE"));
            // Encode bytes to base64 to get a string
            return new Base64().encodeToString(encrypted);
        }
        catch (Exception exc) {
            throw new EncryptDecryptException("EncryptDecrypt.encrypt: " + exc.toString());
        }
    }
    
    public String decrypt(String encrypt) throws EncryptDecryptException {
        try {
            // Input that is not whole-block ciphertext, or that was made with another key, fails
            // in doFinal with a block-size or padding error that is wrapped below.
            byte[] dec = new Base64().decode(encrypt);
            // A doFinal that threw leaves dcipher mid-message: start each decrypt afresh
            dcipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(vector));
            byte[] decrypt = dcipher.doFinal(dec);
            // Must use the same UTF-16LE charset as encrypt, or the text comes back garbled.
            return new String(decrypt, "UTF-16LE");
            
        }
        catch (Exception exc) {
            throw new EncryptDecryptException("EncryptDecrypt.decrypt: " + exc.toString());
        }
    }
    
    private void generateKey(String password) throws EncryptDecryptException {
        try {
            // Generate a 48 bytes use SHA-384
            byte[] keySha = MessageDigest.getInstance("SHA-384").digest(password.getBytes("UTF-8"));
            // Copies digest bytes 0–23 into the key and bytes 24–39 into the vector; the SHA-384
            // digest has 48 bytes, so the loop stays in bounds.
            for (int i=0; i<40; i++) {
                if (i < 24) {
                    key[i] = keySha[i];
                }
                else {
                    vector[i-24] = keySha[i];
                }
            }
        }
        catch (Exception exc) {
            throw new EncryptDecryptException("EncryptDecrypt.encrypt: " + exc.toString());
        }
    }
}
