/*
 * Evaluates each command-line argument as an expression against one shared Tags object and prints
 * either the result or the error message. Because every argument uses the same Tags, any tag
 * stored while evaluating one argument is visible to later ones. Tags keeps values in insertion
 * order, replaces %%name%% references from them, and resets values to the empty string.
 */
import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.TagDefaults;
import com.talnoro.ghTester.expressions.TagInspector;
import com.talnoro.ghTester.expressions.TagReplacer;
import com.talnoro.ghTester.expressions.TagStorer;
import com.talnoro.tags.TagNotFoundException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates each argument as an expression against one data object that keeps tags in a map.
 */
public class ExpressionExample
{
    public static void main(String[] args)
    {
        Tags data = new Tags();
        for (String text : args)
        {
            try
            {
                // Parse and evaluation failures are caught per argument, so one bad argument does
                // not stop the rest.
                System.out.println(text + " -> " + new Expression(text).evaluate(data));
            }
            catch (ParseException | EvaluationException e)
            {
                System.out.println(text + " -> error: " + e.getMessage());
            }
        }
    }

    /** The caller's data object: tags in a map, each with the empty string as its default. */
    static class Tags implements TagStorer, TagReplacer, TagInspector, TagDefaults
    {
        private final Map<String, Object> m_tags = new LinkedHashMap<String, Object>();

        public boolean storeTag(String tagName, Object value)
        {
            m_tags.put(tagName, value);
            // Always reports success; storing an existing name overwrites its value.
            return true;
        }

        public Object processTaggedString(String string)
        {
            Matcher m = Pattern.compile("%%([^%]+)%%").matcher(string);
            StringBuffer buf = new StringBuffer();
            while (m.find())
            {
                // An unknown name keeps its reference text: with x unset, "%%x%%" stays as it is;
                // with x set to 5, it becomes "5".
                Object value = m_tags.containsKey(m.group(1)) ? m_tags.get(m.group(1)) : m.group();
                // quoteReplacement stops a $ or \ in the value from being read as a group
                // reference.
                m.appendReplacement(buf, Matcher.quoteReplacement(String.valueOf(value)));
            }
            // Copies the text after the last match.
            m.appendTail(buf);
            return buf.toString();
        }

        public Iterator getTagNames()
        {
            return m_tags.keySet().iterator();
        }

        public Object getTagValue(String tagName)
        {
            return m_tags.get(tagName);
        }

        public Object getDefaultValue(String tagName) throws TagNotFoundException
        {
            // Unknown names throw here, so resetValue never adds a new tag.
            if (!m_tags.containsKey(tagName))
                throw new TagNotFoundException("No tag " + tagName);
            return "";
        }

        public void resetAllToDefault()
        {
            // Keeps every key and its order, only blanking the values.
            m_tags.replaceAll((name, value) -> "");
        }

        public void resetValue(String tagName) throws TagNotFoundException
        {
            m_tags.put(tagName, getDefaultValue(tagName));
        }
    }
}
