/*
 * Keeps one shared, publicly mutable profile record for the current user. instance is created when
 * the class loads and getInstance returns whatever that field holds at the time. The field is
 * public and not final, so any caller can replace it or edit its fields directly. Every field
 * carries @Keep, so code shrinking neither removes nor renames them.
 */
package org.alrivo.model;

import androidx.annotation.Keep;

public class UserModel {

    /**
     * getInstance has no lazy creation or locking. Reassigning this field changes what every later
     * getInstance call returns.
     */
    public static UserModel instance = new UserModel();

    public static UserModel getInstance() {
        return instance;
    }

    @Keep
    public String nickName;                         //昵称

    @Keep
    public String token;

    /**
     * Each new instance starts with tokenType 4 rather than 0.
     */
    @Keep
    public int tokenType = 4;

    @Keep
    public String avatarUrl;                       //头像url

    @Keep
    public String birthday;                        //生日日期

    @Keep
    public String mobile;                          //手机号

    @Keep
    public String gender;                          //性别

    @Keep
    public boolean isAnonymous;                      //是否是匿名用户

    @Keep
    public String memberId;                        //用户id

    @Keep
    public boolean isIListenVIP;                     //是否已经购买会员

    @Keep
    public boolean isVIP;                            //是否是大会员

    @Keep
    public String vipValidTime;                    //大会员过期时间

    @Keep
    public boolean isForeverVIP;                     //是否是永久大会员

    @Keep
    public String createTime;                      //用户创建时间

    @Keep
    public boolean mobileBind;                       //是否已经绑定手机号

    @Keep
    public boolean wxBind;                           //是否绑定微信

    @Keep
    public boolean qqBind;                           //是否绑定qq

    @Keep
    public boolean isNewUser;
}
