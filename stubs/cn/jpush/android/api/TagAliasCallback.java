/*
 * Stand-in for the JPush push SDK (not served): the callback that JPushInterface reports
 * the result of setting the alias and tags to.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
