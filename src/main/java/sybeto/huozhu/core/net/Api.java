package sybeto.huozhu.core.net;

/**
 * Server addresses.
 */
public class Api {
    /** The app's API server, set by the system property "api.url"; by default on this machine. */
    public static final String BaseUrl = System.getProperty("api.url", "http://127.0.0.1:8080/");
}
