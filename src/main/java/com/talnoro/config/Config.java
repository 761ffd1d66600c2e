package com.talnoro.config;

import com.talnoro.utils.GHException;

import java.util.Iterator;

/**
 * A node of a configuration tree: a name, a text value, named string parameters and child nodes.
 * Parameter names may be paths such as "a/b/c", naming parameter c of child b of child a.
 */
public abstract class Config
{
    private String m_name;
    private String m_textValue;

    /**
     * Create a config with no name.
     */
    public Config()
    {
    }

    /**
     * Create a config with the given name.
     * @param name The name of the node.
     */
    public Config(String name)
    {
        m_name = name;
    }

    /**
     * @return The name of this node.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @param name The new name of this node.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * @return The text value of this node, or null when it has none.
     */
    public String getTextValue()
    {
        return m_textValue;
    }

    /**
     * @param textValue The new text value of this node.
     */
    public void setTextValue(String textValue)
    {
        m_textValue = textValue;
    }

    /**
     * @return An iterator over all the children of this node.
     */
    public Iterator<Config> getChildren()
    {
        return getChildren(null);
    }

    /**
     * @param name The name or path of the parameter.
     * @return true when the parameter is set.
     */
    public boolean hasParameter(String name)
    {
        return getStringFromConfig(name, null) != null;
    }

    /**
     * @param name The name or path of the parameter.
     * @return The value of the parameter, or null when it is not set.
     */
    public String getString(String name)
    {
        return getStringFromConfig(name, null);
    }

    /**
     * Sets a parameter, creating the children that its path names.
     * @param name The name or path of the parameter.
     * @param value The new value.
     */
    public void setString(String name, String value)
    {
        setConfigString(name, value);
    }

    /**
     * Sets a parameter, as {@link #setString(String, String)} does.
     * @param name The name or path of the parameter.
     * @param value The new value.
     */
    public void set(String name, String value)
    {
        setConfigString(name, value);
    }

    /**
     * Adds a child to this node.
     * @param child The child to add.
     */
    public abstract void setChild(Config child);

    /**
     * @param name The name or path of the child.
     * @return The child, or null when there is none.
     */
    public abstract Config getChild(String name);

    /**
     * @param name The name or path of a child whose children are wanted, or null for this node.
     * @return An iterator over the children.
     */
    public abstract Iterator<Config> getChildren(String name);

    /**
     * @param name The name of the children wanted.
     * @return An iterator over the direct children with that name.
     */
    public abstract Iterator<Config> getChildrenWithName(String name);

    /**
     * @return An iterator over the names of this node's parameters.
     */
    public abstract Iterator<String> getParamNames();

    /**
     * @return The number of this node's parameters.
     */
    public abstract int getParameterCount();

    /**
     * @return A new, empty config of the same kind.
     */
    public abstract Config createNew();

    /**
     * @param name The name of the new config.
     * @return A new, empty config of the same kind with the given name.
     */
    public abstract Config createNew(String name);

    /**
     * Reads this node again from its source.
     * @throws GHException If the source cannot be read.
     */
    public abstract void reload() throws GHException;

    /**
     * Writes this node back to its source.
     * @throws GHException If the source cannot be written.
     */
    public abstract void save() throws GHException;

    /**
     * Removes a child from this node.
     * @param config The child to remove.
     * @return true when the child was removed.
     */
    public abstract boolean removeChild(Config config);

    /**
     * Sets a parameter by name or path.
     */
    protected abstract void setConfigString(String name, String value);

    /**
     * Reads a parameter by name or path, giving defaultValue when it is not set.
     */
    protected abstract String getStringFromConfig(String name, String defaultValue);

    /**
     * Removes every child and parameter of this node.
     */
    protected abstract void doEmpty();
}
