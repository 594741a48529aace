// Stand-in for the PullToRefresh library's Pullable: a view that tells whether it may be pulled down or up now.
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
