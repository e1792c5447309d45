/*
 * Stand-in for XUpdate (com.xuexiang.xupdate): told when a check or download fails. See XUpdate.
 */
package com.xuexiang.xupdate.listener;

public interface OnUpdateFailureListener {
    void onFailure(Throwable error);
}
