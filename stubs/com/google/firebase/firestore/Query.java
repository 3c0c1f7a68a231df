// Stand-in for Cloud Firestore's Query (firebase-firestore is not served): filters and orders the
// documents of one collection of the in-memory store. Values are compared as the Comparable values
// they are (e.g. java.util.Date); a document lacking a filtered or ordered field is left out. A range
// filter orders by its field, ascending, unless orderBy says otherwise.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private final FirebaseFirestore store;
    private final String collection;
    private final List<Predicate<Map<String, Object>>> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore store, String collection, List<Predicate<Map<String, Object>>> filters,
          String orderField, Direction direction) {
        this.store = store;
        this.collection = collection;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereGreaterThan(String field, Object value) {
        return range(field, value, 1);
    }

    public Query whereLessThan(String field, Object value) {
        return range(field, value, -1);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(fields -> Objects.equals(fields.get(field), value), orderField);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(store, collection, filters, field, direction);
    }

    /**
     * get filters and sorts at once and returns a task that is already complete, unlike Firestore,
     * which completes the task later from the server or cache.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : store.documents(collection).entrySet()) {
            Map<String, Object> fields = new HashMap<>(document.getValue());
            if (filters.stream().allMatch(filter -> filter.test(fields))
                    && (orderField == null || fields.get(orderField) != null)) {
                found.add(new QueryDocumentSnapshot(
                        new DocumentReference(store, collection, document.getKey()), fields));
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> byField = (first, second) ->
                    compare(first.getData().get(orderField), second.getData().get(orderField));
            found.sort(direction == Direction.DESCENDING ? byField.reversed() : byField);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private Query range(String field, Object value, int sign) {
        return where(fields -> {
            Object stored = fields.get(field);
            // A range filter here matches only stored values of the bound's own class, so a Long
            // field never matches an Integer bound, unlike Firestore, which compares integers and
            // doubles by numeric value.
            return value.getClass().isInstance(stored) && Integer.signum(compare(stored, value)) == sign;
        }, orderField == null ? field : orderField);
    }

    private Query where(Predicate<Map<String, Object>> filter, String orderField) {
        List<Predicate<Map<String, Object>>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(store, collection, all, orderField, direction);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object first, Object second) {
        return ((Comparable<Object>) first).compareTo(second);
    }
}
