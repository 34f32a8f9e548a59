import com.quaronia.apc.encrypt.EncryptDecrypt;
import com.quaronia.apc.encrypt.EncryptDecryptException;

// Encrypts, or decrypts, each text given after the mode and prints the results, one a line.
public class Example {
    
    public static void main(String[] args) throws EncryptDecryptException {
        EncryptDecrypt crypto = new EncryptDecrypt();
        for (int i = 1; i < args.length; i++) {
            System.out.println(args[0].equals("encrypt") ? crypto.encrypt(args[i]) : crypto.decrypt(args[i]));
        }
    }
}
