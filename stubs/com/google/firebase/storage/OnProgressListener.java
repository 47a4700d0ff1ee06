// Stand-in for Firebase Storage's OnProgressListener: told of each progress step of a transfer.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
