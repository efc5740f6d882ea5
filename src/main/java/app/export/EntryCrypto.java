package app.export;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.credentials.Credential;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class EntryCrypto {
    private static final String TAG = EntryCrypto.class.getSimpleName();

    private static String decodeBase64(String s)
    {
        try
        {
            return new String(Base64.decode(s, Base64.NO_WRAP));
        }
        catch (Exception e)
        {
            Log.e(TAG, "error decoding from base64", e);
            throw e;
        }
    }

    /** Decode an entry, choosing the method by its version prefix.
     */
    public static Credential decodeEntry(final Context context, final String encodedEntry) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Here we determine which type of entry obfuscation was used
        // for compatibility with all data

        // Version 2, AES encryption key is main password
        if (encodedEntry.startsWith("2|"))
            return decryptVersion2Entry(encodedEntry.substring(2, encodedEntry.length()), context);

        // Version 1, AES encryption with password-suffix
        if (encodedEntry.startsWith("1|"))
            return decryptVersion1Entry(encodedEntry.substring(2, encodedEntry.length()), context);

        // Version 0, AES encryption with password-suffix, without the extra Base64 layer
        if (encodedEntry.startsWith("0|")) return decryptVersion0Entry(encodedEntry.substring(2, encodedEntry.length()), context);

        // If none of the above cases suit, the entry has no version prefix
        return decryptPlainEntry(encodedEntry, context);
    }

    private static String decryptAes(final String key, final String encodedMessage) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Key secretKeySpec = deriveAesKey(key);
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, secretKeySpec);
        byte[] decodedValue = Base64.decode(encodedMessage, Base64.NO_WRAP);
        byte[] decryptedVal = c.doFinal(decodedValue);
        return new String(decryptedVal);
    }

    // Entries without a version prefix, AES encrypted with the main password
    private static Credential decryptPlainEntry(final String message, final Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final String msg = decryptAes(SessionManager.getKey(context), message);

        // It was an entry with credentials
        if (msg.contains("|")) {
            // From the decoded message, grab the site, username, and password fields
            final int firstPipe = msg.indexOf("|", 0);
            final int secondPipe = msg.indexOf("|", firstPipe + 1);
            final int msgLength = msg.length();

            // Build a Credential from the three sections of the encoded texts
            return new Credential(
                    msg.substring(0, firstPipe),
                    msg.substring(firstPipe + 1, secondPipe),
                    msg.substring(secondPipe + 1, msgLength),
                    "");
        }

        return new Credential("", "", msg, "");
    }

    private static Credential decryptVersion1Entry(final String encodedEntry, final Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String msg = decodeBase64(encodedEntry);
        msg = decryptAes(SessionManager.getKeyWithSuffix(context), msg);

        // From the decoded message, grab the site, username, and password fields
        final int firstPipe = msg.indexOf("|", 0);
        final int secondPipe = msg.indexOf("|", firstPipe + 1);
        final int msgLength = msg.length();

        // Build a Credential from the three sections of the encoded texts
        return new Credential(
                msg.substring(0, firstPipe),
                msg.substring(firstPipe + 1, secondPipe),
                msg.substring(secondPipe + 1, msgLength),
                "");
    }

    /** AES encryption with the main password
     */
    private static Credential decryptVersion2Entry(final String encodedEntry, final Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String msg = decodeBase64(encodedEntry);
        msg = decryptAes(SessionManager.getKey(context), msg);

        // From the decoded message, grab the site, username, password and notes fields
        String notes;
        int firstDelim = msg.indexOf("|", 0);
        int secondDelim = msg.indexOf("|", firstDelim + 1);
        int thirdDelim = msg.indexOf("|", secondDelim + 1);

        // If we have another delimiter, it means the last field is notes
        if (thirdDelim != -1) {
            final int msgLength = msg.length();
            notes = msg.substring(thirdDelim + 1, msgLength);
        }
        else {
            thirdDelim = msg.length();
            notes = null;
        }

        // Build a Credential from the sections of the encoded texts
        return new Credential(
                msg.substring(0, firstDelim),
                msg.substring(firstDelim + 1, secondDelim),
                msg.substring(secondDelim + 1, thirdDelim),
                notes);
    }

    // Entries written for NFC tags: AES encrypted with the suffixed key, without an extra Base64 layer
    private static Credential decryptVersion0Entry(final String encodedEntry, final Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final String msg = decryptAes(SessionManager.getKeyWithSuffix(context), encodedEntry);

        // From the decoded message, grab the site, username, and password fields
        final int firstPipe = msg.indexOf("|", 0);
        final int secondPipe = msg.indexOf("|", firstPipe + 1);
        final int msgLength = msg.length();

        // Build a Credential from the three sections of the encoded texts
        return new Credential(
                msg.substring(0, firstPipe),
                msg.substring(firstPipe + 1, secondPipe),
                msg.substring(secondPipe + 1, msgLength),
                "");
    }

    private static String encodeBase64(final String message) {
        try {
            return Base64.encodeToString(message.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "error encoding to base64", e);
        }

        return null;
    }

    /** Encode a credential using AES and the main password
     */
    public static String encodeEntry(final Credential credential, final boolean includeNotes, final Context ctx) {
        final String delim = "|";

        // Version 2 prefix: AES encrypted with the main password, then Base64 encoded again
        final String prefix = "2|";
        final String site = credential.getSite();
        final String username = credential.getUsername();
        final String password = credential.getPassword();
        final String notes = credential.getNotes();

        // Join the credential's fields with pipes between them
        final StringBuilder sb = new StringBuilder();
        sb.append(site);
        sb.append(delim);
        sb.append(username);
        sb.append(delim);
        sb.append(password);
        if (includeNotes && notes != null) {
            sb.append(delim);
            sb.append(notes);
        }

        // AES encode the credential using the main password the user chose as key
        final String original = sb.toString();
        final String key = SessionManager.getKey(ctx);
        final String aesEncoded = encryptAes(key, original);

        // Base64 encode and prefix with version
        return prefix + encodeBase64(aesEncoded);
    }

    // AES-encrypt a string for use within the application
    private static String encryptAes(final String key, final String message) {
        try {
            final Key aesKey = deriveAesKey(key);

            // Get the Cipher instance for AES
            final Cipher aesCipher = Cipher.getInstance("AES");

            // Use AES with the AES key
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);

            // Encode the string into bytes using UTF-8
            byte[] utf8 = message.getBytes("UTF-8");

            // Encrypt the Data
            byte[] enc = aesCipher.doFinal(utf8);

            // encode to base-64
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Encodes a credential without notes for NFC tags, using the suffixed key
     */
    public static String encodeEntryForNfc(final Credential credential, final Context ctx) {
        final String site = credential.getSite();
        final String username = credential.getUsername();
        final String password = credential.getPassword();

        // Version 0 prefix: AES encrypted with the suffixed key, no extra Base64 layer
        final String prefix0 = "0|";

        // Join the credential's fields with pipes between them
        final StringBuilder sb = new StringBuilder();
        sb.append(site);
        sb.append("|");
        sb.append(username);
        sb.append("|");
        sb.append(password);

        // AES encode the credential using the suffixed key
        return prefix0 + encryptAes(SessionManager.getKeyWithSuffix(ctx), sb.toString());
    }

    /** Derive a 128-bit AES key from an original string.
     */
    private static Key deriveAesKey(final String original) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Key aesKey;

        // Derive from the user-provided keyword an SHA-1 hash, from which we'll generate an AES key
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] key = sha.digest(original.getBytes("UTF-8"));

        // Resize the bytes down to 128 bits
        byte[] aesKeyBytes = new byte[16];
        System.arraycopy(key, 0, aesKeyBytes, 0, 16);

        // Create an AES key from the bytes
        aesKey = new SecretKeySpec(aesKeyBytes, "AES");

        return aesKey;
    }

    public static String md5Hex(String message) {
        try {
            byte[] b = message.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(b);

            BigInteger bigInt = new BigInteger(1, digest.digest());

            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
