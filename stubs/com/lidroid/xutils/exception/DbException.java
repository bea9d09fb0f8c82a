// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException: the checked exception the
// download manager's database calls declare (nothing here throws it).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
