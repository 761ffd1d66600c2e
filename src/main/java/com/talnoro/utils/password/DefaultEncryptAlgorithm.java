package com.talnoro.utils.password;

import com.talnoro.utils.GeneralUtils;

/**
 * Default algorithm to encrypt passwords. This uses a modified block-cipher
 * to obscure passwords so they do not show up (using a strings command) in 
 * exported test input files. It is NOT considered secure enough to use to 
 * protect passwords from hackers. The only goal of the algorithm is to stop
 * passwords appearing in plain text in the exported test input files. The 
 * method used is:
 * <ol>
 * <li>A seed between 0 and 65535 is chosen at random.<li>
 * <li>The characters in the password are XOR'ed with the character array
 * enc. The seed value is incremented by 1 each time and the 
 * new value (moduloed by the array length) is used to select the array index.
 * The seed is initially set to the random value chosen.</li>
 * <li>The first 4 hex digits of the encrypted password are the hex 
 * representation of the seed used (padded with 0's if necessary).</li>
 * <li>Each character in the obscured password is converted to two bytes (the 
 * first containing the high-order bits).
 * </ol>
 */
public class DefaultEncryptAlgorithm implements EncryptAlgorithm
{
    char enc[] = {
            '\u0000', '\u0000', '\u0000', '\u0000',
            '\u0000', '\u0000', '\u0000', '\u0000',
            '\u0000', '\u0000', '\u0000', '\u0000',
            '\u0000'
    };
    
    
    /**
     * Get the unique identifier for this algorithm. 
     * @return A string that represents the chosen algorithm. This cannot 
     * contain '!'.
     */
    public String getId ()
    {
        return "com.talnoro.1";
    }
    
    /**
     * Encrypt a plain text password using this algorithm.
     * @param password A plain text password.
     * @return The encrypted password as a printable ASCII string.
     */
    public String encrypt (String password)
    {  
        // First, xor the characters of the password
        char pwdChars[] = new char[password.length()];
        password.getChars(0, password.length(), pwdChars, 0);
        char seed = (char)(Math.random() * 0xFFFF);
        int index = seed;
        for (int i = 0; i < pwdChars.length; ++i)
        {
            pwdChars[i] = (char)(pwdChars[i] ^ enc[index % enc.length]);
            ++index;
        }
        String out = Integer.toHexString(seed);
        out = "0000".substring(0, 4 - out.length()) + out;
        
        byte bytes[] = new byte[pwdChars.length * 2];
        for (int i = 0; i < bytes.length; i+=2)
        {
            bytes[i] = (byte)((pwdChars[i/2] & 0xFF00) >> 8);
            bytes[i + 1] = (byte)(pwdChars[i/2] & 0x00FF);
        }
        out += GeneralUtils.toHex(bytes);
        return out;
    }
    
    /**
     * Decrypt an encrypted password.
     * @param password An encrypted password.
     * @return The passwords plain text equivalent.
     * @throws InvalidPasswordException The password is too short or has an
     * odd number of characters.
     */
    public String decrypt (String password) throws InvalidPasswordException
    {
        // Check the password is long enough and can be decoded
        if (password.length() < 4 || password.length() % 2 != 0)
        {
                throw new InvalidPasswordException ("Not enough characters in password");
        }
        int index = (char)Integer.parseInt(password.substring(0, 4), 16);
        byte bytes[] = GeneralUtils.fromHex(password.substring(4, password.length()));
        char pwdChars [] = new char[bytes.length / 2];
        for (int i = 0; i < pwdChars.length; ++i)
        {
            pwdChars[i] = (char)((X_byteToInt(bytes[i * 2]) << 8)
                            | X_byteToInt(bytes[i*2 + 1]));
        }
        
        for (int i = 0; i < pwdChars.length; ++i)
        {
            pwdChars[i] ^= enc[index % enc.length];
            ++index;
        }
        return new String(pwdChars);
    }
    
    /**
     * Convert a byte to an int
     * @param b The byte to convert to an int
     * @return The unsigned int value of b.
     */
    private int X_byteToInt (byte b)
    {
        return b < 0 ? 256 + b : b;
    }
}
