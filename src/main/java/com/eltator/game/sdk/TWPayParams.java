/*
 * Mutable holder for one purchase. The game fills the product, server and role fields, and
 * TwAPI.pay stamps an order ID and sends every field as a request parameter. The same object is
 * then passed to the report chain, where TWSDK keeps it until the pay result is checked on resume.
 */
package com.eltator.game.sdk;

/**
 * 支付参数（游戏页面传来的商品与角色信息，下单后带上订单号）
 */
public class TWPayParams {
    /**
     * Sent unchanged as the paymoney parameter through String.valueOf; no range check is made
     * here.
     */
    private int price;
    private int buyNum;
    private String serverId;
    private String serverName;
    /**
     * Free-form game data, passed through as the ext parameter of the order request.
     */
    private String extension;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    /**
     * Sent as text through String.valueOf, e.g. 35 becomes "35".
     */
    private int roleLevel;
    private String roleName;
    private String vip;
    /**
     * Set by TwAPI.pay before ordering, not by the game; TWSDK.checkPayResult later queries the
     * pay result by this value.
     */
    private String orderID;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
