// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served): one document
// of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    /** Replaces the document's fields. */
    public Task<Void> set(Map<String, Object> fields) {
        store.documents(collection).put(id, new HashMap<>(fields));
        return Tasks.forResult(null);
    }

    /** Merges the fields into the document; fails when there is no such document. */
    public Task<Void> update(Map<String, Object> fields) {
        Map<String, Object> stored = store.documents(collection).get(id);
        if (stored == null) {
            return Tasks.forException(new IllegalStateException("No document " + collection + "/" + id));
        }
        stored.putAll(fields);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.documents(collection).remove(id);
        return Tasks.forResult(null);
    }
}
