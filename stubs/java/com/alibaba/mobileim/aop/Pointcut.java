// Stand-in for the chat service's Pointcut: handed to each advice the chat screens make; the app's advice only passes it on.
package com.alibaba.mobileim.aop;

public class Pointcut {
    Pointcut() {
    }
}
