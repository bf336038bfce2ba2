// Stand-in for the JPush push SDK (cn.jpush.android.api): no push server is reached.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
