package net.fendevo.api;

import java.util.ArrayList;
import java.util.List;

import net.fendevo.models.SadhanaError;

/**
 * Outcome of one REST call: either the reply (errors() is null) or the portal's error list
 * (get() is null). A failed call always has an error list, empty when the portal gave none.
 */
public class SadhanaReply<T> {
  private final T mReply;
  private final List<SadhanaError> mErrors;

  private SadhanaReply(T reply, List<SadhanaError> errors) {
    mReply = reply;
    mErrors = errors;
  }

  /**
   * A null reply counts as a failure with no errors.
   */
  static <T> SadhanaReply<T> success(T reply) {
    return reply == null ? failure(null) : new SadhanaReply<T>(reply, null);
  }

  static <T> SadhanaReply<T> failure(List<SadhanaError> errors) {
    return new SadhanaReply<T>(null, errors != null ? errors : new ArrayList<SadhanaError>());
  }

  public T get() {
    return mReply;
  }

  public boolean isNull() {
    return mReply == null;
  }

  public List<SadhanaError> errors() {
    return mErrors;
  }

  @Override
  public String toString()  {
    return "SadhanaReply {reply: " + mReply + ", errors: " + mErrors + "}";
  }
}
