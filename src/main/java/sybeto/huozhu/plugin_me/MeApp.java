/*
 * Application class that inherits BaseApplication's behaviour without adding any.
 */
package sybeto.huozhu.plugin_me;

import sybeto.huozhu.core.BaseApplication;

public class MeApp extends BaseApplication {
}
