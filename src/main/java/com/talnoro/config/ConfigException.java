package com.talnoro.config;

import com.talnoro.utils.GHException;

/**
 * Thrown when a configuration tree cannot be written or read.
 */
public class ConfigException extends GHException
{
    /**
     * Create a new exception.
     * @param message The message describing the failure.
     */
    public ConfigException(String message)
    {
        super(message);
    }
}
