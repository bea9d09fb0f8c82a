package com.huawei.hms.support.api.c;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Set;

/**
 * Account Information
 */
public class f {

    /**
     * Field names do not follow parameter order: b holds openId and a holds uid, so accessor a()
     * returns the uid and b() returns the openId.
     */
    private String b;
    private String a;
    private String c;
    private String d;
    private int f;
    private String e;
    private int g;

    private Set<Scope> h;

    /**
     * Takes the same arguments in the same order as the constructor; openId comes before uid.
     */
    public static f a(
        String openId,
        String uid,
        String displayName,
        String photoUrl,
        String accessToken,
        int status,
        int gender,
        Set<Scope> scopes) {
        return new f(
            openId,
            uid,
            displayName,
            photoUrl,
            accessToken,
            status,
            gender,
            scopes);
    }

    f(
        String openId,
        String uid,
        String displayName,
        String photoUrl,
        String accessToken,
        int status,
        int gender,
        Set<Scope> scopes) {
        this.b = openId;
        this.a = uid;
        this.c = displayName;
        this.d = photoUrl;
        this.e = accessToken;
        this.f = status;
        this.g = gender;

        // The scope set is stored as given, not copied.
        this.h = scopes;
    }

    /**
     * Obtains the account identifier.
     *
     * @return Account identifier
     */
    public String a() {
        return a;
    }

    /**
     * Obtains the OpenId.
     *
     * @return openId of the current user.
     */
    public String b() {
        return b;
    }

    /**
     * Obtains the display name.
     *
     * @return Display name
     */
    public String c() {
        return c;
    }

    /**
     * Return current user photo url
     *
     * @return current user photo url
     */
    public String d() {
        return d;
    }

    /**
     * Return current access token
     *
     * @return current access token
     */
    public String e() {
        return e;
    }

    /**
     * Return account status
     *
     * @return account status
     */
    public int f() {
        return f;
    }

    /**
     * Return current user Gender
     *
     * @return current user gender
     */
    public int g() {
        return g;
    }

    /**
     * Returns the stored set itself, so changes made by a caller are seen by this object.
     */
    public Set<Scope> h() {
        return h;
    }

    @Override
    public String toString() {
        // Scopes are left out of the text; status and gender are printed as their int values.
        StringBuilder builder = new StringBuilder();

        builder.append("{openId: ").append(this.b).append(',');
        builder.append("uid: ").append(this.a).append(',');
        builder.append("displayName: ").append(this.c).append(',');
        builder.append("photoUrl: ").append(this.d).append(',');
        builder.append("accessToken: ").append(this.e).append(',');
        builder.append("status: ").append(this.f).append(',');
        builder.append("gender: ").append(this.g).append('}');

        return builder.toString();
    }
}
