package com.iflytek.smartcity.event;

/**
 * @Description 测试
 */
public class TestEvent {

}
