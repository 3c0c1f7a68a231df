// Stand-in for Cloud Firestore (firebase-firestore is not served): one in-memory store for the
// process, empty at start. Documents go in with document("collection/id").set(fields).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** The documents' fields by collection path, then by document id. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** A trailing "/" names the same collection. */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, trim(path));
    }

    /** path is "collection/id". */
    public DocumentReference document(String path) {
        String trimmed = trim(path);
        int slash = trimmed.lastIndexOf('/');
        return new DocumentReference(this, trimmed.substring(0, slash), trimmed.substring(slash + 1));
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, path -> new LinkedHashMap<>());
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
