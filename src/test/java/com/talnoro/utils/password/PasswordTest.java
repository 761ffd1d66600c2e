/*
 * Tests Password round-trips and input handling. Setting plain text yields an encrypted form whose
 * prefix names the algorithm, isEncrypted tells that form apart from plain text, and constructing
 * from the encrypted text gives the original back. Malformed input fails in one of two ways: an
 * unknown or missing algorithm prefix throws UnknownAlgorithmException, and a known prefix with a
 * bad body throws InvalidPasswordException.
 */
package com.talnoro.utils.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Obscured passwords.
 */
class PasswordTest
{
    @Test
    void encryptsAndDecryptsBack() throws Throwable
    {
        Password password = new Password();
        password.setPassword("s3cret pass");
        String encrypted = password.getEncryptedPassword();
        // The encrypted text starts with the algorithm prefix "#com.talnoro.1!".
        assertTrue(encrypted.startsWith("#com.talnoro.1!"), encrypted);
        assertTrue(Password.isEncrypted(encrypted));
        assertFalse(Password.isEncrypted("s3cret pass"));
        assertEquals("s3cret pass", new Password(encrypted).getPassword());
    }

    @Test
    void rejectsUnknownAlgorithmsAndMalformedPasswords()
    {
        // An unknown algorithm name, or text without the # prefix, gives
        // UnknownAlgorithmException.
        assertThrows(UnknownAlgorithmException.class, () -> new Password().getEncryptedPassword("other"));
        assertThrows(UnknownAlgorithmException.class, () -> new Password("#other!00000041"));
        assertThrows(UnknownAlgorithmException.class, () -> new Password("plain"));
        // With the known prefix, a malformed body gives InvalidPasswordException instead.
        assertThrows(InvalidPasswordException.class, () -> new Password("#com.talnoro.1!00"));
        assertThrows(InvalidPasswordException.class, () -> new Password("#com.talnoro.1!000041A"));
    }
}
