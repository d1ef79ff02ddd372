/* Stand-in for the JPush SDK (its server can't be had): the answer to JPushInterface.setAlias. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
