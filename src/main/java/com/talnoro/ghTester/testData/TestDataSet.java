package com.talnoro.ghTester.testData;

import java.util.List;

/**
    A table of test data: named columns and rows of string cells, read through a cursor that
    starts before the first row.
*/
public class TestDataSet
{
    private String[] m_columnNames;
    private List<String[]> m_rows;
    private int m_cursor = -1;

    /**
     * Create a test data set.
     * @param columnNames The names of the columns, in order.
     * @param rows The rows, each holding one cell per column.
     */
    public TestDataSet(String[] columnNames, List<String[]> rows)
    {
        m_columnNames = columnNames;
        m_rows = rows;
    }

    /**
     * Moves the cursor to the next row.
     * @return false when there are no more rows.
     */
    public boolean next()
    {
        if (m_cursor < m_rows.size())
            m_cursor++;
        return m_cursor < m_rows.size();
    }

    /**
     * @param column The name of a column.
     * @return The index of the column, or -1 when there is no such column.
     */
    public int getColumnIndex(String column)
    {
        for (int i = 0; i < m_columnNames.length; i++)
        {
            if (m_columnNames[i].equals(column))
                return i;
        }
        return -1;
    }

    /**
     * @param column The name of a column.
     * @return The cell of that column in the current row.
     */
    public String getString(String column)
    {
        return m_rows.get(m_cursor)[getColumnIndex(column)];
    }
}
