// Stand-in for the Umeng share library's board settings: whether the board shows its title and cancel button.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
	public static final int BG_SHAPE_NONE = 0;

	private boolean mTitleVisible = true;
	private boolean mCancelButtonVisible = true;

	public void setTitleVisibility(boolean visible) {
		mTitleVisible = visible;
	}

	public void setCancelButtonVisibility(boolean visible) {
		mCancelButtonVisible = visible;
	}

	public void setMenuItemBackgroundShape(int shape) {
	}

	public boolean isTitleVisible() {
		return mTitleVisible;
	}

	public boolean isCancelButtonVisible() {
		return mCancelButtonVisible;
	}
}
