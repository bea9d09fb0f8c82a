/*
 * An EaseUser subtype that adds nothing beyond passing the username up.
 */
package com.cynetor.easynotice.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username);
    }
}
