/*
 * Subclasses the support FileProvider unchanged, giving this package its own provider class.
 */
package sybeto.huozhu.plugin_me;

import android.support.v4.content.FileProvider;

public class RCFileProvider extends FileProvider {
  public RCFileProvider() {
  }
}
