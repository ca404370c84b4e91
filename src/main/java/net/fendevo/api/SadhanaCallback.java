package net.fendevo.api;

/**
 * Result of a call that either gives a value or fails.
 */
public interface SadhanaCallback<T> {
  void success(T result);

  void failure();
}
