// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.sns.GroupMem: an SNS data entity (a type
// only; no SNS service answers here).
package com.huawei.hms.support.api.entity.sns;

public class GroupMem {
}
