package com.talnoro.utils.password;

import java.util.HashMap;

/**
 * This class represents a password and its storage in repository xml file. 
 * It is used to manage (transparent) obscuring of passwords in the xml by
 * using simple block-cipher algorithms to stop the password showing up in 
 * plain text when the xml file is exported.<br>
 * It should be noted that this is not a secure encryption mechanism and 
 * purpose-built hacker tools (as opposed to generic strings commands) will 
 * be able to extract the password without too much trouble.
 */
public class Password
{
    /**
     * Map between algorithm ids and encryption/decrytion algorithms. 
     */
    private static HashMap s_algorithms = new HashMap();
    
    /**
     * Marks the start of the id of the algorithm used to encode the
     * password.
     */
    private static final String ALG_ID_START = "#";
    
    /**
     * Marks the end of the algorithm id. The encoded password follows it.
     */
    private static final String ALG_ID_END = "!";
    
    /**
     * The algorithm used by this password (when none is specified).
     */
    private static String s_defaultAlgorithm = null;
    
    static {
        // Add the default algorithm
        addAlgorithm (new DefaultEncryptAlgorithm());
    }
    
    /**
     * Add an algorithm to the list supported by this class. If 
     * no default algorithm has been set this becomes the default.
     * @param alg The algorithm to add.
     */
    public static void addAlgorithm (EncryptAlgorithm alg)
    {
        if (s_defaultAlgorithm == null)
        {
            s_defaultAlgorithm = alg.getId();
        }
        s_algorithms.put(alg.getId(), alg);
    }
    
    /**
     * Check if a string appears to have been encrypted.
     * @param password The string to check
     * @return Whether this appears to be an encrypted password
     */
    public static boolean isEncrypted (String password)
    {
        if (password.startsWith (ALG_ID_START) && 
                password.indexOf (ALG_ID_END) != -1)
        {
            return true;
        }
        return false;
    }
    
    /** 
     * The password for this object
     */
    private String m_password;
    
    /**
     * Construct a new Password object with an empty password.
     */
    public Password ()
    {
        m_password = "";
    }
    
    /**
     * Construct a new Password object.
     * @param encryptedPassword The password in its encrypted form. This 
     * must have been encoded using one of the registered encoding algorithms.
     */
    public Password (String encryptedPassword) throws UnknownAlgorithmException,
        InvalidPasswordException
    {
        m_password = X_decryptPassword(encryptedPassword);
    }
    
    /**
     * Get the plain text password for this object.
     * @return The password as a plain text string.
     */
    public String getPassword ()
    {
        return m_password;
    }

    /**
     * Set the plain text password for this object. 
     * @param password:  The password as a plain text string.
     */
    public void setPassword (String password)
    {
        m_password = password;
    }
    
    /**
     * Get the encrypted form of this password. The encrypted form is derived
     * using the default algorithm for this class (i.e. the first algorithm 
     * added, which is the one initially added to the class).
     * @return The password as an encrypted string. This will contain the 
     * id of the encryption algorithm used to render it non-plaintext.
     */
    public String getEncryptedPassword()
        throws UnknownAlgorithmException
    {
        return getEncryptedPassword (s_defaultAlgorithm);
    }
    
    /**
     * Get the encrypted form of this password using a particular algorithm.
     * @param algorithm An id that identifies an algorithm that has been 
     * previously registered.
     * @return The password as an encrypted string. This will contain the 
     * id of the encryption algorithm used to render it non-plaintext.
     */
    public String getEncryptedPassword(String algorithm)
        throws UnknownAlgorithmException
    {
        EncryptAlgorithm encAlg = 
            (EncryptAlgorithm)s_algorithms.get(algorithm);
        if (encAlg == null)
        {
            throw new UnknownAlgorithmException(
                "Algorithm " + algorithm + " is not registered");
        }
        return ALG_ID_START + encAlg.getId() + ALG_ID_END +
            encAlg.encrypt(m_password);
    }
    
    /**
     * Decrypt the passed password using the algorithm whose id is contained
     * within the String, getting it back to plain text.
     * This expects the password in the same format that is returned by 
     * getEncryptedPassword().
     * @param password A string that has been encrypted using one of the 
     * encryption algorithms that is registered for this class.
     * @return The password in plain text. 
     * @throws UnknownAlgorithmException Thrown if the password does not
     * contain an algorithm id or the algorithm that encrypted the password
     * is not known to this class.
     * @throws InvalidPasswordException Thrown if the password is recognised 
     * as being encoded but the format of the password is invalid. 
     */
    private String X_decryptPassword(String password)
        throws UnknownAlgorithmException, InvalidPasswordException
    {
        if (password.startsWith(ALG_ID_START) && 
            password.indexOf(ALG_ID_END) >= 0)
        {
            String alg = password.substring(1, password.indexOf(ALG_ID_END));
            EncryptAlgorithm encAlg = 
                (EncryptAlgorithm)s_algorithms.get(alg);
            if (encAlg == null)
            {
                throw new UnknownAlgorithmException(
                    "Algorithm " + alg + " is not registered");
            }
            return encAlg.decrypt (password.substring(
                password.indexOf(ALG_ID_END) + 1, password.length()));
        }
        else
        {
            throw new UnknownAlgorithmException(
                "Could not determine algorithm used to encode password");
        }
    }
}
