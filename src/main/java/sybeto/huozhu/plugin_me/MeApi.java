/*
 * Builds the two profile endpoint URLs by appending paths to Api.BaseUrl.
 */
package sybeto.huozhu.plugin_me;

import sybeto.huozhu.core.net.Api;

class MeApi {
    public static final String URL_GET_PERSON_INFO=Api.BaseUrl+"getPersonInfo";
    public static final String URL_PersonInfoEdit=Api.BaseUrl+"PersonInfoEdit";
}
