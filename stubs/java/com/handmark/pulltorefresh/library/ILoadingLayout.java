// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves.
package com.handmark.pulltorefresh.library;

/**
 * The texts shown while a list is pulled, released and refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
