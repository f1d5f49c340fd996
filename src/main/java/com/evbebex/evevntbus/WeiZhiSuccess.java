/*
 * An empty class with no fields or methods.
 */
package com.evbebex.evevntbus;

public class WeiZhiSuccess {
}
