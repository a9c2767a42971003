package com.yf.smart.weloopx.event.third;

/**
 * The QQ health authorization has run out.
 */
public class QqHealthOutOfDateRemindEvent {
}
