package com.lornevo.instasave.listener;

public interface ResponseCallback {

    /**
     * Receives the HTTP status. fetchFollowers reports -1 when its request throws.
     */
    void onResponseCode(int responseCode);
}
