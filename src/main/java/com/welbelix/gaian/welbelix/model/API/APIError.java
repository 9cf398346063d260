/*
 * Holds an API error code and message behind read-only accessors.
 */
package com.welbelix.gaian.welbelix.model.API;

public class APIError {

  private int errCode;
  private String msg;

  public int status() {
    return errCode;
  }

  public String message() {
    return msg;
  }
}
