package com.lornevo.instasave.listener;

public interface ResponseCallback {

    /**
     * Receives the HTTP status. fetchFollowers also reports 404 when its request throws.
     */
    void onResponseCode(int responseCode);
}
