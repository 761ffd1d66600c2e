package com.talnoro.config;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a list of configs in order.
 */
public class XMLConfigIterator implements Iterator<Config>
{
    private final List<Config> m_configs;
    private int m_index = 0;

    /**
     * Create an iterator over the given configs.
     * @param configs The configs to walk, in order.
     */
    public XMLConfigIterator(List<Config> configs)
    {
        m_configs = configs;
    }

    /**
     * @see Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        return m_index < m_configs.size();
    }

    /**
     * @see Iterator#next()
     */
    @Override
    public Config next()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        return m_configs.get(m_index++);
    }
}
