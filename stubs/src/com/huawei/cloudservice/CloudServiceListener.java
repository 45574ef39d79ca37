// Stand-in for the cloud-service SDK's listener type (no members are called).
package com.huawei.cloudservice;

public interface CloudServiceListener {
}
