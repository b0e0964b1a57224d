package com.galvedex.print.exception;

/** Thrown when codewords are too damaged to be corrected. */
public final class DecodeException extends Exception {
  /**
   * One shared instance is thrown every time, so callers must not rely on its identity or stack
   * trace.
   */
  private static final DecodeException INSTANCE = new DecodeException();

  private DecodeException() {
    // No cause, no suppression and no stack trace, so throwing this shared instance costs nothing
    // and carries no stale trace.
    super("codewords cannot be corrected", null, false, false);
  }

  public static DecodeException getInstance() {
    return INSTANCE;
  }
}
