/*
 * decrypt ignores both of its arguments and always throws GeneralSecurityException, so every
 * caller takes its failure path.
 */
package com.sytanor.radio.hotmixradio.media;

import java.security.GeneralSecurityException;

/**
 * Decodes the credentials stored encrypted in the resources. This build holds no decoder for
 * them: every call refuses, so the callers go on without the credentials.
 */
public class Crypto {
    public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
        throw new GeneralSecurityException("credentials cannot be decoded in this build");
    }
}
