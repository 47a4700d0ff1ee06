// Stand-in for Firebase Storage: objects are files under the directory named by the system
// property "storage.root" (default stubs/data/storage), whatever the bucket.
package com.google.firebase.storage;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final String HTTPS_PREFIX = "https://firebasestorage.googleapis.com/v0/b/";

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts gs://BUCKET/PATH and https://firebasestorage.googleapis.com/v0/b/BUCKET/o/PATH
     * (PATH url-encoded, any query ignored); anything else throws IllegalArgumentException.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl != null && fullUrl.startsWith("gs://")) {
            String rest = fullUrl.substring("gs://".length());
            int slash = rest.indexOf('/');
            String bucket = slash < 0 ? rest : rest.substring(0, slash);
            if (!bucket.isEmpty()) {
                return new StorageReference(bucket, slash < 0 ? "" : rest.substring(slash + 1));
            }
        } else if (fullUrl != null && fullUrl.startsWith(HTTPS_PREFIX)) {
            String rest = fullUrl.substring(HTTPS_PREFIX.length());
            int query = rest.indexOf('?');
            if (query >= 0) {
                rest = rest.substring(0, query);
            }
            int marker = rest.indexOf("/o/");
            if (marker > 0) {
                // '+' is a literal plus in these paths, not a space
                String path = URLDecoder.decode(rest.substring(marker + 3).replace("+", "%2B"),
                        StandardCharsets.UTF_8);
                return new StorageReference(rest.substring(0, marker), path);
            }
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
    }
}
