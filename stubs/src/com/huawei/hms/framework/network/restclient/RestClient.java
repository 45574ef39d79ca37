// Stand-in for the restclient library's RestClient: only named as a type by the project.
package com.huawei.hms.framework.network.restclient;

public class RestClient {
}
