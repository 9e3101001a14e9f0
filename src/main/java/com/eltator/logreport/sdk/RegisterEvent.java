package com.eltator.logreport.sdk;

/**
 * 注册事件（注册上报的事件类型）
 */
public class RegisterEvent {
}
