// Stand-in for Huawei HMS's com.huawei.hms.support.api.request.ApiRequest: a request to a service
// (a type only; nothing here sends one).
package com.huawei.hms.support.api.request;

public class ApiRequest {
}
