package com.talnoro.utils.password;

/**
 * Interface that all encryption algorithms must implement if they are to 
 * be used to store password information.
 */
public interface EncryptAlgorithm
{
    /**
     * Get the unique identifier for this algorithm.
     * @return A string that represents the chosen algorithm. This cannot 
     * contain '!'.
     */
    public String getId ();
    
    /**
     * Encrypt a plain text password using this algorithm.
     * @param password A plain text password.
     * @return The encrypted password as a printable ASCII string.
     */
    public String encrypt (String password);
    
    /**
     * Decrypt an encrypted password.
     * @param password An encrypted password.
     * @return The plain text password.
     * @throws InvalidPasswordException There is a problem with the password.
     */
    public String decrypt (String password) throws InvalidPasswordException;
}
