// Stand-in for the tutorial/showcase library's step: the id of the view to point at and
// the string resources of its title and description.
package com.a.a.a;

public class k {
    final int viewId;
    final int titleRes;
    final int descriptionRes;

    public k(int viewId, int titleRes, int descriptionRes) {
        this.viewId = viewId;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }
}
