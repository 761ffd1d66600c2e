package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.TestDataSetProvider;
import com.talnoro.ghTester.testData.TestDataSet;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * This function looks up a value from a test data set. The function is
 * provided the names of the key columns. It searches the test data set
 * looking for the first row that has a value in each of the key columns that
 * matches the value supplied for the same key column, and returns the value
 * of the result column in that row, or the default value if no row matches.
 */
public class LookupTestData extends Function
{
    /**
     * The path of the test data set
     */
    private Function m_path = null;
    /**
     * The map between column keys and row values
     */
    private HashMap<Function, Function> m_columnKeyRowValueMap = null;
    /**
     * The name of the result column
     */
    private Function m_resultColumn = null;
    
    /**
     * Null when the call had no default. evaluate then falls back to an empty string.
     */
    private Function m_defaultValue = null;
    
    protected LookupTestData()
    {
        // At least four parameters and no maximum.
        super("lookupTD", "Lookup Test Data", 4, NO_MAX);
    }

    protected LookupTestData(Function path, HashMap<Function, Function> columnValueMap, Function resultColumn, Function defaultValue)
    {
        m_path        = path;
        m_columnKeyRowValueMap = columnValueMap;
        m_resultColumn = resultColumn;
        m_defaultValue = defaultValue;
    }

    public static void register()
    {
        new LookupTestData();
    }

    /**
     * Even size means no default: size 4 gives pair (1,2) and result column 3. Odd size means the
     * last parameter is the default: size 5 gives pair (1,2), result column 3 and default 4. Size
     * 7 gives pairs (1,2),(3,4), result column 5 and default 6.
     */
    public Function create(int size, Vector params)
    {
        HashMap<Function, Function> columnKeyRowValueMap = new HashMap<Function, Function>();
        // Parameters:
        // path_to_test_data_set
        // column name
        // value
        // etc...
        // result column
        // optional default value
        
        if (size % 2 == 0)
        {
            for (int i=1;i<size-2;i=i+2)
            {
                columnKeyRowValueMap.put((Function) params.get(i), (Function) params.get(i+1));
            }
            
            return new LookupTestData((Function) params.get(0),columnKeyRowValueMap,(Function) params.get(params.size() - 1), null);
        }
        else
        {
            for (int i=1;i<size-3;i=i+2)
            {
                columnKeyRowValueMap.put((Function) params.get(i), (Function) params.get(i+1));
            }
            
            return new LookupTestData((Function) params.get(0), 
                    columnKeyRowValueMap,
                    (Function) params.get(params.size() - 2), 
                    (Function) params.get(params.size() - 1));
        }
    }

