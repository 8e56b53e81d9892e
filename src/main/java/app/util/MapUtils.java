/*
 * Static helpers for building maps from lists of ValuePair entries, and for sizing hash maps so
 * the expected entries fit under the 0.75 load factor without a resize.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tuples.ValuePair;

public abstract class MapUtils extends Utils
{
    /**
     * Initial hash map capacity that holds the expected number of entries without resizing.
     */
    public static int mapCapacity(int expectedSize)
    {
        // Negative sizes skip every branch and are returned unchanged.
        if (expectedSize >= 0)
        {
            if (expectedSize < 3)
            {
                return expectedSize + 1;
            }
            if (expectedSize < 1073741824)
            {
                // Example: 10 gives 10 / 0.75 + 1 = 14.33, truncated to 14; sizes of 2^30 and
                // above return Integer.MAX_VALUE instead.
                return (int)((float)expectedSize / 0.75f + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
        return expectedSize;
    }

    public static Map toMap(ArrayList pairs)
    {
        // Empty input returns EmptyMap.INSTANCE, a single pair returns an immutable singleton map,
        // and longer lists fill a LinkedHashMap in list order, where a repeated key keeps its last
        // value.
        Map map = EmptyMap.INSTANCE;
        final int size = pairs.size();
        if (size != 0)
        {
            if (size != 1)
            {
                map = new LinkedHashMap<>(mapCapacity(pairs.size()));
                for (Iterator localIterator = pairs.iterator(); localIterator.hasNext();)
                {
                    final ValuePair pair = (ValuePair) localIterator.next();
                    map.put(pair.first, pair.second);
                }
            }
            else
            {
                final ValuePair pair = (ValuePair) pairs.get(0);
                map = Collections.singletonMap(pair.first, pair.second);
            }
        }
        return map;
    }
}
