/*
 * Signals a null Task result that a Maybe cannot emit.
 */
package app.rx.error;

public class NullEmissionException extends NullPointerException {

  public NullEmissionException() {
  }

  public NullEmissionException(String message) {
    super(message);
  }
}
