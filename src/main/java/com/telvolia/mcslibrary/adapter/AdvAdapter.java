/*
 * Supplies a pager with one image view per non-empty URL and loads each picture through the shared
 * Universal Image Loader. The constructor first configures the loader and display options. It then
 * builds every image view up front in initUI and stores each view's URL in its tag. getView later
 * reads that tag to start the load. getCount and initUI skip empty strings by the same test, so
 * the count matches the size of the view list.
 */
package com.telvolia.mcslibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.baseadapter.DynamicPagerAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class AdvAdapter extends DynamicPagerAdapter {
    private String[] imageUrls;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * One view per non-empty URL, in array order; pager positions index into this list.
     */
    private List<ImageView> imageViewsList;
    private OnImageViewClickListen listen;

    public AdvAdapter(Context context, String[] url) {
        this(context, url, null);
    }

    /**
     * l 为 null 时图片不响应点击；点击时回调图片在 url 数组中的下标
     *
     * @param context
     * @param url
     * @param l
     */
    public AdvAdapter(Context context, String[] url, OnImageViewClickListen l) {
        this.imageUrls = url;
        imageViewsList = new ArrayList<ImageView>();
        this.listen = l;
        initImageLoader(context);
        // Runs after listen is assigned, because initUI uses it to decide whether to attach click
        // handlers.
        initUI(context);
    }

    @Override
    public int getCount() {
        int urlSize = 0;
        // Example: {"a", "", "b"} gives 2, matching the two views that initUI creates for the same
        // array.
        if (imageUrls != null && imageUrls.length != 0) {
            for (int i = 0; i < imageUrls.length; i++) {
                if (!imageUrls[i].equals("")) {
                    urlSize++;
                }
            }
        }
        return urlSize;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView iamgeView = imageViewsList.get(position);
        // The tag set in initUI carries the URL; the loader fills the view asynchronously and
        // shows the stub image until the picture arrives.
        imageLoader.displayImage((String) iamgeView.getTag(), iamgeView,
                options);
        return imageViewsList.get(position);
    }

    public void initImageLoader(Context c) {
        // Three worker threads below normal priority, newest request first (LIFO), and MD5-hashed
        // disk cache file names; the configuration goes to the shared singleton, so it affects
        // every user of ImageLoader.getInstance().
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                c).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);
        // Shows the downloading icon while loading and for an empty URI, the launcher icon on
        // failure, and caches results in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_downloading)
                .showImageForEmptyUri(R.mipmap.ic_downloading)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    private void initUI(Context c) {
        if (imageUrls == null || imageUrls.length == 0)
            return;
        for (int i = 0; i < imageUrls.length; i++) {
            if (!imageUrls[i].equals("")) {
                ImageView img = new ImageView(c);
                img.setTag(imageUrls[i]);
                // The id is the array index, not the pager position: with {"a", "", "b"} the
                // second view gets id 2, and a click on it reports 2 although it sits at position
                // 1.
                img.setId(i);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                // With no listener the view gets no click handler at all.
                if (listen != null)
                    img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            listen.Click(arg0.getId());
                        }
                    });
                imageViewsList.add(img);
            }

        }
    }

    public interface OnImageViewClickListen {
        public void Click(int ID);
    }

}
