package com.prisavia;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase signatures locally against the RSA public key held in this class.
 */
class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the signature for the data, signed with the private key
     * @return true if the data is correctly signed.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // Any empty input, including the key constant, fails without touching the crypto APIs.
        if ((TextUtils.isEmpty(signedData)) || (TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY))
                || (TextUtils.isEmpty(signature))) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;
        try {
            // A key that does not parse as X.509 makes verification return false rather than
            // throw.
            key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
        } catch (IOException e) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
            return false;
        }
        return verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if key specification is invalid
     */
    private static PublicKey generatePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            // Only NoSuchAlgorithmException and InvalidKeySpecException are caught here. An
            // IllegalArgumentException from malformed base64 therefore propagates out of
            // verifyPurchase.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            // A signature string that is not valid base64 returns false instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android. These bytes
            // must match exactly the bytes that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "SHA1withRSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        // Invalid key and signature errors fall through to false. Only a missing algorithm is
        // rethrown.
        return false;
    }
}
