// Stand-in for the tutorial/showcase library's listener interface; it declares no method,
// so an activity can implement it without doing anything.
package com.a.a.a;

public interface f {
}
