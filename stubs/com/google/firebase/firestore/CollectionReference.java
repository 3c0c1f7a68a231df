// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served): a query
// over all the documents of one collection of the in-memory store.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, Collections.emptyList(), null, Direction.ASCENDING);
    }
}
