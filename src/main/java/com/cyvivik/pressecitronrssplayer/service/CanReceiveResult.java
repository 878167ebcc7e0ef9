/*
 * Callback that receives a response code, a typed result and any exception.
 */
package com.cyvivik.pressecitronrssplayer.service;

public interface CanReceiveResult<ResultType> {
    void onPostExecute(int responseCode, ResultType data, Exception exception);
}
