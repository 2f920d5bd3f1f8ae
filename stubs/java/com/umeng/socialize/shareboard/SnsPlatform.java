// Stand-in for the Umeng share library's board entry: the name a platform shows on the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public final String mShowWord;

	public SnsPlatform(String showWord) {
		mShowWord = showWord;
	}
}
