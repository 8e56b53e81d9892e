/*
 * Copies every item of an ItemSequence into a list and then picks the returned form by size: the
 * shared EmptyLists.EMPTY for zero items, an immutable singleton list for one, and the filled
 * ArrayList otherwise.
 */
package collections;

import checks.Checks;
import lists.EmptyLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils extends CollectionBase {
    public static List toList(ItemSequence source) {
        ArrayList copy = new ArrayList();
        List result = copy;
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            copy.add(item);
        }
        int size = result.size();
        // Example: three items keep the ArrayList copy, one item is rewrapped with singletonList,
        // and no items return the shared empty list.
        if (size != 0) {
            if (size == 1) {
                result = Collections.singletonList(result.get(0));
                Checks.checkNotNull(result, "singletonList(element)");
            }
        } else {
            result = EmptyLists.EMPTY;
        }
        return result;
    }
}
