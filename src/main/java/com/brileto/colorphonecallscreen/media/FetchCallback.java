/*
 * Reports the result of a fetch: the string result, or an error.
 */
package com.brileto.colorphonecallscreen.media;

public interface FetchCallback {

  void onFetched(String result);

  void onError();
}
