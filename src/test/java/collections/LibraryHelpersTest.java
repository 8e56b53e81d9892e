/*
 * JUnit tests of small helpers: single-key matching, per-thread random sources, building lists and
 * maps of the smallest fitting kind from iterators and pair lists, name and wrapper-class
 * utilities, map capacity sizing and adding suppressed exceptions through reflection. Each test
 * builds its own objects, and static singletons are used only for identity checks, so no test
 * depends on another.
 */
package collections;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import app.strings.QualifiedNamesKt;
import app.suppression.ReflectiveSuppressor;
import app.util.*;
import evtavia.ThreadLocalRandomProvider;
import lists.EmptyLists;
import org.junit.Test;
import random.*;
import runtime.ClassRef;
import selector.*;
import tuples.ValuePair;

public class LibraryHelpersTest {
    @Test
    public void keyMatcherMatchesOnlyItsOwnKey() {
        // Each anonymous Key is a distinct object, so the matcher returns itself only for the key
        // it was built with and null for AnyKey.INSTANCE.
        Key own = new Key() { };
        SingleKeyMatcher matcher = new SingleKeyMatcher(own) { };
        assertSame(matcher, matcher.match(own));
        assertNull(matcher.match(AnyKey.INSTANCE));
    }

    @Test
    public void randomSourcesArePerThread() throws Exception {
        // The same thread gets the same Random each time; a second thread, joined before the
        // comparison, gets a different one.
        StorageRandomProvider storage = new StorageRandomProvider();
        Random mine = storage.getRandom();
        assertSame(mine, storage.getRandom());
        AtomicReference<Random> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(storage.getRandom()));
        thread.start();
        thread.join();
        assertNotSame(mine, other.get());
        assertSame(ThreadLocalRandom.current(), new ThreadLocalRandomProvider().getRandom());
        // RandomHolder's implementation is the thread-local provider, and DEFAULT.nextBits only
        // has to run without throwing.
        assertTrue(RandomHolder.IMPL instanceof ThreadLocalRandomProvider);
        RandomHolder.DEFAULT.nextBits();
    }

    @Test
    public void sequencesMapsNamesAndWrappers() {
        // The result type follows the element count: two elements give an ArrayList, one gives the
        // class of Collections.singletonList, and none gives EmptyLists.EMPTY.
        List two = CollectionUtils.toList(() -> List.of("a", "b").iterator());
        assertTrue(two instanceof ArrayList && two.equals(List.of("a", "b")));
        assertEquals(Collections.singletonList("a").getClass(), CollectionUtils.toList(() -> List.of("a").iterator()).getClass());
        assertSame(EmptyLists.EMPTY, CollectionUtils.toList(Collections::emptyIterator));

        // An empty pair list gives EmptyMap.INSTANCE. With the pairs k=1, j=2, k=3, the keys stay
        // in first-seen order (k, j) while k takes its last value, 3.
        assertSame(EmptyMap.INSTANCE, MapUtils.toMap(new ArrayList()));
        assertEquals(Map.of("k", 1), MapUtils.toMap(new ArrayList(List.of(new ValuePair("k", 1)))));
        Map map = MapUtils.toMap(new ArrayList(List.of(new ValuePair("k", 1), new ValuePair("j", 2), new ValuePair("k", 3))));
        assertEquals(List.of("k", "j"), new ArrayList(map.keySet()));
        assertEquals(3, map.get("k"));

        // "a.b.c" gives "c", and an empty string gives an empty string.
        String[][] names = {{"a.b.c", "c"}, {"", ""}};
        for (String[] n : names) {
            assertEquals(n[1], QualifiedNamesKt.substringAfterLastDot(n[0]));
        }
        // A primitive class ref maps to its wrapper (int to Integer), and any other class is
        // returned unchanged.
        assertSame(Integer.class, Utils.toWrapperClass((ClassRef) () -> int.class));
        assertSame(String.class, Utils.toWrapperClass((ClassRef) () -> String.class));
    }

    @Test
    public void mapCapacityBounds() {
        // Pairs of {size, expected capacity}: 2 gives 3, 3 gives 5, -1 passes through as -1, and 1
        // << 30 is capped at Integer.MAX_VALUE.
        int[][] cases = {{2, 3}, {3, 5}, {-1, -1}, {1 << 30, Integer.MAX_VALUE}};
        for (int[] c : cases) {
            assertEquals("size " + c[0], c[1], MapUtils.mapCapacity(c[0]));
        }
    }

    @Test
    public void suppressedExceptionIsAddedByReflection() {
        ReflectiveSuppressor suppressor = new ReflectiveSuppressor();
        Exception cause = new Exception("cause");
        Exception extra = new IllegalStateException("extra");
        // The exception passed second is attached to the first; adding an exception to itself
        // surfaces as an InvocationTargetException wrapping IllegalArgumentException, so the
        // reflective call's wrapper is not unwrapped.
        suppressor.addSuppressed(cause, extra);
        assertArrayEquals(new Throwable[]{extra}, cause.getSuppressed());
        Throwable t = assertThrows(Throwable.class, () -> suppressor.addSuppressed(cause, cause));
        assertTrue(t instanceof InvocationTargetException && t.getCause() instanceof IllegalArgumentException);
        assertTrue(suppressor.createStrategy() instanceof strategy.DefaultSuppressionStrategy);
    }
}
