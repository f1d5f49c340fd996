// Stand-in for the chat service's AdviceBinder: which app class advises each place of the chat screens.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public final class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> ADVICE = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    private AdviceBinder() {
    }

    public static void bindAdvice(PointCutEnum place, Class<?> advice) {
        ADVICE.put(place, advice);
    }

    /** A new instance of the advice bound to the place, made through its (Pointcut) constructor; null when none is bound. */
    public static Object newAdvice(PointCutEnum place) {
        Class<?> advice = ADVICE.get(place);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(new Pointcut());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make advice " + advice.getName(), e);
        }
    }
}
