// Stand-in for the TouchGallery library's URL adapter: one image page per URL, loaded by the app's image loader.
package touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
	private final Context mContext;
	private final List<String> mUrls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
		return imageView;
	}
}
