/*
 * One purchase as the purchase screen and the payment channels share it.
 */
package com.norlavex.support.beans;

import com.norlavex.support.utils.FormatUtil;

/**
 * A plain mutable holder. The setters store their arguments without any checks, so an object that
 * was ready can become not ready again later.
 */
public class TradeInfo {
    private String amount = "";
    private String productId = "";
    private String productName = "";
    private String cpOrderInfo = "";
    private String eglsOrderInfo = "";
    private String otherParam = "";
    /**
     * Defaults to "inapp" until a channel sets another purchase type.
     */
    private String purchaseType = "inapp";
    /**
     * Server and role ids are strings that default to "0", not to an empty string.
     */
    private String serverId = "0";
    private String roleId = "0";
    private int roleLevel = 0;
    private int vipLevel = 0;
    private int flag = 0;
    private boolean sandBox = false;
    /**
     * The two request codes have different defaults: 0 for Google Play and -1 for ONE store.
     */
    private int googlePlayRequestCode = 0;
    private int onestoreRequestCode = -1;

    /**
     * A trade can be ordered once it has an amount and a product id.
     */
    public boolean isTradeInfoReady() {
        // Only the amount and the product id are checked. For example, amount "6" with productId
        // "" is not ready, and neither is the default object with both fields empty.
        return !FormatUtil.isEmpty(amount) && !FormatUtil.isEmpty(productId);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        // The game's own order info, kept apart from eglsOrderInfo, which holds the SDK's order
        // info.
        this.cpOrderInfo = cpOrderInfo;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        // A flag that is only carried along; nothing in this class changes how a trade is handled
        // when it is set.
        this.sandBox = sandBox;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }
}
