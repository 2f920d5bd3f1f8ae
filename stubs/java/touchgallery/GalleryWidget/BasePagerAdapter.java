// Stand-in for the TouchGallery library's pager adapter: makes the pages of a GalleryViewPager and reports the shown page.
package touchgallery.GalleryWidget;

import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter {
	private OnItemChangeListener mOnItemChangeListener;

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	public abstract int getCount();

	public abstract View instantiateItem(ViewGroup container, int position);

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	void setPrimaryItem(int position) {
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}
}
