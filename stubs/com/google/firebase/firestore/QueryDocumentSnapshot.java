// Stand-in for Cloud Firestore's QueryDocumentSnapshot (firebase-firestore is not served): a copy
// of one document's fields, taken when the query ran.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public DocumentReference getReference() {
        return reference;
    }
}
