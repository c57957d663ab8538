/*
 * One player account as the platform helper keeps it: how it signs in (account type "0" guest,
 * "1" EGLS mail/phone, "2" Google, "3" Facebook, "4" WeChat, "5" QQ, "6" CR, "8" LINE,
 * "9" GamePlus), its EGLS and channel identities and tokens, and the role the game last reported.
 * The user account, password, bound mobile and bound mail are kept encoded with AppUtil.enCode;
 * their getters return the encoded value.
 */
package com.norlavex.platform.beans;

import com.norlavex.support.utils.AppUtil;

public class AccountInfo {
    private String accountType = "";
    private String loginType = "";
    private String userAccount = "";
    private String eglsAccount = "";
    private String userPassword = "";
    private String eglsUid = "";
    private String channelUid = "";
    private String eglsToken = "";
    private String channelToken = "";
    private String nickname = "";
    private String channelExtra = "";
    private String bindMobile = "";
    private String bindMail = "";
    private String serverId = "0";
    private String serverName = "";
    private String roleId = "0";
    private String roleName = "";
    private int roleLevel = 0;
    private int roleBalance = 0;
    private int vipLevel = 0;

    /** Encodes a plain value when asked; an already encoded value (or null) is kept as given. */
    private static String stored(String value, boolean encode) {
        return encode && value != null ? AppUtil.enCode(value) : value;
    }

    /** A guest account is the one that must be bound. */
    public boolean needsBind() {
        return "0".equals(accountType);
    }

    /** Only a guest account can be bound to a channel in single-bind mode. */
    public boolean canBindChannel() {
        return "0".equals(accountType);
    }

    /** Google Play Games achievements follow a Google account. */
    public boolean isGoogleAchievementEnabled() {
        return "2".equals(accountType);
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount, boolean encode) {
        this.userAccount = stored(userAccount, encode);
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsAccount(String eglsAccount) {
        this.eglsAccount = eglsAccount;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword, boolean encode) {
        this.userPassword = stored(userPassword, encode);
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getChannelExtra() {
        return channelExtra;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public void setBindMobile(String bindMobile, boolean encode) {
        this.bindMobile = stored(bindMobile, encode);
    }

    public void setBindMail(String bindMail, boolean encode) {
        this.bindMail = stored(bindMail, encode);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
