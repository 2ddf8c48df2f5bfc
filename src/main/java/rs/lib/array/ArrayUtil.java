/*
 * List helpers that hand each element to a callback object through its public fields instead of
 * through arguments: the helper writes item, and for Each also index, then calls test or run.
 */
package rs.lib.array;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

    public static abstract class Predicate<T> {
        public T item;

        public T getItem() {
            return item;
        }

        protected abstract boolean test();
    }

    public static abstract class Each<T> {
        public T item;
        public int index;

        public abstract void run();
    }

    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // One predicate object is reused for every element, so after the loop its item holds
            // the last element tested.
            predicate.item = list.get(i);
            if (predicate.test()) result.add(predicate.item);
        }
        return result;
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        int index = findIndex(list, predicate);
        return index == -1 ? null : list.get(index);
    }

    public static <T> int findIndex(List<T> list, Predicate<T> predicate) {
        for (int i = 0; i < list.size(); i++) {
            predicate.item = list.get(i);
            if (predicate.test()) return i;
        }
        // -1 means no match, which is also the result for an empty list.
        return -1;
    }

    public static <T> void forEach(List<T> list, Each<T> each) {
        for (int i = 0; i < list.size(); i++) {
            each.item = list.get(i);
            // index is written before run, so the callback sees the element's position in the
            // list.
            each.index = i;
            each.run();
        }
    }
}
