/*
 * Binds a list of frame entries and null placeholders to a RecyclerView. Item rows load the frame
 * preview with Ion and show a download icon, which is hidden once the file exists in the folder
 * chosen by the entry's choice value. Tapping the icon downloads the file with AndroidNetworking.
 * The constructor hooks a scroll listener that calls the OnLoadMoreListener when the end of the
 * list comes near and then sets isLoading, so no further call happens until the owner calls
 * resetLoading.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;
import com.altelor.ladiesstylishtopphotoeditor.util.FrameItem;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.List;

/**
 * Shows FrameItem rows. A null entry becomes a loading row, but only while connected.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Object> items;
    /**
     * Read by each ItemViewHolder when it is created, to show or hide the download layout.
     */
    private Boolean showDownloadButton = false;
    /**
     * Shared across binds and never cleared, so an entry whose choice is not 2, 3 or 4 reuses the
     * previous entry's folder; before any such bind it is null, and the File is then built from
     * the frame name alone.
     */
    String downloadPath;

    private OnLoadMoreListener loadMoreListener;
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * Counts rows from the end at which loading starts: with 40 rows, a last visible position of
     * 32 triggers (40 <= 32 + 8), but 31 does not.
     */
    private int loadThreshold = 8;

    public LoadMoreAdapter(Context context, List<Object> itemList, Boolean showDownloadButton, RecyclerView recyclerView) {
        this.context = context;
        this.items = itemList;
        this.showDownloadButton = showDownloadButton;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        //Scroll Listener of RecyclerView
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (!isLoading
                        && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    if(loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so a listener added later still
                    // waits for resetLoading.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean connected = false;
        // Checked anew on every call, so the same position can change type when connectivity
        // changes.
        ConnectionChecker networkChecker = new ConnectionChecker(context);
        if(networkChecker.isConnected()) {
            connected = true;
        }
        // Positions that are multiples of pageSize are always item rows, even for a null entry;
        // with a page size of 20, a null at 40 gives an item row while a null at 41 gives a
        // loading row. Offline, every row is an item row.
        if (connected && position % ImageDownloadActivity.pageSize == 0) {
            return 0;
        } else {
            if(connected && items.get(position)==null) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_items, parent, false);
            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.loading_layout, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != 2) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Entries may only be FrameItem or null here; any other type fails this cast.
            FrameItem item = (FrameItem) items.get(position);
            // A null entry bound as an item row leaves the holder's views and click listener as an
            // earlier bind left them.
            if(item != null) {
                Ion.with(itemHolder.photoView).placeholder(R.drawable.preview_img)
                        .error(R.drawable.icon_error).load(item.getFramePath());

                int comp = item.getChoice();
                // Category 2 saves into the overlay folder, 3 into the app folder and 4 into the
                // back-color folder.
                if (comp == 2) {
                    downloadPath = Global.overlayFolderPath;
                } else if (comp == 3) {
                    downloadPath = Global.appFolderPath;
                } else if (comp == 4) {
                    downloadPath = Global.backColorFolderPath;
                }

                // Existence is checked only at bind time, so the icon's state refreshes when the
                // row is rebound.
                final File myFile = new File(downloadPath, item.getFrameName());
                // Copied into a final local because the listener runs later, when the downloadPath
                // field may hold another row's folder.
                final String folder = downloadPath;

                if(myFile.exists()) {
                    itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                itemHolder.downloadIcon.setTag(item);
                itemHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            final FrameItem element = (FrameItem)view.getTag();

                            File myFile = new File(folder);
                            if(!myFile.isDirectory()) {
                                myFile.mkdirs();
                            }

                            // Set before the request is built, so it stays set even if the
                            // download later fails.
                            ViewAlbumActivity.reloadRequested = true;

                            AndroidNetworking.download(element.getFramePath(), folder, element.getFrameName())
                                .setPriority(Priority.HIGH)
                                .build()
                                .setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesDownloaded, long totalBytes) {

                                    }
                                }).startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {

                                }

                                @Override
                                public void onError(ANError error) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            });

                            // The icon is hidden as soon as the download is queued. onError shows
                            // it again, while a success leaves it hidden, which matches the
                            // existence check on the next bind.
                            view.setVisibility(View.INVISIBLE);

                        } catch (Exception e) {
                            // An exception thrown before the icon is hidden leaves it visible, so
                            // the user can tap again.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView downloadIcon;
        ItemViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.imgPhoto);
            downloadIcon = (ImageView) itemView.findViewById(R.id.imgDL);
            LinearLayout downloadLayout = (LinearLayout) itemView.findViewById(R.id.btnDwnld);
            // INVISIBLE keeps the layout's space in the row even when downloads are off.
            if(showDownloadButton) {
                downloadLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    /**
     * The owner must call this after handling onLoadMore, or the scroll listener never fires
     * again.
     */
    public void resetLoading() {
        isLoading = false;
    }
}
