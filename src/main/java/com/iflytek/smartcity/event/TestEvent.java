package com.iflytek.smartcity.event;

/**
 * @Description 拍照完成（相机返回 RESULT_OK）
 */
public class TestEvent {

}
