/*
 * Holds one shared ProxyInfo, a version string, the CallbackRouter class name and a CallbackRouter
 * created for each ProxyInfo.
 */
package app.callbacks;

public final class ProxyInfo {

  /** Shared instance of this class. */
  public static final ProxyInfo instance = new ProxyInfo();

  public static final String version = "1.6.99";

  public static final String loggerClassName = CallbackRouter.class.getName();

  public final CallbackRouter logger = new CallbackRouter();

}
