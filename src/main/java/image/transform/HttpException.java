/*
 * Carries the HTTP status code of a failed request inside an I/O failure; every constructor chains
 * down to the four-argument form.
 */
package image.transform;

import java.io.IOException;

public final class HttpException extends IOException {
  /**
   * Value stored when no status code is given, as with the message-only constructor.
   */
  public static final int UNKNOWN = -1;
  private static final long serialVersionUID = 1L;
  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed with status code: " + statusCode, statusCode);
  }
  public HttpException(String message) {
    this(message, UNKNOWN);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    super(message, cause);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
