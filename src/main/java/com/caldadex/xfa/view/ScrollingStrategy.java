/*
 * Decides, from the current drag point, whether the drag-and-drop grid scrolls.
 */
package com.caldadex.xfa.view;

/**
 * 滚动条策略
 *
 */
public interface ScrollingStrategy {
	boolean performScrolling(int currentDragX, int currentDragY,
			CoolDragAndDropGridView dragAndDropGridView);

}