    /**
     * data must be a TestDataSetProvider, because it is cast to one for the lookup.
     */
    public Object evaluate(Object data){
        String path = m_path.evaluateAsString(data);
        if(EvalUtils.isString(path)){
            path = EvalUtils.getString(path);
        }
        
        HashMap<String, String> evaluatedMap = new HashMap<String, String>();
        
        for (Function funcKey : m_columnKeyRowValueMap.keySet()){
            Function funcValue = m_columnKeyRowValueMap.get(funcKey);
            String key = funcKey.evaluateAsString(data);
            if(EvalUtils.isString(key)){
                key = EvalUtils.getString(key);
            }
            
            String value = funcValue.evaluateAsString(data);
            if(EvalUtils.isString(value)){
                value = EvalUtils.getString(value);
            }
            
            // Keyed by evaluated column name. If two key columns evaluate to the same name, only
            // one match value is kept.
            evaluatedMap.put(key, value);
        }
        
        String resultColumn = m_resultColumn.evaluateAsString(data);
        if(EvalUtils.isString(resultColumn)){
            resultColumn = EvalUtils.getString(resultColumn);
        }
        
        String defaultValue = "";
        if(m_defaultValue != null){
            defaultValue = m_defaultValue.evaluateAsString(data);
            if(EvalUtils.isString(defaultValue)){
                defaultValue = EvalUtils.getString(defaultValue);
            }
        }
        
        // Retrieve the test data set
        String resultValue = this.X_evaluate((TestDataSetProvider)data, path, evaluatedMap, resultColumn);
        // Null means no row matched, or the matched row's result cell was null. Either way the
        // default is returned.
        if (resultValue != null)
        {
            return resultValue;
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * @see com.talnoro.ghTester.expressions.Function#getSyntax()
     */
    public String getSyntax()
    {
        return "lookupTD(dataSetPath,[keyColumn,matchValue,]* resultColumn,<defaultValue>)";
    }

    /**
     * Implements the lookup on the test data set. The lookup finds the first
     * row in the test data set whose evaluated key column read from the test
     * data set equals the matchValue provided (after it has been evaluated).
     * The value in the result column in this row is returned.
     * 
     * @param provider the object used to retrieve the test data set
     * @param path the path of the test data set
     * @param evaluatedMap a map from column name to match value pairs that will be used to find the
     * correct row.
     * @param resultColumnName the name of the result column to be read
     * from the selected row
     * @return the value in the result column of the row in the test data set
     * which matched the criteria supplied.
     */
    private String X_evaluate(TestDataSetProvider provider, String path, HashMap<String, String> evaluatedMap, String resultColumnName)
    {
        // An empty or null path throws ParseException. A provider failure becomes an
        // EvaluationException carrying its message.
        TestDataSet tds = null;
        // First check that the path of the test data set was supplied
        if (path == null || path.equals(""))
        {
            throw new ParseException("No test data set path specified.");
        }

        // Retrieve the test data set
        try
        {
            // e.g. "orders" becomes "orders.tds".
            if (!path.endsWith(".tds"))
            {
                path = path + ".tds";
            }

            // Get the test data set from the provider
            tds = provider.getTestDataSet(path);
        }
        catch (Exception e)
        {
            // If the test data set cannot be found throw an evaluation exception
            throw new EvaluationException("Could not locate the specified test data set: " + e.getMessage());
        }

        // Check that a result column has been specified
        if (resultColumnName != null && !resultColumnName.equals(""))
        {
            // Get the index of the result column
            int resultColumnIndex = tds.getColumnIndex(resultColumnName);
            // Check that the result column exists
            if (resultColumnIndex == -1)
            {
                // If the result column does not exist then throw an evaluation exception
                throw new EvaluationException("Could not locate the result column '" + resultColumnName + "' in the specified test data set.");
            }

            
            Set<String> columnNames = evaluatedMap.keySet();
            
            //Need to have atleast one key column
            if(columnNames.size() == 0)
            {
                throw new ParseException("No key columns specified.");
            }
            
            //Check each key column exists in the test data set
            for (String columnName : columnNames)
            {
                // Check that the key column specified exists
                int keyColumnIndex = tds.getColumnIndex(columnName);
                // Check that the key column exists
                if (keyColumnIndex == -1)
                {
                    // If the key column does not exist then throw an exception
                    throw new ParseException("The key column '" + columnName + "' does not exist in the specified test data set.");
                }
            }

            // Find the first row in the test data set starting at the cursor position
            // which has key values that match the match values provided.

            boolean foundRow = false;
            // Advances the data set's cursor. It is left on the matched row, or past the end if
            // nothing matched.
            while (tds.next())
            {
                for (String columnName : columnNames)
                {
                    final String value =  tds.getString(columnName);
                    // Every key column must equal its match value exactly. A null cell never
                    // matches.
                    if(value != null && value.equals(evaluatedMap.get(columnName)))
                    {
                        foundRow = true;
                    }
                    else
                    {
                        foundRow = false;
                        break;
                    }
                }
                if(foundRow)
                {
                    break;
                }
            }

            // If a row matching the criteria was found, then return the value in
            // the result column.
            if (foundRow)
            {
                return tds.getString(resultColumnName);
            }
            else
            {
                // Otherwise if no row could be found matching the criteria, return null
                return null;
            }
        }
        else
        {
            // If no result column is specified then throw a parse exception
            throw new ParseException("No result column specified.");
        }
    }
}
