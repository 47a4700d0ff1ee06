// Stand-in for Firestore's Query: equality filters and ordering over one collection's documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Runs equality filters and ordering in memory over the collection as read from the data file. A
 * null in whereEqualTo also matches a missing field here, while Firestore matches only a field
 * that is stored as null. Every value that is not null, boolean, number or text compares equal to
 * every other, with no finer order among them. Text is ordered by UTF-16 units rather than by
 * UTF-8 bytes. There are no limits, range filters or cursors.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private final String collection;
    private final List<Predicate<Map<String, Object>>> filters;
    private final Comparator<Map<String, Object>> order;

    Query(String collection) {
        this(collection, new ArrayList<>(), null);
    }

    private Query(String collection, List<Predicate<Map<String, Object>>> filters,
                  Comparator<Map<String, Object>> order) {
        this.collection = collection;
        this.filters = filters;
        this.order = order;
    }

    /** A null value matches documents whose field is null or missing. */
    public Query whereEqualTo(String field, Object value) {
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(doc -> valuesEqual(doc.get(field), value));
        return new Query(collection, more, order);
    }

    /** Like Firestore, ordering on a field also leaves out documents that lack it. */
    public Query orderBy(String field, Direction direction) {
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(doc -> doc.containsKey(field));
        Comparator<Map<String, Object>> next = (a, b) -> compareValues(a.get(field), b.get(field));
        if (direction == Direction.DESCENDING) {
            next = next.reversed();
        }
        return new Query(collection, more, order == null ? next : order.thenComparing(next));
    }

    /** Completes at once; the listeners still run on the main thread, as with the real one. */
    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(run());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    QuerySnapshot run() throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> doc : Documents.read(collection)) {
            if (filters.stream().allMatch(filter -> filter.test(doc))) {
                result.add(doc);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return new QuerySnapshot(result);
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Orders by type first (null, boolean, number, text, others), then by value. */
    private static int compareValues(Object a, Object b) {
        int byType = Integer.compare(typeRank(a), typeRank(b));
        if (byType != 0) {
            return byType;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int typeRank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
