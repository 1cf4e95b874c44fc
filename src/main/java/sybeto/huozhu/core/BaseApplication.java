package sybeto.huozhu.core;

import android.app.Application;

/**
 * Application class shared by the plugins.
 */
public class BaseApplication extends Application {
}
