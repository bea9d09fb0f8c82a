package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.SnsMsg;

/*
 * Sns service interface
 *
 */
public interface f {

    /**
     * Get group's information.
     *
     * @param client        api client
     * @param searchedGroup group type which you want to search
     *
     * @return groups's information of the corresponding type
     *
     */
    public com.huawei.hms.support.api.b.b<c> a(com.huawei.hms.api.d client, int searchedGroup);

    /**
     * Get friend account.
     *
     * @param client api client
     *
     * @return other users' account which is your friend
     *
     */
    public com.huawei.hms.support.api.b.b<b> a(com.huawei.hms.api.d client);

    /**
     * Get friends account of group.
     *
     * @param client  api client
     * @param groupId id of group which be queried
     *
     * @return other users' account which belong to query group
     *
     */
    public com.huawei.hms.support.api.b.b<d> a(com.huawei.hms.api.d client, long groupId);

    /**
     * Get user count of configed message channels.
     *
     * @param client     api client
     * @param userId     user's ID
     * @param nationCode nation code of user belong to
     *
     * @return user can be reached by configed message channels
     *
     */
    public com.huawei.hms.support.api.b.b<a_2> a(com.huawei.hms.api.d client, long userId, String nationCode);

    /**
     * Get group count of configed message channels.
     *
     * @param client  api client
     * @param groupId group Id
     *
     * @return group can be reached by configed message channels
     *
     */
    public com.huawei.hms.support.api.b.b<l> c(com.huawei.hms.api.d client, long groupId);

    /**
     * Get friend count of configed message channels.
     *
     * @param client api client
     *
     * @return friends can be reached by configed message channels
     *
     */
    public com.huawei.hms.support.api.b.b<g> d(com.huawei.hms.api.d client);

    /**
     * Send message.
     *
     * @param client        api client
     * @param message       message need to be sent
     * @param messageSource message source.
     * @param withHeader    Whether to show SNS header information.
     *                      True is to show header information, false is to remove header information
     *
     * @return sending success or failed
     *
     */
    public com.huawei.hms.support.api.b.b<h> a(
        com.huawei.hms.api.d client, SnsMsg message, int messageSource, boolean withHeader);

    /**
     * Get intent of SNS history.
     *
     * @param client       api client
     * @param messageId    Last timestamp which returned.
     * @param messageCount The number of messages acquired.
     *
     * @return history massages order by time descending
     *
     */
    public com.huawei.hms.support.api.b.b<h> a(com.huawei.hms.api.d client, int messageCount, long messageId);

    /**
     * Delete message.
     *
     * @param client    api client
     * @param messageId message which need to be deleted
     *
     * @return delete success or delet failed
     *
     */
    public com.huawei.hms.support.api.b.b<h> b(com.huawei.hms.api.d client, int messageId);

    /**
     * Get SNS timestamp.
     *
     * @param client api client
     * @param type   timestamp type
     * @return SNS timestamp.
     *
     */
    public com.huawei.hms.support.api.b.b<k> a(com.huawei.hms.api.d client, String type);

    /**
     * Gets user data for a user ID. Several methods here share the names a, b and c and differ
     * only in parameter types, so the argument type picks the call. For example, a(client, 5)
     * gives the group list and a(client, 5L) gives group members. Likewise b(client, 5) deletes a
     * message, while b(client, 5L) is this user data query.
     */
    public com.huawei.hms.support.api.b.b<j> b(com.huawei.hms.api.d client, long userID);

    /**
     * Clear data or service.
     *
     * @param client api client
     *
     * @return clear success or failed.
     *
     */
    public com.huawei.hms.support.api.b.b<h> c(com.huawei.hms.api.d client);

    /**
     * Disable notification.
     *
     * @param client         api client
     * @param disablePortALl false is not disable port all, true is disable port all
     *
     * @return disable success or failed
     *
     */
    public com.huawei.hms.support.api.b.b<h> a(com.huawei.hms.api.d client, boolean disablePortALl);

    /**
     * Enable notification.
     *
     * @param client        api client
     * @param enablePortALl true is port all, false is not port all
     *
     * @return disable success or failed
     *
     */
    public com.huawei.hms.support.api.b.b<h> b(com.huawei.hms.api.d client, boolean enablePortALl);

    /**
     * Get unread message.
     *
     * @param client api client
     *
     * @return unread message
     *
     */
    public com.huawei.hms.support.api.b.b<i> b(com.huawei.hms.api.d client);

}
