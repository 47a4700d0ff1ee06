// Stand-in for Firebase Storage's StorageException: why a transfer failed, in its message.
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message) {
        super(message);
    }
}
