// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException: the checked exception the
// download manager's database calls declare.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException() {
    }

    public DbException(String msg) {
        super(msg);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
